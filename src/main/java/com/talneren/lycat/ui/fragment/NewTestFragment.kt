/*
 * Builds a test home screen with a date label, calendar suitable and taboo texts, a two-column
 * grid of scale tests and several feature tiles. onCreate starts two requests before any view
 * exists. getCustomer stores the scale list through SpUtil and then calls showList; onCreateView
 * also calls showList, so the grid fills from the cached list or the fresh response, whichever is
 * available. Every tile except rl_ai checks the stored token first and sends users without one to
 * the login fragment, and the sandbox tile also goes through checkPay before it opens. Many paths
 * cast the host to MainActivity, so the fragment must live in that activity.
 */
package com.talneren.lycat.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talneren.lycat.R
import com.talneren.lycat.ui.AdviceMainActivity
import com.talneren.lycat.ui.AiAnimalMainActivity
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.OneLoginActivity
import com.talneren.lycat.ui.adapter.NewTestAdapter
import com.talneren.lycat.ui.been.AdviceBeen
import com.talneren.lycat.ui.been.LbTestBeen
import com.talneren.lycat.ui.been.NewLbTestBeen
import com.talneren.lycat.ui.been.UniqueBeen
import com.talneren.lycat.ui.dialog.MemberDialog2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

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
import util.SuitableUtils
import util.ToastUtil
import util.UsersManager

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NewTestFragment : Fragment(){

    private var mView: View? = null
    private var newTestAdapter:NewTestAdapter? = null
    private var tv_ji:TextView? = null
    private var tv_yi:TextView? = null
    private var tv_date:TextView? = null
    private var tv_nong_date:TextView? = null
    private var nest:NestedScrollView? = null
    private var rl_ai:RelativeLayout?=null
    private var rl_mbti:RelativeLayout?=null
    private var rl_day_test:RelativeLayout? = null
    private var rl_dream:RelativeLayout?=null
    private var rl_ad_game:RelativeLayout?=null
    private var rl_sd:RelativeLayout?=null
    /**
     * Scroll offset of the NestedScrollView, written by saveNestPosition and read by
     * scrollOldPosition.
     */
    private var  nestPosition =0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both requests start here, before onCreateView, so their callbacks may run either before
        // or after the views exist.
        getCustomer()
        getCalendar()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_new_test, container, false)
        initView()
        initEvent()
        // Fills the grid from the cached list right away, so it does not wait for the response to
        // getCustomer.
        showList()
        return mView
    }

    private fun initEvent() {
        rl_day_test?.setOnClickListener {
            // The click is recorded on every tap, before the login check and the repeat-tap check.
            BurialPointUtils.burial_point(LYCatApplication.getContext(),"day_test","click_day_test")
            val token = SpUtil.getToken(LYCatApplication.getContext())
            Log.d("Casey_user","token:"+TextUtils.isEmpty(token))
            // Without a token the user is sent to the login fragment; this check comes before
            // isInvalidClick, so taps that lead to the login route are not filtered by it.
            if (TextUtils.isEmpty(token)) {
                (activity as MainActivity).goLoginFragment(getString(R.string.test_cat_option))
                return@setOnClickListener;
            }
            if (AntiShakeUtils.isInvalidClick(it)){
                return@setOnClickListener
            }
            (activity as MainActivity).goFlip()
        }
        rl_ad_game?.setOnClickListener {
            BurialPointUtils.burial_point(LYCatApplication.getContext(),"adventure_Meow","click_adventure_Meow")

            val token = SpUtil.getToken(LYCatApplication.getContext())
            Log.d("Casey_user","token:"+TextUtils.isEmpty(token))
            if (TextUtils.isEmpty(token)) {
                (activity as MainActivity).goLoginFragment(getString(R.string.test_cat_option))
                return@setOnClickListener;
            }
            if (AntiShakeUtils.isInvalidClick(it)){
                return@setOnClickListener
            }
            (activity as MainActivity).goAdGame()
        }
        rl_sd?.setOnClickListener {
            BurialPointUtils.burial_point(LYCatApplication.getContext(),"psychological_sandbox","click_psychological_sandbox")
            val token = SpUtil.getToken(LYCatApplication.getContext())
            Log.d("Casey_user","token:"+TextUtils.isEmpty(token))
            if (TextUtils.isEmpty(token)) {
                (activity as MainActivity).goLoginFragment(getString(R.string.test_cat_option))
                return@setOnClickListener
            }
            if (AntiShakeUtils.isInvalidClick(it)){
                return@setOnClickListener
            }
            // The sandbox opens only after checkPay decides from the server's answer; the fixed
            // string is sent as open_kf_id.
            checkPay("lGVmDRmK6W30ROG5eSN8wOlXlroy0D6t")

        }
        rl_dream?.setOnClickListener {
            BurialPointUtils.burial_point(LYCatApplication.getContext(),"dream_interpretation","click_dream_interpretation")
            val token = SpUtil.getToken(LYCatApplication.getContext())
            Log.d("Casey_user","token:"+TextUtils.isEmpty(token))
            if (TextUtils.isEmpty(token)) {
                (activity as MainActivity).goLoginFragment(getString(R.string.test_cat_option))
                return@setOnClickListener
            }
            if (AntiShakeUtils.isInvalidClick(it)){
                return@setOnClickListener
            }
            // connectTestSocket is called before goDream, the same order checkPay uses before
            // goSand.
            var activity = (activity as MainActivity)
            activity.connectTestSocket()
            activity.goDream()
        }
        rl_ai?.setOnClickListener {
            BurialPointUtils.burial_point(LYCatApplication.getContext(),"consultation_with_Meow","click_consultation_with_Meow")
            // This tile only records the click and shows a centered toast; it has no login check
            // and opens no screen.
            ToastUtil.showCenterToast(LYCatApplication.getContext(),getString(R.string.upgradation_option))
        }
        rl_mbti?.setOnClickListener {
            BurialPointUtils.burial_point(LYCatApplication.getContext(),"mbti","mbti")
            val token = SpUtil.getToken(LYCatApplication.getContext())
            Log.d("Casey_user","token:"+TextUtils.isEmpty(token))
            if (TextUtils.isEmpty(token)) {
                (activity as MainActivity).goLoginFragment(getString(R.string.test_cat_option))
                return@setOnClickListener
            }
            if (AntiShakeUtils.isInvalidClick(it)){
                return@setOnClickListener
            }
            (activity as MainActivity).goMbitOption()
        }
    }

    private fun initView() {

         tv_ji = mView?.findViewById(R.id.tv_ji)
         tv_yi = mView?.findViewById(R.id.tv_yi)
         nest = mView?.findViewById(R.id.nest)
         rl_ai = mView?.findViewById(R.id.rl_ai)
         rl_mbti = mView?.findViewById(R.id.rl_mbti)
        tv_date = mView?.findViewById(R.id.tv_date)
        // The date label is set once, when the view is created, from Dateutils.getYMDate().
        val ymDate = Dateutils.getYMDate()
        tv_date?.text = ymDate
        tv_nong_date = mView?.findViewById(R.id.tv_nong_date)
        rl_day_test = mView?.findViewById(R.id.rl_day_test)
        rl_ad_game = mView?.findViewById(R.id.rl_ad_game)
        rl_sd = mView?.findViewById(R.id.rl_sd)
        rl_dream = mView?.findViewById(R.id.rl_dream)
       var recycle_more_test:RecyclerView? = mView?.findViewById(R.id.recycle_more_test)
        // Two columns per row.
        recycle_more_test?.layoutManager = GridLayoutManager(context, 2)
        newTestAdapter = NewTestAdapter(context)
        recycle_more_test?.adapter = newTestAdapter
        // position indexes the cached list that showList gave the adapter; without a token the tap
        // goes to login, otherwise MainActivity.lbPosition is set before goScaleOption is called.
        newTestAdapter?.setOnClickListener { v, position ->
            val token = SpUtil.getToken(LYCatApplication.getContext())
            Log.d("Casey_user","token:"+TextUtils.isEmpty(token))
            if (TextUtils.isEmpty(token)) {
                (activity as MainActivity).goLoginFragment(getString(R.string.test_cat_option))
                return@setOnClickListener
            }
            (activity as MainActivity).lbPosition = position
            (activity as MainActivity).goScaleOption()
            // Reads and parses the cached list again to find the tapped entry, so position must be
            // within that list; the entry's kf_name is the label recorded for the click.
            val customerInfo = SpUtil.getCustomerInfo(LYCatApplication.getContext())
            val been = Gson().fromJson<List<LbTestBeen>>(
                customerInfo,
                object : TypeToken<List<LbTestBeen>>() {}.type
            )[position]
            BurialPointUtils.burial_point(LYCatApplication.getContext(),"scale",been.kf_name)

        }
    }
    //量表
    private fun getCustomer() {

        val token = SpUtil.getToken(LYCatApplication.getContext())
        val gson = Gson()
        val been = NewLbTestBeen()
        // The type filter is assigned as the literal text "[2,4,5]" and serialized by Gson inside
        // the JSON body.
        been.type = "[2,4,5]"
        val requestBody = gson.toJson(been)
        Log.d("Casey_lb","requestBody:"+requestBody)
        val call: Call<String> =
            HttpManager.init(context).apiRequest.getNewLbList(
                token, requestBody
            )
        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {}
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("Casey_lb", "body:$body")
                if (!TextUtils.isEmpty(body)) {
                    var jsonObject: JSONObject
                    try {
                        jsonObject = JSONObject(body)
                        val code = jsonObject.optInt("code")
                        if (code == 200) {
                            val dataObject = jsonObject.optJSONObject("data")
                            if (dataObject != null) {
                                // The "list" value is kept as raw JSON text; showList and the grid
                                // click handler parse it later as a List of LbTestBeen.
                                val list = dataObject.optString("list")
                                SpUtil.putCustomerInfo(LYCatApplication.getContext(), list)
                                // Refreshes the grid right after caching, so the newer list
                                // replaces whatever onCreateView showed.
                                showList()
                            }
                        } else if (code == 100008) {
                            // Code 100008 opens OneLoginActivity and finishes the host activity;
                            // unlike checkPay, this path has no null check on activity first.
                            startActivity(Intent(activity, OneLoginActivity::class.java))
                            activity?.finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private fun showList() {
        var customerInfo = SpUtil.getCustomerInfo(LYCatApplication.getContext())
        // When nothing is cached yet, the grid stays as it is until the getCustomer callback calls
        // this method again.
        if (TextUtils.isEmpty(customerInfo)) {
            return;
        }
        val list= Gson().fromJson<List<LbTestBeen>>(
            customerInfo,
            object : TypeToken<List<LbTestBeen>>() {}.type
        )
        // setData receives the whole parsed list; newTestAdapter is null before onCreateView, and
        // then this call does nothing.
        newTestAdapter?.setData(list)
    }

    private fun checkPay(open_kf_id:String){
        var uniqueBeen = UniqueBeen(open_kf_id)
       val  requestBody = Gson().toJson(uniqueBeen)
        Log.d("Casey_lb","requestBody:$requestBody")
        val call: Call<String> =
            HttpManager.init(context).apiRequest.checkPay(
                SpUtil.getToken(LYCatApplication.getContext()), requestBody
            )
        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {}
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("Casey_pay", "body:$body")
                if (!TextUtils.isEmpty(body)) {
                    var jsonObject: JSONObject
                    try {
                        jsonObject = JSONObject(body)
                        val code = jsonObject.optInt("code")
                        if (code == 200) {

                            val dataObject = jsonObject.optJSONObject("data")
                            // remain_times and enabled read as 0 when they are absent, because
                            // optInt defaults to 0.
                            val remain_times = dataObject.optInt("remain_times")
                            val enabled = dataObject.optInt("enabled")

                            val userInfo = UsersManager.getInstance().getUserInfo(LYCatApplication.getContext())
                            // Users whose level is 2 or 3 open the sandbox whatever remain_times
                            // and enabled say.
                            if (userInfo.level==2||userInfo.level==3){
                                var activity = (activity as MainActivity)
                                activity.connectTestSocket()
                                activity.goSand()
                            }else{
                                // No uses left: offer membership instead of opening the sandbox
                                if (remain_times == 0&&enabled==3){
                                    // Example: level 1 with remain_times 0 and enabled 3 gets
                                    // MemberDialog2, while level 1 with remain_times 2, or with
                                    // enabled other than 3, opens the sandbox. The dialog is built
                                    // only while an activity is attached; otherwise dialog?.show
                                    // does nothing.
                                    var dialog :MemberDialog2?=null
                                    if (activity!=null){
                                        dialog = MemberDialog2(activity,R.style.BottomSheetDialog)
                                    }
                                    dialog?.show(activity)
                                }else{
                                    var activity = (activity as MainActivity)
                                    activity.connectTestSocket()
                                    activity.goSand()
                                }
                            }

                        } else if (code == 100008) {
                            // Stops when detached, because startActivity below needs a host.
                            if (activity==null){
                                return
                            }
                            startActivity(Intent(activity, OneLoginActivity::class.java))
                            activity?.finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Showing the fragment reconnects the test socket and redraws the grid; hiding it asks
     * MainActivity to remove its managed fragment.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d("Casey_fragment", "test fragment hidden:$hidden")
        if (!hidden){
            var activity = (activity as MainActivity)
            activity.connectTestSocket()
            newTestAdapter?.notifyDataSetChanged()
        }else{
            var activity = (activity as MainActivity)
            activity.removeManagerFragment()
        }
    }

    fun saveNestPosition(){
        // Uses !!, so it may only be called after onCreateView has set nest.
        nestPosition = nest!!.scrollY
        Log.d("Casey_position","nestPosition:$nestPosition")
    }
    fun scrollOldPosition(){
        // The scroll is posted to the view's message queue, so it runs after the work already
        // queued there, such as a pending layout.
        nest?.post {
            nest?.scrollTo(0,nestPosition)
        }
    }
    private fun getCalendar() {

        // Fetches the calendar data with only the stored token; the response fills the suitable,
        // taboo and date labels.
        val token = SpUtil.getToken(LYCatApplication.getContext())
        val call: Call<String> =
            HttpManager.init(context).apiRequest.chinaCalendar(
                token
            )
        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {}
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("Casey_china", "body:$body")
                if (!TextUtils.isEmpty(body)) {
                    var jsonObject: JSONObject
                    try {
                        jsonObject = JSONObject(body)
                        val code = jsonObject.optInt("code")
                        if (code == 200) {
                            val dataObject = jsonObject.optJSONObject("data")
                            val suitable = dataObject.optString("suitable")
                            val taboo = dataObject.optString("taboo")
                            val china_date = dataObject.optString("china_date")

                            // suitable goes to tv_yi and taboo to tv_ji, both through
                            // SuitableUtils.getSuitableTaboo; the labels are set with ?., so they
                            // are only filled when the view already exists.
                            tv_yi?.text = SuitableUtils.getSuitableTaboo(suitable)
                            tv_ji?.text = SuitableUtils.getSuitableTaboo(taboo)
                            tv_nong_date?.text = china_date
                        } else if (code == 100008) {
                            startActivity(Intent(activity, OneLoginActivity::class.java))
                            activity?.finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }
    /**
     * Fetches the stored result for a fixed id, caches the raw data through putAdviceInfo, and
     * opens one of two activities chosen by its paternal value.
     */
    private fun getAdviceResult() {
        val token = SpUtil.getToken(LYCatApplication.getContext())
        val call: Call<String> =
            HttpManager.init(context).apiRequest.getAdviceResult(
                token,
                "KbtYIPRJqw2P4MdkUI2bSVexztrEYXRk"
            )
        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {}
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("Casey_advice", "body:$body")
                if (!TextUtils.isEmpty(body)) {
                    var jsonObject: JSONObject
                    try {
                        jsonObject = JSONObject(body)
                        val code = jsonObject.optInt("code")
                        if (code == 200) {
                            val data = jsonObject.optString("data")
                            SpUtil.putAdviceInfo(LYCatApplication.getContext(), data)
                            val been = Gson().fromJson(data, AdviceBeen::class.java)
                            if (activity==null){
                                return
                            }
                            // paternal 0 opens AdviceMainActivity; any other value opens
                            // AiAnimalMainActivity with a step extra.
                            if (been.paternal == 0) {
                                startActivity(
                                    Intent(
                                        activity,
                                        AdviceMainActivity::class.java
                                    )
                                )
                            } else {
                                val intent = Intent(
                                    activity,
                                    AiAnimalMainActivity::class.java
                                )
                                // A paternal of 6 or more is capped at step 5, 5 maps to step 4,
                                // and smaller values pass through unchanged. For example, paternal
                                // 7 with substates 63 gives step 5 and IS_END true, paternal 5
                                // gives step 4, and paternal 3 gives step 3.
                                if (been.paternal >= 6) {
                                    intent.putExtra("step",5)
                                    if (been.substates >= 63) {
                                        intent.putExtra("IS_END",true)
                                    }
                                } else if (been.paternal == 5) {
                                    intent.putExtra("step",4)
                                } else {
                                    intent.putExtra("step", been.paternal)
                                }
                                // IS_FINISH is false on every path into AiAnimalMainActivity.
                                intent.putExtra("IS_FINISH",false)
                                startActivity(intent)
                            }
                        } else if (code == 100008) {
                            if (activity==null){
                                return
                            }
                            startActivity(Intent(activity, OneLoginActivity::class.java))
                            // requireActivity is reached only after the null check above has
                            // passed.
                            requireActivity().finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Redraws the grid from the adapter's current data without fetching or reading the cache
     * again.
     */
    fun updateLblist() {
        newTestAdapter?.notifyDataSetChanged()
    }

}
