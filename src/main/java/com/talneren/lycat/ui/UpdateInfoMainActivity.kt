/*
 * Lets a signed-in user edit nickname, gender, birthday with its derived constellation, and MBTI,
 * then saves them to the server and the local cache. onCreate fills the form from the cached user
 * info in UsersManager. initEvent wires listeners that keep the delete buttons, focus backgrounds
 * and next button in step with the inputs. The birthday comes from a bottom dialog of three
 * WheelPickers, where showDay rebuilds the day list whenever year or month changes, and confirming
 * writes b_year, b_month, b_day and xz. updateUser reads those fields and the two text inputs,
 * posts them as JSON, and on code 200 writes the same values back into the cached user info before
 * finishing.
 */
package com.talneren.lycat.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.talneren.lycat.R
import com.talneren.lycat.ui.WheelPicker.WheelPicker
import com.talneren.lycat.ui.been.UserInfoBeen
import com.talneren.lycat.ui.event.MbitEvent
import com.talneren.silent.ui.base.BaseActivity
import com.google.gson.Gson

import java.util.Calendar

import net.HttpManager

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import util.ActiivtyStack
import util.AntiShakeUtils
import util.ConstellationHepler
import util.Dateutils
import util.ProgrssUtil
import util.ResponseErrorsUtilS
import util.SpUtil
import util.UsersManager

class UpdateInfoMainActivity : BaseActivity() {
    private var rl_nick_bg //姓名输入框的背景
            : RelativeLayout? = null
    private var mEt_nick //姓名输入框
            : EditText? = null
    private var rl_delete //删除按钮
            : RelativeLayout? = null
    private var rl_mbit_bg //mbit的背景
            : RelativeLayout? = null
    private var et_mbit //mbit的输入框
            : EditText? = null
    private var rl_mbit_delete //删除mbti的按钮
            : RelativeLayout? = null
    private var ll_male //性别选择男
            : LinearLayout? = null
    private var ll_female //性别选择女
            : LinearLayout? = null
    private var skip //跳过
            : TextView? = null
    private var ll_select_birth //选择生日
            : LinearLayout? = null
    private var tv_birth //展示选择的生日
            : TextView? = null
    private var tv_xz //星座
            : TextView? = null
    private var rl_birth_bg //选择生日的背景
            : RelativeLayout? = null
    private var tv_next //下一步按钮
            : TextView? = null
    private var iv_close //关闭
            : ImageView? = null
    private var tv_to_mbit //跳转到mbti
            : TextView? = null
    /**
     * Gender code: 1 for the male row, 2 for the female row; any other value, including the
     * initial 0, leaves both rows unhighlighted in showSex.
     */
    @JvmField
    var sex =0 //性别


    /**
     * Chosen birth year, month and day. b_year 0 means no birthday yet, which makes
     * showBirthDialog open on today's date; onCreate sets them from the cached birthday, and the
     * dialog's confirm button sets them from the wheels.
     */
    @JvmField
    var b_year = 0

    @JvmField
    var b_month = 0

    @JvmField
    var b_day = 0
    /**
     * Constellation text. Only the confirm button in the birthday dialog sets it, and updateUser
     * sends birthday and constellation only when it is non-empty, so a birthday merely loaded in
     * onCreate is not sent again.
     */
    @JvmField
    var xz = ""

    /**
     * Rebuilt on every showBirthDialog call; kept in a field so the confirm button can dismiss it.
     */
    private var mBirthDialog: AlertDialog? = null

