/*
 * Runs a phone-number login with an SMS code. A picture captcha must be entered before that code
 * can be requested. When the fragment is created it fetches a captcha image; each reply sets
 * captcha_length and captcha_id, which the send check, isCanLogin and the SMS request all read.
 * onCreateView binds the views (initView) and then wires the listeners (initEvent); the listeners
 * rely on the fields bound first. The phone, captcha and code fields are validated as the user
 * types and when they lose focus, and each edit recomputes whether the login button is enabled. A
 * login reply with code 200 stores the user and token, then opens password setup or the main
 * screen depending on the returned status.
 */
package com.talneren.lycat.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.ProtectActivity
import com.talneren.lycat.ui.SettingPwActivity
import com.talneren.lycat.ui.been.CaptchaBeen
import com.talneren.lycat.ui.been.CodeLoginBeen
import com.talneren.silent.ui.base.BaseFragment
import com.google.gson.Gson

import net.HttpManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import util.ActiivtyStack
import util.AntiShakeUtils
import util.BitmapUtis
import util.CountDownTimerUtil
import util.PhoneUtils
import util.ProgrssUtil
import util.ResponseErrorsUtilS
import util.RomdomUtils
import util.SpUtil
import util.ToastUtil

/**
 * Every view field stays null until onCreateView runs, so all view access goes through safe calls;
 * network callbacks may arrive at any time and check isAdded before steps that need an attached
 * fragment.
 */
class CodeLoginFragment : BaseFragment() {

    private var mEt_phone: EditText? = null
    private var mEt_code: EditText? = null
    private var tv_send_code: TextView? = null
    private var rl_delete: RelativeLayout? = null
    private var rl_code_delete: RelativeLayout? = null
    private var tv_phone_r_option: TextView? = null
    private var tv_code_r_option: TextView? = null
    private var rl_phone_bg: RelativeLayout? = null
    private var ll_code_bg: LinearLayout? = null
    private var ll_auto_login: LinearLayout? = null
    private var iv_auto_switch: ImageView? = null
    private var tv_login_bt: TextView? = null
    private var mView: View? = null
    /**
     * A new timer is created and started on each successful SMS request; the previous instance is
     * simply replaced in this field.
     */
    private var mDownTimerUtil: CountDownTimerUtil? = null

    /**
     * Toggled by the auto-login row and read only by login, where true becomes is_login_free 1 and
     * false becomes 0.
     */
    private var autoLogin = false
    private var iv_aggrement_switch: ImageView? = null
    private var tv_agrement1: TextView? = null
    /**
     * Set by showAgrementDialog; the dialog's back and close icons dismiss through this field.
     */
    private var mAgrementDialog: AlertDialog? = null

    private var rl_pic_code: RelativeLayout? = null
    private var rl_pic_code_delete: RelativeLayout? = null
    private var et_pic_code: EditText? = null
    private var tv_pic_code_r_option: TextView? = null
    private var iv_pic_code: ImageView? = null
    private var tv_protect: TextView? = null
    private var tv_personal: TextView? = null

    /**
     * Flipped by both the switch image and the agreement text, so either one toggles the same
     * state; isCanLogin keeps the login button disabled while it is false.
     */
    private var isAgreed = false
    /**
     * Stays 0 until a captcha reply arrives. With 0, the send check rejects every captcha input
     * (empty fails isEmpty, non-empty fails the length test) and isCanLogin keeps login disabled.
     */
    private var captcha_length = 0
    /**
     * Filled from the captcha reply and sent with the SMS request so the server can match the
     * typed text to the image it issued.
     */
    private var captcha_id: String = ""

    /**
     * The captcha request starts here, before the view exists, and runs asynchronously; its
     * callback writes captcha_length and captcha_id and sets the image through a safe call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("CodeLogin", "onCreate:")
        getCaptcha()
    }

    /**
     * Called once from onCreateView after initView. The three inputs follow one pattern: a text
     * change resets the border to the focused style, toggles the clear button, may hide the error
     * hint and reruns isCanLogin; losing focus decides between the normal border and the error
     * border plus hint.
     */
    private fun initEvent() {

        // On focus loss the captcha counts as valid only at exactly captcha_length characters.
        // With captcha_length 4, "ab12" hides the hint, while "ab1" shows it and replaces the
        // plain background with the error one.
        et_pic_code?.setOnFocusChangeListener { view, b ->
            if (b) {
                rl_pic_code?.background = resources.getDrawable(R.drawable.edit_focus_bg)
            } else {
                rl_pic_code?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
                val contentStr = et_pic_code?.text.toString()
                if (contentStr.isNotEmpty() && contentStr.length == captcha_length) {
                    tv_pic_code_r_option?.visibility = View.GONE
                } else {
                    tv_pic_code_r_option?.visibility = View.VISIBLE
                    rl_pic_code?.background = resources.getDrawable(R.drawable.edit_error_bg)
                }

            }
        }

        rl_pic_code_delete?.setOnClickListener {
            et_pic_code?.setText("")
        }

        // While typing, the captcha hint can only be hidden here; it is shown again only by focus
        // loss or a failed send check.
        et_pic_code?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    rl_pic_code_delete?.visibility = View.GONE
                } else {
                    rl_pic_code_delete?.visibility = View.VISIBLE
                }
                rl_pic_code?.background = resources.getDrawable(R.drawable.edit_focus_bg)
                val contentStr = et_pic_code?.text.toString()
                // This hides the hint once the text is captcha_length long, as the focus check and
                // the send check count it.
                if (contentStr.isNotEmpty() && contentStr.length == captcha_length) {
                    tv_pic_code_r_option?.visibility = View.GONE
                }

