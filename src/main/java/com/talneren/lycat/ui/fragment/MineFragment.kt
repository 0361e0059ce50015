/*
 * Shows the signed-in user's profile page and sends its taps to other screens. The token stored by
 * SpUtil decides which mode the page is in: an empty token hides the account rows, and a present
 * one fills them from the user record kept by UsersManager. onCreateView inflates the layout,
 * binds the view fields and attaches the listeners. After that, onResume calls showUi, which
 * rebuilds the page every time the fragment comes back into view. exitLogin and getCouponUsed call
 * the server and branch on the JSON "code" field. A code of 200 is treated as success, and 100008
 * sends the user to OneLoginActivity.
 */
package com.talneren.lycat.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.talneren.lycat.R
import com.talneren.lycat.ui.AboutActivity
import com.talneren.lycat.ui.FeedBackActivity
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.MyCardActivity
import com.talneren.lycat.ui.OneLoginActivity
import com.talneren.lycat.ui.UpdateInfoMainActivity
import com.talneren.lycat.ui.UpdatePwActivity
import com.talneren.lycat.ui.WelfareActivity
import com.talneren.lycat.ui.been.UserBeen
import com.talneren.lycat.ui.dialog.MemberDialog
import com.talneren.silent.ui.base.BaseFragment
import net.HttpManager
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import util.AntiShakeUtils
import util.BurialPointUtils
import util.Dateutils
import util.SpUtil
import util.ToastUtil
import util.UsersManager

/**
 * View fields stay null until initView binds them, and every later use goes through a safe call,
 * so an id missing from the layout leaves that row untouched instead of throwing.
 */
class MineFragment : BaseFragment() {
    private lateinit var mView: View
    private var rl_info: RelativeLayout? = null
    private var rl_update_pw: RelativeLayout? = null
    private var rl_feedback: RelativeLayout? = null
    private var rl_exit_login: RelativeLayout? = null

    private var iv_avatar: ImageView? = null
    private var iv_small_sex: ImageView? = null
    private var iv_mine_top_bg: ImageView? = null
    private var iv_vip: ImageView? = null
    private var iv_info: ImageView? = null

    private var tv_name: TextView? = null
    private var vip_exprie: TextView? = null
    private var tv_mbti: TextView? = null
    private var tv_xz: TextView? = null
    private var tv_other_member: TextView? = null
    private var tv_open_member: TextView? = null
    private var tv_vip_option: TextView? = null
    private var rl_ware: RelativeLayout? = null
    private var rl_juan: RelativeLayout? = null
    private var ll_open_vip: LinearLayout? = null
    private var ll_opened_vip: LinearLayout? = null
    private var tv_remain_day: TextView? = null

    private var ll_xz: LinearLayout? = null
    private var ll_setting_info: LinearLayout? = null
    private var view_green: View? = null
    private var tv_flow: TextView? = null
    private var rl_about : RelativeLayout? = null