    var wp_picker_year: WheelPicker ? = null;
    var wp_picker_month: WheelPicker ? = null;
    var wp_picker_day: WheelPicker ? = null;
    /**
     * Backing lists for the three pickers. A picker position is an index into the matching list,
     * so each list must hold exactly what was passed to that picker's setData.
     */
    private var yearDatas: MutableList<Int> = ArrayList() //年
    private var monthDatas: MutableList<Int> = ArrayList() //月
    private var dayDatas: MutableList<Int> = ArrayList() //日

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_info)
        initView()
        initEvent()
        skip?.visibility = View.GONE
        val userInfo = UsersManager.getInstance().getUserInfo(LYCatApplication.context)
        if (userInfo != null) {
            // setText fires the nickname TextWatcher, which filters symbols, shows the delete
            // button and runs isCanNext, so a user with a saved name can submit at once.
            mEt_nick?.setText(userInfo.name)
            sex = userInfo.gender
            showSex()

            if(userInfo.Constellation==null||userInfo.Constellation.isEmpty()){
                tv_xz?.text=this.getString(R.string.xz)
                tv_xz?.setTextColor(Color.parseColor("#66000000"))
            }else{
                tv_xz?.text=userInfo.Constellation
                tv_xz?.setTextColor(Color.parseColor("#000000"))
            }
            //mbit
            if(userInfo.mbti!=null&&userInfo.mbti.isNotEmpty()){
                et_mbit?.setText(userInfo.mbti)
            }
            //生日
            if(userInfo.birthday!=null&&userInfo.birthday.isNotEmpty()){
                // The birthday must split on hyphens into exactly three parts. For example, second
                // and third parts "5" and "20" give b_month 5 and b_day 20; any other part count
                // shows the placeholder instead.
                val split: List<String> = userInfo.birthday.split("-")
                if(split!=null&&split.size==3){
                    // An empty part returns from onCreate before the fields are set, leaving
                    // b_year at 0 and the birth text as laid out.
                    if(split[0].isEmpty()){
                        return
                    }
                    if(split[1].isEmpty()){
                        return
                    }
                    if(split[2].isEmpty()){
                        return
                    }
                    b_year=split[0].toInt()
                    b_month=split[1].toInt()
                    b_day=split[2].toInt()
                    tv_birth?.text=userInfo.birthday
                    tv_birth?.setTextColor(Color.parseColor("#000000"))
                }else{
                    tv_birth?.text=this.getString(R.string.select_birth)
                    tv_birth?.setTextColor(Color.parseColor("#66000000"))
                }
            }
        }

    }

    /**
     * Only registers listeners. It must run after initView, because every view field is null until
     * then and the ?. calls would do nothing.
     */
    private fun initEvent() {
       tv_to_mbit?.setOnClickListener { view: View? ->
           if (AntiShakeUtils.isInvalidClick(view)) {
               return@setOnClickListener
           }
           // Posts MbitEvent on the default EventBus and closes this screen without saving the
           // form.
           EventBus.getDefault().post(MbitEvent())
           finish()
       }



        rl_mbit_delete?.setOnClickListener { et_mbit?.setText("") }
        et_mbit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The MBTI clear button is shown only while the field has text. isCanNext runs
                // here too, although it checks only the nickname.
                if (s == null || s.length == 0) {
                    rl_mbit_delete?.visibility = View.GONE
                } else {
                    rl_mbit_delete?.visibility = View.VISIBLE
                }
                isCanNext()
            }
        })
        et_mbit?.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b) {
                rl_mbit_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
            } else {
                rl_mbit_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
            }
        }

        rl_delete?.setOnClickListener { mEt_nick?.setText("") }
        mEt_nick?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(text: Editable?) {
                var text = text.toString()
                Log.d("Jimmy_text", "text:$text")
                // 去掉昵称里的特殊符号
                val symbols = Regex("[[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？~｛｝《》_¥｀《》]]+")
                val filtered = symbols.replace(text, "")
                // Rewrites only when something was removed. setText re-enters this watcher, and
                // the second pass finds nothing to strip, so the recursion stops there;
                // setSelection moves the cursor back to the end.
                if (text != filtered) {
                    mEt_nick!!.setText(filtered)
                    mEt_nick!!.setSelection(filtered.length)
                }
                // Reads the field again rather than using text, because the field may just have
                // been replaced with the filtered value.
                val nick = mEt_nick!!.text.toString()
                if (nick.length == 0) {
                    rl_delete?.visibility = View.GONE
                } else {
                    rl_delete?.visibility = View.VISIBLE
                }
                isCanNext()
            }
        })
        mEt_nick?.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b) {
                rl_nick_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
            } else {
                rl_nick_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
            }
        }
        // The gender rows only set the code and repaint; nothing is saved until updateUser.
        ll_male?.setOnClickListener(View.OnClickListener {
            sex=1
            showSex()
        })
        ll_female?.setOnClickListener(View.OnClickListener {
            sex=2
            showSex()
        })
        ll_select_birth?.setOnClickListener { view ->
            if (AntiShakeUtils.isInvalidClick(view)) {
                return@setOnClickListener
            }
            showBirthDialog()
        }
        tv_next?.setOnClickListener { view ->
            if (AntiShakeUtils.isInvalidClick(view)) {
                return@setOnClickListener
            }
            updateUser()

        }
        iv_close?.setOnClickListener { view ->
            if (AntiShakeUtils.isInvalidClick(view)) {
                return@setOnClickListener
            }
            finish()
        }
    }

    /**
     * next is enabled exactly when the nickname is non-empty; gender, birthday and MBTI are
     * optional.
     */
    private fun isCanNext() {
        val nick = mEt_nick?.text.toString()
        if (nick.length != 0) {
            tv_next?.background=resources.getDrawable(R.drawable.login_able_bg)
            tv_next?.isEnabled=true
        } else {
            tv_next?.background=resources.getDrawable(R.drawable.login_enable_bg)
            tv_next?.isEnabled=false
        }
    }
    /**
     * Binds views from activity_update_info and sets the starting state: both delete buttons are
     * hidden, and next stays disabled until isCanNext enables it.
     */
    private fun initView() {
        tv_to_mbit=findViewById(R.id.tv_to_mbit);
        rl_nick_bg = findViewById(R.id.rl_nick_bg)
        mEt_nick = findViewById(R.id.et_nick)
        rl_delete = findViewById(R.id.rl_delete)
        rl_delete?.visibility = View.GONE

        rl_mbit_bg = findViewById(R.id.rl_mbit_bg)
        et_mbit = findViewById(R.id.et_mbit)
        rl_mbit_delete = findViewById(R.id.rl_mbit_delete)
        rl_mbit_delete?.visibility = View.GONE

        ll_male = findViewById(R.id.ll_male)
        ll_female = findViewById(R.id.ll_female)
        skip = findViewById(R.id.skip)
        skip?.getPaint()?.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ll_select_birth = findViewById(R.id.ll_select_birth)
        tv_birth = findViewById(R.id.tv_birth)
        tv_xz = findViewById(R.id.tv_xz)
        rl_birth_bg = findViewById(R.id.rl_birth_bg)
        tv_next = findViewById(R.id.tv_next)
        tv_next?.isEnabled=false
        iv_close = findViewById(R.id.iv_close)

    }

    /**
     * Builds a fresh picker dialog each time. It highlights the birthday row while the dialog is
     * open and restores the plain background when the dialog is dismissed by any means.
     */
    private fun showBirthDialog() {
        rl_birth_bg?.background = resources.getDrawable(R.drawable.sex_selected)
        val context: Context = this
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_borth, null)
        wp_picker_year = view.findViewById(R.id.wp_picker_year)
        wp_picker_month = view.findViewById(R.id.wp_picker_month)
        wp_picker_day = view.findViewById(R.id.wp_picker_day)
        val tv_confirm = view.findViewById<TextView>(R.id.tv_confirm)
        // The lists are cleared and refilled so that reopening the dialog does not append a second
        // copy of the years and months.
        yearDatas.clear()
        monthDatas.clear()
        dayDatas.clear()
        val calendar = Calendar.getInstance()
        val nowyear = calendar[Calendar.YEAR]
        // Years run from a hundred years ago through the current year, which gives 101 entries
        // with the oldest first, so the current year sits in the last position.
        for (i in nowyear - 100..nowyear) {
            yearDatas.add(i)
        }
        wp_picker_year?.setData(yearDatas)
        for (i in 1..12) {
            monthDatas.add(i)
        }
        wp_picker_month?.setData(monthDatas)
        // Changing year or month rebuilds the day list. For example, if getDaysByYearMonth returns
        // 30, day 31 disappears from the day wheel.
        wp_picker_year?.setOnItemSelectedListener { picker, data, position -> showDay() }
        wp_picker_month?.setOnItemSelectedListener { picker, data, position -> showDay() }
        // With no saved birthday, the wheels open on today: the last year entry, Calendar.MONTH
        // (already 0-based, so it is the position as is) and the day of month minus one. showDay
        // must run after year and month are positioned and before the day is, because the day list
        // depends on both.
        if (b_year == 0) {
            val lastyear = yearDatas[yearDatas.size - 1]
            wp_picker_year?.selectedItemPosition = yearDatas.indexOf(lastyear)
            val month = calendar[Calendar.MONTH]
            wp_picker_month?.selectedItemPosition = month
            val day = calendar[Calendar.DAY_OF_MONTH]
            showDay()
            wp_picker_day?.selectedItemPosition = day - 1
        } else {
            // A saved birthday maps back to positions: the year by its index in yearDatas, and
            // month and day by subtracting one, so month 5 and day 20 give positions 4 and 19.
            wp_picker_year?.selectedItemPosition = yearDatas.indexOf(b_year)
            wp_picker_month?.selectedItemPosition = b_month - 1
            showDay()
            wp_picker_day?.selectedItemPosition = b_day - 1
        }
        // Reads the values the wheels show at confirm time and formats the birthday without zero
        // padding, so month 5 and day 7 appear as year-5-7.
        tv_confirm.setOnClickListener { v: View? ->
            b_year = yearDatas[wp_picker_year!!.currentItemPosition]
            b_month = monthDatas[wp_picker_month!!.currentItemPosition]
            b_day = dayDatas[wp_picker_day!!.currentItemPosition]
            Log.d("Jimmy_log", "b_year:$b_year")
            Log.d("Jimmy_log", "b_month:$b_month")
            Log.d("Jimmy_log", "b_day:$b_day")

            tv_birth?.text=""+b_year+"-"+b_month+"-"+b_day
            tv_birth?.setTextColor(Color.parseColor("#000000"))
            // The constellation is derived from month and day only. It is stored in xz, which
            // marks the birthday as chosen for updateUser.
            xz = ConstellationHepler.getInstance().date2Constellation(b_month, b_day)
            tv_xz?.text=xz
            tv_xz?.setTextColor(Color.parseColor("#000000"))

            if (mBirthDialog != null && mBirthDialog!!.isShowing) {
                mBirthDialog?.dismiss()
            }
            isCanNext()
        }
        // Uses the MyUsualDialog style; the inflated view is set on the window after show().
        mBirthDialog = AlertDialog.Builder(context, R.style.MyUsualDialog).create()
        if (!mBirthDialog!!.isShowing) {
            mBirthDialog!!.show()
        }
        mBirthDialog?.setOnDismissListener {
            rl_birth_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
        }
        // These window settings make the dialog a full-width sheet pinned to the bottom, with a
        // transparent background so that only the inflated layout shows.
        val window = mBirthDialog!!.window!!
        val layoutParams = window.attributes
        window.setGravity(Gravity.BOTTOM)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        window.setContentView(view)
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Reads the current year and month positions, asks Dateutils for that month's day count and
     * replaces dayDatas with 1 through that count. A new list is assigned, so the day picker and
     * the confirm button both read the list built by the latest call.
     */
    private fun showDay() {
        val monthPos = wp_picker_month!!.currentItemPosition
        val yearPos = wp_picker_year!!.currentItemPosition
        val month = monthDatas[monthPos]
        val year = yearDatas[yearPos]
        val daysByYearMonth = Dateutils.getDaysByYearMonth(year, month)
        Log.d("qfasdsadsadasd", "daysByYearMonth:$daysByYearMonth")
        dayDatas = ArrayList()
        for (i in 1..daysByYearMonth) {
            dayDatas.add(i)
        }
        wp_picker_day!!.setData(dayDatas)
    }
    /**
     * Paints the selected gender's row with its highlight drawable and the other row with the
     * unfocused background; a code other than 1 or 2 clears both.
     */
    fun showSex() {
        if(sex==1){
            ll_male?.background=resources.getDrawable(R.drawable.sex_boy_selected)
            ll_female?.background=resources.getDrawable(R.drawable.edit_no_focus_bg)
        }else if(sex==2){
            ll_female?.background=resources.getDrawable(R.drawable.sex_selected)
            ll_male?.background=resources.getDrawable(R.drawable.edit_no_focus_bg)
        }else{
            ll_male?.background=resources.getDrawable(R.drawable.edit_no_focus_bg)
            ll_female?.background=resources.getDrawable(R.drawable.edit_no_focus_bg)
        }
    }

    /**
     * Shows a progress indicator, builds a UserInfoBeen from the form and sends it as a JSON
     * string with the stored token through the updateUser request of HttpManager; both callbacks
     * dismiss the progress indicator.
     */
    private fun updateUser() {
        val context: Context = this
        ProgrssUtil.show(context)
        val nick = mEt_nick?.text.toString()
        val mbti = et_mbit?.text.toString()
        val userInfoBeen = UserInfoBeen()
        userInfoBeen.name = nick
        val useId = SpUtil.getUseId(LYCatApplication.context)
        userInfoBeen.user = useId
        userInfoBeen.sex = sex
        // An empty MBTI is not assigned to the bean.
        if (mbti.isNotEmpty()) {
            userInfoBeen.mbti=mbti;
        }
        // Birthday and constellation are sent together, and only after the dialog has been
        // confirmed while this screen is open, since that is the only place xz is set.
        if (xz.isNotEmpty()){
            userInfoBeen.constellation=xz;
            userInfoBeen.birthday=(b_year.toString()+"-"+b_month+"-"+b_day)
        }

        val gson = Gson()
        val json = gson.toJson(userInfoBeen)
        Log.d("hzy", "requestBody:$json")
        val stringCall = HttpManager.init(context).apiRequest.updateUser(SpUtil.getToken(LYCatApplication.context), json)
        stringCall.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                ProgrssUtil.dismass()
                val body = response.body()
                Log.d("hzy", "body:$body")
                // An empty body does nothing further, and the screen stays open.
                if (!TextUtils.isEmpty(body)) {
                    val jsonObject: JSONObject
                    try {
                        jsonObject = JSONObject(body)
                        val code = jsonObject.optInt("code")
                        // On code 200, the values that were sent are copied onto the cached user
                        // info, which is then written back through SpUtil as JSON; fields that
                        // were not sent keep their cached values.
                        if (code == 200) {
                            //存入sp里面
                            val userInfo = UsersManager.getInstance().getUserInfo(
                                LYCatApplication.context
                            )
                            userInfo.name = nick
                            userInfo.gender=sex
                            if (xz.isNotEmpty()) {
                                userInfo.Constellation=xz
                                userInfo.birthday=(""+b_year+"-"+b_month+"-"+b_day)
                            }
                            if (mbti.isNotEmpty()) {
                                userInfo.mbti=mbti;
                            }
                            val gson = Gson()
                            val newjson = gson.toJson(userInfo)
                            SpUtil.putUserInfo(LYCatApplication.context, newjson)
                            finish()
                        } else {
                            ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
                            // Besides the handling in parseError, code 100008 opens
                            // OneLoginActivity and calls exitLoginActivity on the activity stack.
                            if (code == 100008) {
                                startActivity(
                                    Intent(
                                        this@UpdateInfoMainActivity,
                                        OneLoginActivity::class.java
                                    )
                                )
                                ActiivtyStack.getScreenManager().exitLoginActivity()
                            }
                        }
                    } catch (e: JSONException) {
                        // A body that is not valid JSON only has its exception printed, and the
                        // screen stays open.
                        e.printStackTrace()
                    }
                }
            }

            // On a network failure, only the progress indicator is hidden; the form keeps what was
            // entered, so the user can tap next again.
            override fun onFailure(call: Call<String?>, t: Throwable) {
                ProgrssUtil.dismass()
            }
        })
    }
    override fun needChangeStatusColor(): Boolean {
        return true
    }
}