                isCanLogin()

            }

        })


        // Clearing the text fires the phone watcher, which hides this clear button and
        // re-evaluates the login button.
        rl_delete?.setOnClickListener {
            mEt_phone?.setText("")
        }



        // On focus loss the phone border and hint follow PhoneUtils.isMobile; the error background
        // overrides the plain one set just before it.
        mEt_phone?.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b) {
                rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
            } else {
                rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
                if (!PhoneUtils.isMobile(mEt_phone?.text.toString())) {
                    tv_phone_r_option?.visibility = View.VISIBLE
                    rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_error_bg)
                } else {
                    tv_phone_r_option?.visibility = View.GONE
                }
            }
        }


        mEt_phone?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Any edit first resets the border to the focused style, even if the error style was
            // showing, before the checks below.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    rl_delete?.visibility = View.GONE
                } else {
                    rl_delete?.visibility = View.VISIBLE
                }

                rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)

                val contentStr = mEt_phone?.text.toString()
                // A partial number is not flagged while typing; the hint appears only at exactly
                // 11 characters that fail isMobile. For example, "1381234" (7 characters) changes
                // nothing, and an invalid 11-character string shows the hint.
                if (contentStr.length == 11 && !PhoneUtils.isMobile(contentStr)) {
                    tv_phone_r_option?.visibility = View.VISIBLE
                }
                // Hides the hint as soon as the number passes isMobile. This and the check above
                // never both apply to the same text.
                if (PhoneUtils.isMobile(contentStr)) {
                    tv_phone_r_option?.visibility = View.GONE
                }

                isCanLogin()

            }

        })

        rl_delete?.setOnClickListener {
            mEt_phone?.setText("")
        }

        // The SMS code is treated as complete only at exactly 6 characters, on focus loss here and
        // in isCanLogin.
        mEt_code?.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b) {
                ll_code_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
            } else {
                ll_code_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
                val contentStr = mEt_code?.text.toString()
                if (contentStr.isNotEmpty() && contentStr.length == 6) {
                    tv_code_r_option?.visibility = View.GONE
                } else {
                    tv_code_r_option?.visibility = View.VISIBLE
                    ll_code_bg?.background = resources.getDrawable(R.drawable.edit_error_bg)
                }

            }
        }

        mEt_code?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Same flow as the other watchers: toggle the clear button, reset the border, hide the
            // hint when the code reaches 6 characters, then recompute whether login is allowed.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    rl_code_delete?.visibility = View.GONE
                } else {
                    rl_code_delete?.visibility = View.VISIBLE
                }

                ll_code_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)

                val contentStr = mEt_code?.text.toString()
                if (contentStr.isNotEmpty() && contentStr.length == 6) {
                    tv_code_r_option?.visibility = View.GONE
                }

                isCanLogin()

            }

        })


        // Clearing the code fires the watcher above, so the login button is disabled again through
        // isCanLogin.
        rl_code_delete?.setOnClickListener {
            mEt_code?.setText("")
        }

        // Both checks run before the decision, so both error hints can show at once. With
        // captcha_length 4, an invalid phone and captcha "12" mark both fields and send nothing; a
        // valid phone and "ab12" call getCode.
        tv_send_code?.setOnClickListener {
            val phoneStr = mEt_phone?.text.toString()


            val contentStr = et_pic_code?.text.toString()
            var isError = false
            if (!PhoneUtils.isMobile(phoneStr)) {
                isError = true
                tv_phone_r_option?.visibility = View.VISIBLE
                rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_error_bg)
            }
            if (contentStr.isEmpty() || contentStr.length != captcha_length) {
                isError = true
                tv_pic_code_r_option?.visibility = View.VISIBLE
                rl_pic_code?.background = resources.getDrawable(R.drawable.edit_error_bg)
            }
            if (!isError) {
                getCode(phoneStr, contentStr)
            }


        }

        // Only changes the flag and its icon; the value is read when login builds its request.
        ll_auto_login?.setOnClickListener {
            autoLogin = !autoLogin
            if (autoLogin) {
                iv_auto_switch?.setImageResource(R.mipmap.on)
            } else {
                iv_auto_switch?.setImageResource(R.mipmap.off)
            }
        }

        // Toggles agreement and immediately re-evaluates the login button, since agreement is one
        // of its conditions.
        iv_aggrement_switch?.setOnClickListener {
            isAgreed = !isAgreed
            if (isAgreed) {
                iv_aggrement_switch?.setImageResource(R.mipmap.on)
            } else {
                iv_aggrement_switch?.setImageResource(R.mipmap.off)
            }

            isCanLogin()
        }


        // Tapping the agreement text has the same effect as tapping the switch.
        tv_agrement1?.setOnClickListener {
            isAgreed = !isAgreed
            if (isAgreed) {
                iv_aggrement_switch?.setImageResource(R.mipmap.on)
            } else {
                iv_aggrement_switch?.setImageResource(R.mipmap.off)
            }

            isCanLogin()
        }

        // Requests a fresh captcha, which replaces captcha_id and captcha_length when it arrives;
        // text already typed is left in the field.
        iv_pic_code?.setOnClickListener {
            getCaptcha()
        }

        // Only the phone is rechecked here. Code length, captcha length and agreement are enforced
        // by the button's enabled state, which isCanLogin maintains.
        tv_login_bt?.setOnClickListener {
            var phoneStr = mEt_phone?.text.toString()
            var codeStr = mEt_code?.text.toString()

            if (!PhoneUtils.isMobile(phoneStr)) {
                ToastUtil.showCenterToast(LYCatApplication.context, getString(R.string.check_phone))
                return@setOnClickListener
            }

            login(phoneStr, codeStr)

        }

        // Clicks rejected by AntiShakeUtils.isInvalidClick are dropped; accepted ones open
        // ProtectActivity with extra "type" 1.
        tv_protect?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            val intent = Intent(activity, ProtectActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        // Same as above, but with "type" 0.
        tv_personal?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            val intent = Intent(activity, ProtectActivity::class.java)
            intent.putExtra("type", 0)
            startActivity(intent)
        }
    }

    /**
     * 判断是否都能登录
     */
    private fun isCanLogin() {
        var phoneStr = mEt_phone?.text.toString()
        var codeStr = mEt_code?.text.toString()
        var contentStr = et_pic_code?.text.toString()
        if (PhoneUtils.isMobile(phoneStr) && phoneStr.isNotEmpty() && codeStr.length == 6 && isAgreed) {
            // Covers three cases: empty captcha text, no captcha loaded yet, or text whose length
            // differs from the server's captcha_length. Each one keeps the button disabled even
            // when the other conditions hold.
            if (contentStr.isEmpty() || captcha_length == 0 || (contentStr.isNotEmpty() && contentStr.length != captcha_length)) {
                tv_login_bt?.background = resources.getDrawable(R.drawable.login_enable_bg)
                tv_login_bt?.isEnabled = false
                return
            }
            tv_login_bt?.background = resources.getDrawable(R.drawable.login_able_bg)
            tv_login_bt?.isEnabled = true
            return

        } else {
            tv_login_bt?.background = resources.getDrawable(R.drawable.login_enable_bg)
            tv_login_bt?.isEnabled = false
            return
        }
    }

    /**
     * Looks up each view in the inflated layout and sets the starting state: clear buttons and
     * error hints hidden, login disabled. This matches what the text watchers would show for empty
     * input.
     */
    private fun initView() {
        rl_delete = mView?.findViewById(R.id.rl_delete)
        rl_delete?.visibility = View.GONE
        mEt_phone = mView?.findViewById(R.id.et_phone)
        rl_phone_bg = mView?.findViewById(R.id.rl_phone_bg)
        ll_code_bg = mView?.findViewById(R.id.ll_code_bg)
        mEt_code = mView?.findViewById(R.id.et_code)
        rl_code_delete = mView?.findViewById(R.id.rl_code_delete)
        rl_code_delete?.visibility = View.GONE
        tv_send_code = mView?.findViewById(R.id.tv_send_code)
        tv_phone_r_option = mView?.findViewById(R.id.tv_phone_r_option)
        tv_phone_r_option?.visibility = View.GONE
        tv_code_r_option = mView?.findViewById(R.id.tv_code_r_option)
        tv_code_r_option?.visibility = View.GONE

        ll_auto_login = mView?.findViewById(R.id.ll_auto_login)
        iv_auto_switch = mView?.findViewById(R.id.iv_auto_switch)
        tv_login_bt = mView?.findViewById(R.id.tv_login_bt)
        tv_login_bt?.isEnabled = false

        iv_aggrement_switch = mView?.findViewById(R.id.iv_aggrement_switch)
        tv_agrement1 = mView?.findViewById(R.id.tv_agrement1)

        rl_pic_code = mView?.findViewById(R.id.rl_pic_code)
        et_pic_code = mView?.findViewById(R.id.et_pic_code)

        rl_pic_code_delete = mView?.findViewById(R.id.rl_pic_code_delete)
        rl_pic_code_delete?.visibility = View.GONE
        tv_pic_code_r_option = mView?.findViewById(R.id.tv_pic_code_r_option)
        tv_pic_code_r_option?.visibility = View.GONE
        iv_pic_code = mView?.findViewById(R.id.iv_pic_code)

        tv_protect = mView?.findViewById(R.id.tv_protect)
        tv_personal = mView?.findViewById(R.id.tv_personal)


    }


    /**
     * Inflates without attaching to the container, then binds views before wiring events, because
     * initEvent's listeners are registered on the fields initView fills.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_code_login, container, false)
        initView()
        initEvent()
        return mView
    }


    /**
     * Passes a 60000 ms total with 1000 ms steps to CountDownTimerUtil, along with the send button
     * and the get_code string; a new instance replaces any earlier one.
     */
    private fun startCountDown() {
        mDownTimerUtil = CountDownTimerUtil(60000, 1000, tv_send_code, getString(R.string.get_code))
        mDownTimerUtil?.start()
    }


    /**
     * 获取验证码
     *  phone 手机号
     * @param captcha 验证码
     */
    private fun getCode(phone: String, captcha: String) {
        ProgrssUtil.show(activity)
        Log.d("CodeLogin", "phone:$phone")
        Log.d("CodeLogin", "captcha:$captcha")
        Log.d("CodeLogin", "captcha_id:$captcha_id")
        val mCaptchaBeen = CaptchaBeen()
        mCaptchaBeen?.captcha = captcha
        mCaptchaBeen?.captcha_id = captcha_id
        mCaptchaBeen?.mobile = phone
        val requestBody: String = Gson().toJson(mCaptchaBeen)
        var call: Call<String> = HttpManager.init(context).getApiRequest().getVerifyCode(requestBody)
        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                ProgrssUtil.dismass()
            }

            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {
                ProgrssUtil.dismass()
                var body = response.body()
                Log.d("CodeLogin", "body:" + body)
                if (!TextUtils.isEmpty(body)) {
                    try {
                        val mJSONObject = JSONObject(body)
                        val status = mJSONObject.optInt("code")
                        if (status == 200) {
                            // startCountDown calls getString, which needs an attached fragment; a
                            // reply that arrives after detachment is dropped here.
                            if (!isAdded) return
                            startCountDown()
                        } else {
                            ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }


    /**
     * 获取图片验证码
     */
    private fun getCaptcha() {
        var call: Call<String> = HttpManager.init(context).getApiRequest().getCaptcha()
        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                ToastUtil.showCenterToast(LYCatApplication.context, LYCatApplication.context.getString(R.string.net_erro))
            }

            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {
                var body = response.body()
                Log.d("CodeLogin", "body:" + body)
                if (!TextUtils.isEmpty(body)) {
                    try {
                        val mJSONObject = JSONObject(body)
                        val status = mJSONObject.optInt("code")
                        if (status == 200) {
                            val data = mJSONObject.optJSONObject("data")
                            // optString and optInt return "" and 0 when keys are missing, so a
                            // reply without "captcha" leaves the old image in place and one
                            // without "captcha_length" disables sending and login.
                            var captcha = data.optString("captcha")
                            captcha_length = data.optInt("captcha_length")
                            captcha_id = data.optString("captcha_id")
                            Log.d("CodeLogin", "captcha:$captcha")
                            if (captcha != null && captcha.isNotEmpty()) {
                                // The captcha text is turned into an image by
                                // BitmapUtis.stringToBitmap and set on the tappable captcha view.
                                var bitmap = BitmapUtis.stringToBitmap(captcha)
                                iv_pic_code?.setImageBitmap(bitmap)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })

    }


    /**
     * 免密登录
     * @param mobile 手机号
     * @param code 验证码
     */
    private fun login(mobile: String, code: String) {
        val mCodeLoginBeen = CodeLoginBeen()
        mCodeLoginBeen?.mobile = mobile
        mCodeLoginBeen?.code = code
        if (autoLogin) {
            mCodeLoginBeen?.is_login_free = 1
        } else {
            mCodeLoginBeen?.is_login_free = 0
        }
        // A new value from RomdomUtils.getUser is saved before every attempt and then read back
        // from SpUtil, so the request carries the stored value.
        SpUtil.putUseTempId(LYCatApplication.context, RomdomUtils.getUser());
        mCodeLoginBeen?.user = SpUtil.getUseTempId(LYCatApplication.context)

        val requestBody: String = Gson().toJson(mCodeLoginBeen)
        var call: Call<String> = HttpManager.init(context).getApiRequest().captchaLogin(requestBody)
        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                ToastUtil.showCenterToast(LYCatApplication.context, LYCatApplication.context.getString(R.string.net_erro))
            }

            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {
                var body = response.body()
                if (!TextUtils.isEmpty(body)) {
                    try {
                        val mJSONObject = JSONObject(body)
                        val status = mJSONObject.optInt("code")
                        if (status == 200) {
                            // startActivity needs the fragment to be attached, so a late reply
                            // stops here without storing the user or token.
                            if (!isAdded) return
                            val data = mJSONObject.optJSONObject("data")
                            if (data != null) {
                                val userStatus = data.optInt("status")
                                val user = data.optString("user")
                                SpUtil.putUseId(LYCatApplication.context, user)
                                val token = data.optString("token")
                                SpUtil.putToken(LYCatApplication.context, token)

                                // Status 0 or 2 opens SettingPwActivity with the phone and
                                // first_setting true, and the current screen stays open. Any other
                                // status, for example 1, goes to MainActivity.
                                if (userStatus == 0 || userStatus == 2) {
                                    val intent = Intent(activity, SettingPwActivity::class.java)
                                    intent.putExtra("phone", mobile)
                                    intent.putExtra("first_setting", true)
                                    startActivity(intent)

                                } else {
                                    val intent = Intent(activity, MainActivity::class.java)
                                    intent.putExtra("is_login", true)
                                    startActivity(intent)
                                    // Clears the tracked activity stack before finishing the host
                                    // activity, so only the newly started MainActivity remains.
                                    ActiivtyStack.getScreenManager().clearAllActivity()
                                    activity?.finish()
                                }
                            }
                        } else {
                            ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }


    /**
     * 显示隐私政策
     * @param  pro 隐私政策内容
     */
    private fun showAgrementDialog(pro: String) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_agrement, null)
        var tv_protect: TextView = view.findViewById(R.id.tv_protect);val iv_back: ImageView = view.findViewById(R.id.iv_back)
        val iv_close: ImageView = view.findViewById(R.id.iv_close)
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        // The title is replaced with R.string.pri only when pro matches this literal exactly,
        // character for character; any other text keeps the title from the layout.
        if(pro.equals("示例网络集团（注册地为示例市示例区示例路1号，以下简称“我们”）系白小喵的运营者。我们非常重视保护用户（以下简称“您”）的个人信息和隐私。您在使用白小喵时，我们会处理您的相关个人信息。为充分说明我们处理您个人信息的情况，我们特制定《白小喵隐私政策》（以下简称“本隐私政策”或“本政策”），我们承诺严格按照本隐私政策处理您的个人信息。请您仔细阅读本政策的全部内容， 尤其是以加粗、斜体、下划线等方式提示您注意的内容，您可以通过发送邮件至contact@mail.example或联系个人信息保护负责人、客服的方式要求我们对本政策的全部或部分内容进行说明。\n" +
                "我们特别提示您：\n" +
                "本隐私政策适用于我们通过白小喵（包括但不限于APP、公众号、小程序、网站、快应用以及随技术发展出现的新形态）向您提供的产品或服务（统称“服务”）所收集的信息。如白小喵中的特定服务有单独的个人信息处理规则，则该单独规则优先适用，该规则未涵盖的内容，以本隐私政策为准。但是，本政策不适用于接入白小喵的第三方所收集的信息；如您使用第三方提供的服务，则您须受其隐私政策（而非本政策）的约束。\n" +
                "本隐私政策将帮助您了解以下内容：\n" +
                "1.我们如何收集和使用您的个人信息\n" +
                "2.我们如何存储您的个人信息\n" +
                "3.我们如何委托处理、对外提供、转移、公开披露您的个人信息\n" +
                "4.我们如何保护您的个人信息\n" +
                "5.您如何管理个人信息\n" +
                "6.我们如何处理未成年人的信息\n" +
                "7.本隐私政策如何更新\n" +
                "8.如何联系我们\n" +
                "\n" +
                "1.我们如何收集和使用您的个人信息\n" +
                "我们接入的第三方SDK：\n" +
                "     【友盟SDK】\n" +
                "      主体公司：友盟同欣（北京）科技有限公司\n" +
                "       使用目的：一键分享服务\n" +
                "       数据类型：设备信息（IMEI/Mac/Android ID/IDFA/OPENUDID/GUID/SIM\u00a0卡\u00a0IMSI/ICCID/OAID\u00a0）、设备序列号、社交账号公开信息\n" +
                "       共享方式：SDK采集\n" +
                "\n" +
                "     【支付宝】\n" +
                "      主体公司：支付宝（中国）网络技术有限公司\n" +
                "      使用目的：在应用内使用支付宝支付\n" +
                "      数据类型：姓名、手机号码、支付宝账号、设备型号、操作系统版本、客户端版本、设备信息（SSID/BSSID/Android ID/INEI/INSI/MAC地址/ICCID/硬件序列号）\n" +
                "      共享方式：SDK采集\n" +
                "\n" +
                "     【微信SDK】\n" +
                "      主体公司：深圳市腾讯计算机系统有限公司\n" +
                "      使用目的：微信支付\n" +
                "      数据类型：设备信息（IDFV/OAID/IMEI/MEID/IMSI/MAC）设备型号、操作系统版本、设备配置、运营商类型、应用信息（应用名、应用版本号）、用户信息\n" +
                "     共享方式：SDK采集\n" +
                "1.1我们收集和使用您的个人信息遵循的基本规则\n" +
                "1.1.1我们仅会按照本隐私政策规定的目的和范围收集和使用您的个人信息。随着我们服务的升级迭代，我们可能会对本隐私政策描述的业务功能及其收集使用的个人信息类型进行调整。当新功能或服务与我们当前提供的功能或服务相关时，收集与使用的个人信息将与原处理目的具有直接或合理关联。\n" +
                "1.1.2当我们要将您的个人信息用于与原处理目的无直接或合理关联的场景，用于本隐私政策未载明的其他用途时，或基于特定目的收集而来的信息用于其他目的时，我们会通过更新本隐私政策、相关产品页面等隐私文档并通过弹窗、站内信、推送信息等多种方式向您告知，并事先征求您的同意或具备其他合法事由。\n" +
                "1.1.3当您使用某些功能时，我们将在获得您的同意后，处理您的敏感个人信息。敏感个人信息是指一旦被泄露、篡改或被非法使用，将会对您的人身或财产安全造成损害的个人信息。为防止您的敏感个人信息被泄露或被非法使用，我们已采取适当的技术和组织保护措施，尽力保障您的信息安全。我们将会以加粗、标黑的方式提示您有关敏感信息处理的相关内容。\n" +
                "1.1.4若您提供的信息中含有他人的个人信息，在向我们提供这些个人信息之前，您需确保您已经取得相关主体的有效同意。若其中涉及儿童个人信息的，您需在提供前取得相应儿童监护人的有效同意，前述情形下监护人有权通过本隐私政策规定的途径联系我们，要求更正或删除涉及儿童个人信息的内容。如您提供的信息侵犯他人的隐私权、个人信息、商业秘密或其他任何合法权益，给国家、社会公共利益或他人造成损害，您应自行承担全部责任。\n" +
                "1.1.5请您注意，您在使用我们提供的服务时所提供的个人信息，除非您删除或通过系统设置拒绝我们收集，否则将在您使用我们的服务期间持续授权我们使用。\n" +
                "1.1.6我们会对我们提供的服务使用情况进行统计，并可能会向公众或第三方提供这些统计信息，以用于产品开发、服务优化、安全保障的目的。但这些统计信息不包含您的任何身份识别信息。当我们展示您的个人信息时，我们会根据业务实际功能采用包括掩码、屏蔽等去标识化技术对您的信息进行脱敏，以保护您的信息安全。\n" +
                "1.2我们收集和使用个人信息的场景\n" +
                "在您使用白小喵的过程中，我们会按照如下方式收集和使用您的个人信息：\n" +
                "1.2.1注册、登录\n" +
                "1.2.1.1当您注册、登录白小喵时，您需要向我们提供您的手机号码和登录密码。我们收集您的上述信息是为了帮助您完成白小喵账户的注册，保护您的账户安全以及满足相关法律法规真实身份信息认证的要求。如您不提供这类信息，我们将无法为您创建账号或登录账号并正常向您提供服务。 \n" +
                "1.2.1.2当您在注册页面完善个人资料时，您可以提供您的头像、用户名。我们收集您的上述信息是为了帮助您完善个人资料，如您不愿意提供上述信息，不会影响您使用白小喵的基本功能，我们将会为您分配系统默认头像和用户名，您可以通过“我的喵-个人信息”进行修改。\n" +
                "1.2.1.3如您忘记了您的白小喵登录方式，您可以使用找回密码功能，当您使用找回密码功能时，我们将收集您的手机号码以验证您的身份，若您提供的手机号码不能正常使用，必要时您可能需要提供您的真实身份信息来验证您的身份。\n" +
                "1.2.2 当您使用聊愈喵（人工智能助手）服务时，我们将收集您的消息内容（进行脱敏处理）、评价信息。我们收集您的上述信息是为了实现您使用聊愈喵（人工智能助手）的功能，提升聊愈喵（人工智能助手）的意图理解能力和回复质量，如您不提供这类信息，我们将无法实现语料分析后对话咨询的功能，无法给您提供聊愈喵（人工智能助手）服务，但不影响您正常使用我们的其他服务。请注意，我们会对您的对话信息进行严格保密并进行脱敏处理。保证您的个人信息的私密性和隐私安全。\n" +
                "1.2.3心理测试\n" +
                "当您使用心理测试服务时，我们需要收集您在测试中选择的选项信息及测试结果记录。我们收集您的上述信息是为了通过记录您测试中的选项给您生成测试结果，分析并存储您的测试结果，便于您随时查看测试结果。您可在测试页面对以往测试结果进行删除。如不收集这类信息，我们将因缺少分析数据无法正常向您提供进行测试、查看测试结果的服务，但不影响您正常使用我们的其他服务。\n" +
                "1.2.4 增值服务\n" +
                "当您购买增值服务时，我们需要收集您的交易和消费记录，包括交易的内容、订单号、交易时间、交易金额、支付方式、支付帐号、订单状态。我们收集您的上述信息是为了给您提供增值服务、便于您核对和查阅您的消费记录。如不收集这类信息，我们将无法向您提供增值服务，但不影响您正常使用我们的其他服务。\n" +
                "1.2.5 账号安全\n" +
                "1.2.5.1为了保障您的账号安全，我们需要收集您的手机号码、密码，我们收集上述信息是为了保障您的账号安全。如果您拒绝提供这些信息，您将无法使用我们的服务。\n" +
                "1.2.5.2当您进行账号安全管理时，您可以提供您的邮箱、微信号、苹果账号、微博账号、QQ号，我们收集上述信息是为了增强您的账号安全性，当您忘记密码或账号丢失时，可以通过这些信息尝试找回您的账号。如果您拒绝提供这些信息，您将无法使用账号安全管理和通过第三方找回账号的功能，但不影响您正常使用我们的其他服务。\n" +
                "1.2.6保障网络和服务的安全稳定\n" +
                "为了保障网络和服务的安全稳定运行，我们会收集您设备信息（包括IMEI、IDFA（仅iOS端）、Android ID（仅安卓端）、MAC地址、OAID、IMSI、ICCID、BSSID、SN号码、MCC+MNC、设备型号）、IP地址、访问日期和时间、网络日志信息。我们收集您的上述信息是为了保障您在访问我们网络时的安全性和稳定性，降低您在使用我们的服务时的安全风险，保障网络访问以及产品和服务的稳定运行。您不提供上述信息，则我们无法保证您在使用期间的应用运行安全。\n" +
                "请您知悉，我们将根据相关法律法规的要求，收集您的IP地址并在您的个人主页及信息发布页面展示您的IP属地信息。\n" +
                "1.2.7个性化的解读推荐\n" +
                "当您使用个性化解读和推荐服务时，我们需要收集您的使用行为信息（测试的记录），您主动提供的反馈信息（评价、反馈）和您填写的个人基本资料（性别、生日），我们收集您的上述信息是为了通过算法综合分析您的偏好特征，实现个性化内容解读与推荐。如不收集这类信息，我们将因缺少分析数据无法向您推送个性化推荐内容，但不影响您正常使用我们的其他服务。\n" +
                "1.2.8客户服务\n" +
                "1.2.8.1 当您使用问题反馈时，您需要向我们提供您的问题类型、问题描述以及联系方式。我们收集您的上述信息是为了根据您反馈的情况，帮助处理您在使用白小喵APP过程中遇到的问题，优化产品体验。如不收集这类信息，我们将因有效信息缺失原因，无法正常向您提供问题反馈服务，但不影响您正常使用我们的其他服务。\n" +
                "1.2.8.2 当您在进行投诉、举报或问题反馈时，可以开启设备的相册权限，并提供相关的图片信息，我们会收集您反馈时提供的相关图片。我们收集您的上述信息是为了实现您使用客户服务的功能，帮助处理您在使用白小喵APP过程中遇到的问题，优化产品体验。如不收集这类信息，我们可能因有效信息缺失原因无法为您解决问题，但不影响您正常使用我们的其他服务。\n" +
                "1.2.9 消息通知\n" +
                "1.2.9.1当您在使用白小喵APP的过程中，我们可能需要向您发送消息通知或推送，您可以开启设备的通知权限来获取这些消息通知，如果您不想接收这些消息通知或推送，您可以关闭设备的通知权限。\n" +
                "1.2.9.2当您注册白小喵账号后，我们可能需要通过短信向您发送验证码、通知或者营销信息，我们需要收集您的联系方式（手机号码）。我们收集您的上述信息是为了帮助您完成验证、接收消息通知、获取我们的营销活动或优惠活动信息或在必要时刻联系上您。如果您不希望通过手机验证码进行验证，您可以通过其他方式完成验证；如果您不希望接收消息通知或营销信息，您可以通过消息通知或营销信息中载明的退订方式进行退订或者直接按照本隐私政策载明的联系方式联系我们协助您处理。\n" +
                "1.3设备权限调用情况\n" +
                "在向您提供产品与/或服务的过程中，我们可能需要调用您的设备系统权限。您可以通过查阅《设备权限清单》，了解我们调用的设备权限名称、使用目的和调用场景的详情。\n" +
                "如您在开启设备权限后希望关闭全部或部分权限，您可以在设备的设置功能中选择关闭，您也可以在白小喵中通过“设置-隐私设置-系统权限管理”进行操作。您一旦关闭任一设备权限，我们将无法基于相应权限继续收集和使用您的相关个人信息，也可能因此无法为您提供该权限所对应的服务。请您知悉，您关闭权限的决定不会影响此前基于您的同意所进行的信息收集及使用。\n" +
                "1.4我们如何使用Cookies技术\n" +
                "为确保网站正常运转、为您获得更轻松的访问体验或向您推荐您可能感兴趣的内容，我们会在您的计算机或移动设备上存储Cookie、Flash Cookie，或浏览器（或关联应用程序）提供的其他通常包含标识符、站点名称以及一些号码和字符的本地存储（以上合称“Cookies”）。\n" +
                "如果您的浏览器或浏览器附加服务允许，您可修改对Cookies的接受程度或拒绝我们的Cookies。有关详情，请参见：https://www.aboutcookies.org/。但如果您这么做，在某些情况下可能会影响您安全访问我们的网站，且可能需要在每一次访问我们的网站时更改用户设置。\n" +
                "1.5自启动或关联启动说明\n" +
                "一般情况下，我们不会自启动或关联启动应用。但是，当您使用以下功能时，为了实现功能，我们可能需要自启动或关联启动应用。\n" +
                "1.5.1当您使用下载功能时，为了完成下载任务，防止数据丢失或错误，我们会在下载任务被系统关闭后重建下载任务，此时应用将会自动启动，若不自动启动，您下载的内容可能会丢失或发生数据错误。\n" +
                "1.5.2当您使用分享功能，将内容分享至第三方应用时，我们需要关联启动第三方应用，若不关联启动您将无法将内容分享至第三方应用，但不影响您使用应用内的其他服务。\n" +
                "1.6依赖其他合法事由而无需同意的说明\n" +
                "根据相关法律规定，在以下情形中，我们处理您的个人信息而无需征得您的同意：\n" +
                "1.6.1为订立、履行您作为一方当事人的合同所必需；\n" +
                "1.6.2为履行法定职责或者法定义务所必需；\n" +
                "1.6.3为应对突发公共卫生事件，或者紧急情况下为保护自然人的生命健康和财产安全所必需；\n" +
                "1.6.4为公共利益实施新闻报道、舆论监督等行为，在合理的范围内处理个人信息；\n" +
                "1.6.5依照法律规定在合理的范围内处理您自行公开或者其他已经合法公开的个人信息；\n" +
                "1.6.6法律、行政法规规定的其他情形。\n" +
                "2.我们如何存储您的个人信息\n" +
                "2.1存储期限\n" +
                "我们将在本隐私政策载明的目的所需及法律要求的最短保存期限之内，保存您的个人信息。前述期限届满后，我们将对您的个人信息做删除或匿名化处理。\n" +
                "2.2存储地域\n" +
                "我们在中国境内运营中收集和产生的个人信息，存储在中国境内。如需将您的个人信息转移到境外的，我们将在转移前按照关于个人信息出境的法律要求行事。\n" +
                "3.我们如何委托处理、对外提供、转让、公开披露您的个人信息\n" +
                "3.1委托处理\n" +
                "为了提升数据处理效率，降低数据处理成本以及提高数据处理的准确性，我们会委托第三方代表我们来处理您的个人信息。上述委托处理行为受本隐私政策所声明目的的约束，并且我们会通过书面协议、现场审计等方式，禁止受托人将数据用于未经授权的用途。\n" +
                "3.2对外提供\n" +
                "目前，我们存在向第三方提供个人信息的情况，具体详见《第三方SDK收集信息规则》。\n" +
                "未来如我们需要向其他第三方提供您的个人信息的，我们将在相应页面或通过其他适当方式向您告知相关详细情况，并取得您的单独同意或具备其他合法事由。\n" +
                "3.3转移\n" +
                "随着业务的发展，我们可能对业务进行并购重组，你的个人信息可能因此而被转移。我们将要求继受方按照法律及本隐私政策继续保护你的个人信息，继受方变更原先的处理目的、处理方式的，我们将要求继受方重新征得你的同意。\n" +
                "3.4公开披露\n" +
                "原则上，我们不会公开披露您的个人信息。如确需公开披露您的个人信息，我们会取得您的单独同意或者满足法律规定的其他条件。\n" +
                "3.5第三方SDK\n" +
                "为保障白小喵稳定运行和相关服务功能实现，白小喵中会嵌入业务合作方的软件工具开发包（SDK）或其他类似的应用程序。我们会对业务合作方获取信息的SDK进行严格的安全监测，令其按照本隐私政策以及其他任何相关的保密和安全措施来处理个人信息，以保障数据安全。我们会及时向您说明涉及收集使用用户信息的第三方SDK的最新情况，更多详情敬请查阅《第三方SDK收集信息规则》。\n" +
                "4.我们如何保护您的个人信息\n" +
                "我们非常重视个人信息安全，并采取一切合理可行的措施，保护您的个人信息：\n" +
                "4.1我们采取了行业通行的数据保护技术与管理措施，例如网络隔离、数据加密、员工访问控制等措施，以防止其遭到未经授权的访问、披露、篡改、丢失或毁坏。\n" +
                "4.2请您知悉，虽然我们将尽力确保或担保您发送给我们的任何信息的安全性，但互联网环境并非百分之百安全，我们亦不对由此产生或与之相关的任何风险、损失承担责任。\n" +
                "4.3在不幸发生个人信息安全事件后，我们将按照法律法规的要求，及时向您告知：安全事件的基本情况和可能的影响、我们已采取或将要采取的处置措施、您可自主防范和降低风险的建议、对您的补救措施等。我们将及时将事件相关情况以应用程序推送、电子邮件、短信、电话等方式告知您，难以逐一告知个人信息主体时，我们会采取合理、有效的方式发布公告。同时，我们还将按照监管部门要求，主动上报个人信息安全事件的处置情况。\n" +
                "5.您如何管理您的个人信息\n" +
                "在您使用白小喵期间，您可以查询、复制、转移、更正、补充、删除您的个人信息，以及行使改变授权同意的范围、注销账号等权利。\n" +
                "5.1查询、复制、转移您的个人信息\n" +
                "5.1.1如您希望查询、复制或导出您的个人信息，您可以通过“我的-设置-隐私设置-个人信息查阅与管理”的路径进行查询、复制或导出。\n" +
                "5.1.2请您知悉，不同线上载体的查询路径可能有所不同，您可以根据白小喵相应页面提示进行操作，或者您可以通过本隐私政策载明的方式联系我们予以协助。\n" +
                "5.1.3若您需要将您的个人信息转移至其他平台、企业或组织，您可以通过本政策提供的联系方式与我们联系。我们将对您的请求进行审核，在符合网信部门规定的条件且在技术可行的前提下，我们将为您提供转移相应个人信息的途径。\n" +
                "5.2更正、补充您的个人信息\n" +
                "当您发现我们处理的关于您的个人信息有错误或不完整时，您有权要求我们做出更正或补充。您可以在“我的喵-个人信息”中更新您的头像及用户名或通过本隐私政策载明的联系方式与我们联系。\n" +
                "5.3删除您的个人信息\n" +
                "在以下情形中，您可以向我们提出删除个人信息的请求：\n" +
                "5.3.1本政策中声明的处理目的已实现、无法实现或者为实现处理目的不再必要；\n" +
                "5.3.2基于同意处理您的个人信息，您撤回同意的；\n" +
                "5.3.3个人信息存储期限已届满；\n" +
                "5.3.4我们违反法律、行政法规或与您的约定收集、使用、存储、对外提供或公开您的个人信息；\n" +
                "5.3.5您不再使用我们的服务；\n" +
                "5.3.6我们停止提供产品或者服务；\n" +
                "5.3.7法律法规规定的其他情形。\n" +
                "5.4改变您授权同意的范围\n" +
                "5.4.1您可以通过添加、删除信息、更改隐私设置或开启或关闭您设备的相应功能、权限以及通过本政策载明的方式与我们联系，以改变同意范围或撤回您的授权。\n" +
                "5.4.2您可以通过联系我们或按照营销信息中说明的退订方式申请退订，以拒绝接收我们向您发送的营销信息。\n" +
                "5.4.3请您理解，各个产品或服务往往需要开启部分权限并收集必要的个人信息才能得以实现。请您理解，当您撤回您的同意时，我们将无法继续为您提供撤回同意所对应的产品或服务，但不会影响此前基于您的授权而开展的个人信息处理服务。\n" +
                "5.5约束自动化决策\n" +
                "我们的服务中可能包含自动化决策机制。如果我们通过该等机制做出的决定显著影响您的合法权益，您有权要求我们予以说明，并拒绝我们仅通过该等机制做出决定。\n" +
                "5.6解释说明权\n" +
                "如您对我们的个人信息处理规则存在疑问，您可以通过本隐私政策提供的联系方式与我们联系，我们会对有关个人信息处理规则向您进行解释说明。\n" +
                "5.7其他个人信息权利\n" +
                "在符合相关法律规定的情况下，您的近亲属可以在您去世后对您的相关个人信息行使上述查阅、复制、更正、删除等权利，但您可以联系我们预先做出另外的安排。\n" +
                "5.8响应您的上述请求\n" +
                "5.8.1为保障安全，您可能需要提供书面请求，或以其他方式证明您的身份。我们可能会先要求您验证自己的身份，然后再处理您的请求。我们将在十五日或法律规定的期限内做出答复。\n" +
                "5.8.2对于您合理的请求，我们原则上不收取费用。对于那些无端重复、超出合理限度的请求，我们将酌情收取一定成本费用。\n" +
                "5.8.3在以下情形中，我们将无法响应您的请求：\n" +
                "5.8.3.1与我们履行法律规定的义务相关的；\n" +
                "5.8.3.2与国家安全、国防安全直接相关的；\n" +
                "5.8.3.3与公共安全、公共卫生、重大公共利益直接相关的；\n" +
                "5.8.3.4与刑事侦查、起诉、审判和执行判决等直接相关的；\n" +
                "5.8.3.5我们有充分证据表明用户存在主观恶意或滥用权利的；\n" +
                "5.8.3.6出于维护用户或其他个人的生命、财产等重大合法权益但又很难得到本人同意的；\n" +
                "5.8.3.7响应用户的请求将导致用户或其他个人、组织的合法权益受到严重损害的；\n" +
                "5.8.3.8涉及商业秘密的。\n" +
                "5.9.我们如何处理未成年人的个人信息\n" +
                "5.9.1我们非常重视对未成年人个人信息的保护。收集、使用已满14周岁未满18周岁的未成年人个人信息，可由监护人授权同意或自行授权同意。\n" +
                "5.9.2我们谢绝向不满14周岁的儿童提供服务，若您为不满14周岁的儿童，请您在您的监护人的陪同下选取适合您使用的应用。如您为已满14周岁不满18周岁的未成年人，我们要求您请您的父母或其他监护人仔细阅读本隐私政策，并在征得您的监护人授权同意的前提下使用我们的服务或向我们提供信息。\n" +
                "5.9.3如您是未成年人的监护人，请您关注您所监护的未成年人是否是在您授权同意之后使用我们的产品或服务。如果您对您所监护的未成年人的个人信息有疑问，请通过本隐私政策载明的方式与我们联系。\n" +
                "6.本隐私政策如何更新\n" +
                "6.1我们的隐私政策可能会适时发生变更。我们会在相关产品页面发布本隐私政策的变更信息。对于重大变更，我们还会提供更为显著的通知（如通过弹窗、站内信等方式），向您说明隐私政策的具体变更内容，并获得您的同意。\n" +
                "6.2本隐私政策所指的重大变更包括但不限于：我们的服务模式发生重大变化；个人信息对外提供、转让或公开披露的情形发生变化；您参与个人信息处理方面的权利及其行使方式发生重大变化；我们的联系方式及投诉渠道发生变化；个人信息安全影响评估报告表明存在高风险时。\n" +
                "6.3我们还会将本隐私政策的旧版本存档，供您查阅。\n" +
                "7.账号注销\n" +
                "你可以发送邮件到contact@mail.example申请账号注销,我们会在一个工作日内与你联系确认注销.\n" +
                "8.如何联系我们\n" +
                "如果您对本隐私政策或个人信息保护有任何问题，您可以通过以下方式与我们联系：\n" +
                "个人信息保护负责人联系方式：contact@mail.example；\n" +
                "一般情况下，我们将在十五日或法律规定的期限内回复。")){
            tv_title.text = getString(R.string.pri)
        }
        tv_protect.text = pro


        iv_back.setOnClickListener {
            mAgrementDialog?.dismiss()
        }
        iv_close.setOnClickListener {
            mAgrementDialog?.dismiss()
        }

        // The builder exists only while the fragment has an activity, and uses the MyUsualDialog
        // style.
        val builder: AlertDialog.Builder? = activity?.let { AlertDialog.Builder(it, R.style.MyUsualDialog) }
        mAgrementDialog = builder?.create()
        // The dialog is shown before its window is configured. AlertDialog installs its own layout
        // when it is first shown, so calling setContentView afterwards replaces that layout with
        // the inflated view.
        if (!mAgrementDialog!!.isShowing) {
            mAgrementDialog!!.show()
        }
        val dialogWindow: Window = mAgrementDialog!!.window!!
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        dialogWindow.setGravity(Gravity.BOTTOM)
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle)
        // Full width with wrap-content height, combined with bottom gravity, makes the dialog a
        // bottom sheet sized to its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow.setAttributes(lp)
        dialogWindow.setContentView(view)
        // A transparent window background lets the inflated layout's own background and shape show
        // through.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
    }


}