    /**
     * Holds the most recently created membership dialog; each tap on tv_other_member or
     * tv_open_member builds a new one and overwrites this reference.
     */
    private var memberDialog: MemberDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // mView must be assigned before initView, which looks up every field through it; initEvent
        // must come after initView, since its safe calls on still-null fields would attach no
        // listeners.
        mView = inflater.inflate(R.layout.fragment_mine, container, false)
        initView()
        initEvent()
        return mView
    }

    /**
     * Each handler first asks AntiShakeUtils.isInvalidClick about the tapped view and returns
     * without effect when it says true; the rest either open another activity, start the logout
     * request or show the membership dialog.
     */
    private fun initEvent() {
        rl_exit_login?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener;
            }
            exitLogin()
        }
        rl_info?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener;
            }
            startActivity(Intent(activity, UpdateInfoMainActivity::class.java))
        }
        // rl_info and iv_info lead to the same screen, so either tap target opens
        // UpdateInfoMainActivity.
        iv_info?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener;
            }
            startActivity(Intent(activity, UpdateInfoMainActivity::class.java))
        }

        rl_update_pw?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener;
            }
            startActivity(Intent(activity, UpdatePwActivity::class.java))
        }

        rl_feedback?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener;
            }
            startActivity(Intent(activity, FeedBackActivity::class.java))
        }
        rl_ware?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener;
            }
            startActivity(Intent(activity, WelfareActivity::class.java))
        }
        tv_other_member?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener;
            }
            //开通会员按钮埋点
            BurialPointUtils.burial_point(LYCatApplication.context, "activate_membership", "click_activate_membership")
            // activity?.let leaves memberDialog null when the fragment has no host activity, and
            // the following safe call then shows nothing.
            memberDialog = activity?.let { it1 -> MemberDialog(it1, R.style.BottomSheetDialog, 0) }
            memberDialog?.show(activity)
        }
        tv_open_member?.setOnClickListener {
            // Unlike the other handlers, the token is checked before the click filter, so a
            // logged-out user is sent to login even on a tap that isInvalidClick would reject.
            val userToken = SpUtil.getToken(LYCatApplication.context)
            Log.d("Sam_user", "token:" + userToken.isNullOrEmpty())
            // A null or empty token hands off to MainActivity.goLoginFragment with the
            // open_member_option string; the cast requires the host activity to be MainActivity.
            if (userToken.isNullOrEmpty()) {
                (activity as MainActivity).goLoginFragment(getString(R.string.open_member_option))
                return@setOnClickListener
            }
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener;
            }
            //开通会员按钮埋点
            BurialPointUtils.burial_point(LYCatApplication.context, "activate_membership", "click_activate_membership")
            memberDialog = activity?.let { it1 -> MemberDialog(it1, R.style.BottomSheetDialog, 0)}
            memberDialog?.show(activity)
        }
        rl_about?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener;
            }
            startActivity(Intent(activity, AboutActivity::class.java))
        }
        rl_juan?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener;
            }
            startActivity(Intent(activity, MyCardActivity::class.java))
        }
    }

    private fun initView() {
        view_green = mView.findViewById(R.id.view_green)
        tv_flow = mView.findViewById(R.id.tv_flow)
        tv_other_member = mView.findViewById(R.id.tv_other_member)
        ll_xz = mView.findViewById(R.id.ll_xz)
        ll_setting_info = mView.findViewById(R.id.ll_setting_info)
        rl_about = mView.findViewById(R.id.rl_about)
        tv_mbti = mView.findViewById(R.id.tv_mbti)
        vip_exprie = mView.findViewById(R.id.tv_vip_exprie)
        iv_vip = mView.findViewById(R.id.iv_vip)
        tv_open_member = mView.findViewById(R.id.tv_open_member)
        rl_feedback = mView.findViewById(R.id.rl_feedback)
        rl_update_pw = mView.findViewById(R.id.rl_update_pw)
        rl_exit_login = mView.findViewById(R.id.rl_exit_login)
        tv_vip_option = mView.findViewById(R.id.tv_vip_option)
        tv_name = mView.findViewById(R.id.tv_name)
        iv_avatar = mView.findViewById(R.id.iv_avatar)
        iv_mine_top_bg = mView.findViewById(R.id.iv_mine_top_bg)
        iv_small_sex = mView.findViewById(R.id.iv_small_sex)
        tv_xz = mView.findViewById(R.id.tv_xz)

        rl_info = mView.findViewById(R.id.rl_info)
        iv_info = mView.findViewById(R.id.iv_info)

        // The vip_option string must contain "0.6": fcsYellow covers exactly the three characters
        // starting at its first occurrence, and fcsWhite is passed for the ranges before and after
        // it. For a text of "ab 0.6 cd", indexOf gives 3, so fcsYellow spans 3 to 6 and the last
        // fcsWhite range runs 6 to 9.
        var option = getString(R.string.vip_option)
        var builder = SpannableStringBuilder(option)
        var fcsWhite = ForegroundColorSpan(Color.parseColor("#FFFFFF"))
        var fcsYellow = ForegroundColorSpan(Color.parseColor("#FF98F5"))
        builder.setSpan(fcsWhite,0, option.indexOf("0.6"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(fcsYellow,option.indexOf("0.6"), option.indexOf("0.6") + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(fcsWhite,option.indexOf("0.6") + 3, option.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_vip_option?.setText(builder)

        rl_ware = mView.findViewById(R.id.rl_ware)
        rl_juan = mView.findViewById(R.id.rl_juan)
        ll_open_vip = mView.findViewById(R.id.ll_open_vip)
        ll_opened_vip = mView.findViewById(R.id.ll_opened_vip)
        tv_remain_day = mView.findViewById(R.id.tv_remain_day)
    }

    /**
     * Re-reads the stored token and user record on every call rather than caching them, so the
     * page reflects a login, logout or profile change made elsewhere since the last call.
     */
    fun showUi(){
        val userTokenLogin = SpUtil.getToken(LYCatApplication.context)
        Log.d("Sam_user", "token:" + userTokenLogin.isNullOrEmpty())
        // A null or empty token counts as logged out, which includes the "" written by a
        // successful exitLogin. This branch hides the member-only rows, and the logged-in path
        // below sets them back to VISIBLE.
        if (userTokenLogin.isNullOrEmpty()) {
            tv_name?.setText(getString(R.string.tourist))
            tv_mbti?.visibility = View.GONE
            vip_exprie?.visibility = View.GONE
            iv_info?.visibility = View.GONE
            rl_exit_login?.visibility = View.GONE
            iv_vip?.visibility = View.GONE
            rl_info?.visibility = View.GONE
            rl_feedback?.visibility = View.GONE
            rl_update_pw?.visibility = View.GONE
            ll_xz?.visibility = View.GONE
            rl_ware?.visibility = View.GONE
            rl_juan?.visibility = View.GONE
            ll_opened_vip?.visibility = View.GONE
            return
        }
        // Restores the rows the logged-out branch hid; tv_mbti, vip_exprie, iv_vip and
        // ll_opened_vip are left to the checks below, since they depend on the user record.
        listOf(iv_info, rl_exit_login, rl_info, rl_feedback, rl_update_pw, ll_xz, rl_ware, rl_juan).forEach { it?.visibility = View.VISIBLE }
        // When no record is stored the method stops after the line above: name, avatar and member
        // rows keep whatever the layout or a previous call left in them.
        val userBeen: UserBeen? =
            UsersManager.getInstance().getUserInfo(LYCatApplication.context)
        if (userBeen != null) {
            Log.d("Sam_user", "userInfo.mbti:" + userBeen.mbti)
            // TextUtils.isEmpty treats null and "" alike, so either one hides the tag.
            if (!TextUtils.isEmpty(userBeen.mbti)) {
                tv_mbti?.visibility = View.VISIBLE
                tv_mbti?.setText(userBeen.mbti)
            } else {
                tv_mbti?.visibility = View.GONE
            }

            tv_name?.setText(userBeen.name)
            // Genders 1 and 2 each pick their own avatar and small icon; any other value only
            // hides the small icon and leaves avatar and background as they were.
            if (userBeen.gender == 1) {
                iv_avatar?.setImageResource(R.mipmap.boy)
                iv_mine_top_bg?.setImageResource(R.mipmap.mine_top_bg)
                iv_small_sex?.setImageResource(R.mipmap.small_boy)
                iv_small_sex?.visibility = View.VISIBLE
            } else if (userBeen.gender == 2) {
                iv_avatar?.setImageResource(R.mipmap.girl)
                iv_mine_top_bg?.setImageResource(R.mipmap.mine_top_bg)
                iv_small_sex?.setImageResource(R.mipmap.small_girl)
                iv_small_sex?.visibility = View.VISIBLE
            } else {
                iv_small_sex?.visibility = View.GONE
            }

            // A null or empty Constellation shows the no_xz placeholder text instead.
            if (userBeen.Constellation.isNullOrEmpty()) {
                tv_xz?.setText(R.string.no_xz)
            } else {
                tv_xz?.setText(userBeen.Constellation)
            }

            // Levels 2 and 3 both count as an active membership and show the opened-vip block with
            // the remaining days; every other level, including 0, shows the open-membership offer.
            if (userBeen.level == 2 || userBeen.level == 3) {
                ll_open_vip?.visibility = View.GONE
                ll_opened_vip?.visibility = View.VISIBLE
                iv_vip?.visibility = View.VISIBLE
                vip_exprie?.visibility = View.VISIBLE
                // Dateutils.getDaysFromToday turns level_expire into a day count, which the
                // remain_day format string takes as its argument.
                var day = Dateutils.getDaysFromToday(userBeen.level_expire)
                var option = getString(R.string.remain_day,day)
                tv_remain_day?.setText(option)
            } else {
                ll_open_vip?.visibility = View.VISIBLE
                ll_opened_vip?.visibility = View.GONE
                iv_vip?.visibility = View.GONE
                vip_exprie?.visibility = View.GONE
                tv_open_member?.visibility = View.VISIBLE
                // Rebuilds the same styled offer text as initView, with the same requirement that
                // vip_option contain "0.6".
                var option = getString(R.string.vip_option)
                var builder = SpannableStringBuilder(option)
                var fcsWhite = ForegroundColorSpan(Color.parseColor("#FFFFFF"))
                var fcsYellow = ForegroundColorSpan(Color.parseColor("#FF98F5"))
                builder.setSpan(fcsWhite,0, option.indexOf("0.6"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(fcsYellow,option.indexOf("0.6"), option.indexOf("0.6") + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(fcsWhite,option.indexOf("0.6") + 3, option.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_vip_option?.setText(builder)
            }
        }
    }

    /**
     * showUi runs here rather than in onCreateView so the page is refreshed whenever the user
     * returns from any of the activities opened by the click handlers.
     */
    override fun onResume() {
        super.onResume()
        Log.d("Sam_pay", "mine onResume")
        showUi()
    }

    /**
     * Sends the stored token to the server's logout call and acts on the reply's code field: 200
     * clears the token, shows exit_success and restarts at OneLoginActivity; 100008 goes to
     * OneLoginActivity without clearing; any other code, an empty body or unparsable JSON changes
     * nothing on screen.
     */
    private fun exitLogin() {
        val token = SpUtil.getToken(LYCatApplication.context)
        val exitLogin: Call<String> = HttpManager.init(context).apiRequest.exitLogin(token)
        exitLogin.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                val body: String? = response.body()
                Log.d("qrs", "body:$body")
                if (!TextUtils.isEmpty(body)) {
                    try {
                        val `object` = JSONObject(body)
                        val code = `object`.optInt("code")
                        // The check sits after parsing but before getString and startActivity,
                        // both of which need the fragment attached; a reply arriving after detach
                        // is dropped, leaving the stored token in place.
                        if (!isAdded) return
                        if (code == 200) {
                            ToastUtil.showCenterToast(
                                LYCatApplication.context,
                                getString(R.string.exit_success)
                            )
                            // The token is cleared before the host finishes, so whatever reads it
                            // next sees the user as logged out.
                            SpUtil.putToken(LYCatApplication.context, "")
                            startActivity(Intent(activity, OneLoginActivity::class.java))
                            activity?.finish()
                        } else if (code == 100008) {
                            startActivity(Intent(activity, OneLoginActivity::class.java))
                            // finish() closes the host behind the login screen, so pressing back
                            // does not return to this page.
                            activity?.finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            // A network failure is shown, and the user stays on this screen, still logged in.
            override fun onFailure(call: Call<String?>, t: Throwable) {
                ToastUtil.showCenterToast(LYCatApplication.context, LYCatApplication.context.getString(R.string.net_erro))
            }
        })
    }

    /**
     * Fetches the remaining coupon count and shows tv_flow and view_green only when data.remain is
     * above zero; with no stored token it sends no request.
     */
    private fun getCouponUsed() {
        val token = SpUtil.getToken(LYCatApplication.context)
        Log.d("Sam_CouponUsed", "token:" + token)
        if (TextUtils.isEmpty(token)) {
            return
        }
        val couponUsed: Call<String> = HttpManager.init(context).apiRequest.getCouponUsed(token)
        couponUsed.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                val body: String? = response.body()
                Log.d("Sam_CouponUsed", "body:" + body)
                if (!TextUtils.isEmpty(body)) {
                    try {
                        val `object` = JSONObject(body)
                        val code = `object`.optInt("code")
                        if (code == 200) {
                            val data = `object`.optJSONObject("data")
                            if (data != null) {
                                var remain = data.optInt("remain")
                                if (remain > 0) {
                                    tv_flow?.visibility = View.VISIBLE
                                    view_green?.visibility = View.VISIBLE
                                } else {
                                    tv_flow?.visibility = View.GONE
                                    view_green?.visibility = View.GONE
                                }
                            }
                        } else if (code == 100008) {
                            // Code 100008 leads to OneLoginActivity here, the same way as in
                            // exitLogin.
                            startActivity(Intent(activity, OneLoginActivity::class.java))
                            activity?.finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            // Network failures are ignored, leaving the two views as they were.
            override fun onFailure(call: Call<String?>, t: Throwable) {}
        })
    }

    /**
     * Applies a remain count supplied by the caller with the same rule as getCouponUsed: 3 shows
     * tv_flow and view_green, while 0 or a negative value hides both.
     */
    fun showCouponUsed(remain: Int) {
        if (remain > 0) {
            tv_flow?.visibility = View.VISIBLE
            view_green?.visibility = View.VISIBLE
        } else {
            tv_flow?.visibility = View.GONE
            view_green?.visibility = View.GONE
        }
    }
}
