/*
 * Collects a nickname, an optional sex and an optional birth date, then posts them as JSON to
 * update the user's profile. onCreate runs initView to bind views and then initEvent to attach
 * listeners. Each nickname edit is filtered and calls isCanNext, which enables the next button
 * only while the nickname is non-empty. The birth dialog fills year, month and day wheel pickers,
 * and showDay rebuilds the day list whenever year or month changes. Skip and next both serialize a
 * UserInfoBeen with Gson and hand it to updateUserInfo, which on success stores the returned id
 * and token and opens MainActivity.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.talneren.lycat.R
import com.talneren.lycat.ui.WheelPicker.WheelPicker
import com.talneren.lycat.ui.been.UserInfoBeen
import com.talneren.silent.ui.base.BaseActivity
import com.google.gson.Gson

import java.util.ArrayList
import java.util.Calendar

import net.HttpManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import util.ActiivtyStack
import util.AntiShakeUtils
import util.ConstellationHepler
import util.Dateutils
import util.ResponseErrorsUtilS
import util.SpUtil
import util.ToastUtil

class PersonInfoMainActivity : BaseActivity() {
    /**
     * 0 means no sex chosen, 1 male, 2 female; showSex paints the choice and the next button
     * leaves sex out of the request while it is 0.
     */
    private var sex = 0
    private var rl_nick_bg: RelativeLayout? = null
    private var mEt_nick: EditText? = null
    private var rl_delete: RelativeLayout? = null
    private var ll_male: LinearLayout? = null
    private var ll_female: LinearLayout? = null
    private var skip: TextView? = null
    private var ll_select_birth: LinearLayout? = null
    private var tv_birth: TextView? = null
    private var tv_xz: TextView? = null
    private var rl_birth_bg: RelativeLayout? = null
    private var tv_next: TextView? = null
    private var mBirthDialog: AlertDialog? = null
    var wp_picker_year: WheelPicker? = null
    var wp_picker_month: WheelPicker? = null
    var wp_picker_day: WheelPicker? = null
    /**
     * These stay 0 until the birth dialog is confirmed; showBirthDialog checks b_year == 0 to
     * preselect today instead of the last confirmed date.
     */
    private var b_year = 0
    private var b_month = 0
    private var b_day = 0
    /**
     * These lists back the three pickers, so a picker's currentItemPosition is an index into the
     * matching list.
     */
    private var yearDatas: MutableList<Int> = ArrayList()
    private var monthDatas: MutableList<Int> = ArrayList()
    private var dayDatas: MutableList<Int> = ArrayList()
    /**
     * Constellation of the confirmed month and day; while empty, no birth date has been confirmed
     * and the next button sends neither constellation nor birthday.
     */
    private var xz = "";
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_info_main)
        initView()
        initEvent()
    }

    /**
     * Must run after initView, because it attaches listeners to the view fields that initView
     * fills; a field that is still null simply gets no listener.
     */
    private fun initEvent() {
        if (rl_delete != null) {
            rl_delete!!.setOnClickListener { mEt_nick?.setText("") }
        }
        if (mEt_nick != null) {
            mEt_nick!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    val text = s.toString()
                    Log.d("Robin_text", "text:$text")
                    // Every run of characters matched by this pattern is removed. Calling setText
                    // inside afterTextChanged fires this watcher again, but the second pass finds
                    // nothing left to strip, so text equals filtered and the recursion stops.
                    val symbols = "[[`~!@#\$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？~｛｝《》_¥｀《》]]+"
                    val filtered = text.replace(symbols.toRegex(), "")
                    if (text != filtered) {
                        mEt_nick!!.setText(filtered)
                        // setText puts the cursor at the start, so it is moved back to the end of
                        // the filtered text.
                        mEt_nick!!.setSelection(filtered.length)
                    }
                    // The text is read again after the possible reset, so the clear button and the
                    // next button follow the filtered value; typing "a" and then a stripped symbol
                    // leaves "a" and keeps the clear button visible.
                    val s_nick = mEt_nick!!.text.toString()
                    if (s_nick.isEmpty()) {
                        rl_delete?.visibility = View.GONE
                    } else {
                        rl_delete?.visibility = View.VISIBLE
                    }
                    isCanNext()
                }
            })
        }
        // Only the background of the surrounding layout changes, to mark the nickname box as
        // focused or not.
        mEt_nick?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                rl_nick_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
            } else {
                rl_nick_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
            }
        }
        ll_male?.setOnClickListener(View.OnClickListener {
            sex = 1
            showSex()
        })
        ll_female?.setOnClickListener(View.OnClickListener {
            sex = 2
            showSex()
        })
        // Skipping sends only the user id and status 1, with no name, sex or birth data.
        skip?.setOnClickListener(View.OnClickListener { v ->
            if (AntiShakeUtils.isInvalidClick(v)) {
                return@OnClickListener
            }
            val userInfoBeen = UserInfoBeen()
            userInfoBeen.user = SpUtil.getUseId(LYCatApplication.getContext())
            userInfoBeen.status = 1
            val json = Gson().toJson(userInfoBeen)
            updateUserInfo(json)
        })
        ll_select_birth?.setOnClickListener(View.OnClickListener { v ->
            if (AntiShakeUtils.isInvalidClick(v)) {
                return@OnClickListener
            }
            showBirthDialog()
        })
        tv_next?.setOnClickListener(View.OnClickListener { v ->
            if (AntiShakeUtils.isInvalidClick(v)) {
                return@OnClickListener
            }
            // Sex is added only when one was chosen, and birthday plus constellation only after a
            // confirmed date. The birthday is not zero-padded, so March 7 of year Y is sent as
            // "Y-3-7".
            val name = mEt_nick?.text.toString()
            val userInfoBeen = UserInfoBeen()
            userInfoBeen.name = name
            userInfoBeen.user = SpUtil.getUseId(LYCatApplication.getContext())
            if (sex != 0) {
                userInfoBeen.sex = sex
            }
            if (xz.isNotEmpty()) {
                userInfoBeen.constellation = xz
                userInfoBeen.birthday = "$b_year-$b_month-$b_day"
            }
            userInfoBeen.status = 1
            val json = Gson().toJson(userInfoBeen)
            updateUserInfo(json)
        })
    }

    /**
     * The request is queued with Retrofit's enqueue, so this returns at once and the outcome
     * arrives in onResponse or onFailure.
     */
    private fun updateUserInfo(json: String) {
        Log.d("mlp", "requestBody:$json")
        val call1 = HttpManager.init(this).apiRequest.updateUserInfo(json)
        call1.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // A null or empty body is ignored without any message, and a body that is not
                // valid JSON is only printed.
                val body = response.body()
                Log.d("mlp", "body:$body")
                if (!TextUtils.isEmpty(body)) {
                    try {
                        val jsonObject = JSONObject(body)
                        val code = jsonObject.optInt("code")
                        // Only code 200 stores the returned user id and token, closes the login
                        // screen and opens MainActivity. Other codes go to ResponseErrorsUtilS,
                        // and a network failure is told in a toast.
                        if (code == 200) {
                            val data = jsonObject.optJSONObject("data")
                            val user = data.optString("user")
                            SpUtil.putUseId(LYCatApplication.getContext(), user)
                            val token = data.optString("token")
                            SpUtil.putToken(LYCatApplication.getContext(), token)
                            val intent = Intent(this@PersonInfoMainActivity, MainActivity::class.java)
                            // The login screen is closed through the activity stack and this one
                            // is finished too, so going back from MainActivity returns to neither.
                            ActiivtyStack.getScreenManager().finishLoginActivity()
                            startActivity(intent)
                            finish()
                        } else {
                            ResponseErrorsUtilS.parseError(LYCatApplication.getContext(), body)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                ToastUtil.showCenterToast(LYCatApplication.getContext(), getString(R.string.net_erro))
            }
        })
    }

    /**
     * Only the nickname gates the next button, because sex and birth date are optional. It is
     * called after every text change and after a birth date is confirmed.
     */
    private fun isCanNext() {
        val s_nick = mEt_nick?.text.toString()
        if (s_nick.isNotEmpty()) {
            if (tv_next != null) {
                tv_next!!.background = resources.getDrawable(R.drawable.login_able_bg)
            }
            if (tv_next != null) {
                tv_next!!.isEnabled = true
            }
        } else {
            if (tv_next != null) {
                tv_next!!.background = resources.getDrawable(R.drawable.login_enable_bg)
            }
            if (tv_next != null) {
                tv_next!!.isEnabled = false
            }
        }
    }

    override fun needChangeStatusColor(): Boolean {
        return true
    }

    private fun initView() {
        rl_nick_bg = findViewById(R.id.rl_nick_bg)
        mEt_nick = findViewById(R.id.et_nick)
        rl_delete = findViewById(R.id.rl_delete)
        // The clear button stays hidden and the next button disabled until the first nickname text
        // arrives through the watcher.
        rl_delete?.visibility = View.GONE
        ll_male = findViewById(R.id.ll_male)
        ll_female = findViewById(R.id.ll_female)
        skip = findViewById(R.id.skip)
        // Assigning flags replaces all paint flags with the underline flag alone.
        skip?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        ll_select_birth = findViewById(R.id.ll_select_birth)
        tv_birth = findViewById(R.id.tv_birth)
        tv_xz = findViewById(R.id.tv_xz)
        rl_birth_bg = findViewById(R.id.rl_birth_bg)
        tv_next = findViewById(R.id.tv_next)
        tv_next?.isEnabled = false
    }

    /**
     * A new picker view is inflated on every call, and the data lists are cleared so repeated
     * openings do not append duplicate years or months.
     */
    private fun showBirthDialog() {
        rl_birth_bg?.background = resources.getDrawable(R.drawable.sex_selected)
        val context: Context = this
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_borth, null)
        wp_picker_year = view.findViewById(R.id.wp_picker_year)
        wp_picker_month = view.findViewById(R.id.wp_picker_month)
        wp_picker_day = view.findViewById(R.id.wp_picker_day)
        val tv_confirm = view.findViewById<TextView>(R.id.tv_confirm)

        //年月日的数据获取
        yearDatas.clear()
        monthDatas.clear()
        dayDatas.clear()
        val calendar = Calendar.getInstance()
        val monthEnd = 12
        // yearEnd is exclusive, so if the current year is Y the list runs from Y-100 to Y, which
        // is 101 entries with the current year last.
        val yearEnd = calendar[Calendar.YEAR] + 1
        val yearStart = calendar[Calendar.YEAR] - 100
        for (i in yearStart until yearEnd) {
            yearDatas.add(i)
        }
        wp_picker_year?.setData(yearDatas)
        for (i in 1..monthEnd) {
            monthDatas.add(i)
        }
        wp_picker_month?.setData(monthDatas)

        // Changing year or month rebuilds the day list, so the number of days follows the selected
        // month.
        wp_picker_year?.setOnItemSelectedListener { picker, data, position -> showDay() }
        wp_picker_month?.setOnItemSelectedListener { picker, data, position -> showDay() }

        // With no confirmed date, the last year entry (the current year) is chosen. Calendar.MONTH
        // is zero-based, which matches the zero-based picker position, and day - 1 turns the day
        // of the month into a position. showDay must run before the day is selected, because the
        // day list depends on the chosen year and month.
        if (b_year == 0) {
            if (wp_picker_year != null) {
                wp_picker_year!!.setSelectedItemPosition(yearDatas.size - 1)
            }
            // 月份，0~11
            val month = calendar[Calendar.MONTH]
            wp_picker_month?.setSelectedItemPosition(month)
            // 获取日
            val day = calendar[Calendar.DATE]
            showDay()
            wp_picker_day?.setSelectedItemPosition(day - 1)
        } else {
            // Otherwise the last confirmed date is restored, again converting month and day to
            // zero-based positions.
            val year_pos = yearDatas.indexOf(b_year)
            wp_picker_year?.setSelectedItemPosition(year_pos)
            wp_picker_month?.setSelectedItemPosition(b_month - 1)
            showDay()
            wp_picker_day?.setSelectedItemPosition(b_day - 1)
        }
        tv_confirm.setOnClickListener {
            // Each position is mapped back to its value through the list that feeds that picker.
            b_year = yearDatas[wp_picker_year!!.currentItemPosition]
            b_month = monthDatas[wp_picker_month!!.currentItemPosition]
            b_day = dayDatas[wp_picker_day!!.currentItemPosition]
            Log.d("Robin_log", "b_year:$b_year")
            Log.d("Robin_log", "b_month:$b_month")
            Log.d("Robin_log", "b_day:$b_day")
            tv_birth?.text = "$b_year-$b_month-$b_day"
            tv_birth?.setTextColor(Color.parseColor("#000000"))
            // The constellation depends only on month and day, so the year plays no part.
            xz = ConstellationHepler.getInstance().date2Constellation(b_month, b_day)
            tv_xz?.text = xz
            tv_xz?.setTextColor(Color.parseColor("#000000"))
            if (mBirthDialog != null && mBirthDialog!!.isShowing) {
                mBirthDialog!!.dismiss()
            }
            isCanNext()
        }
        // The dialog is shown before its window is configured. setContentView on the window then
        // replaces the dialog's own content with the picker view.
        val dialog = AlertDialog.Builder(context, R.style.MyUsualDialog).create()
        mBirthDialog = dialog
        if (!mBirthDialog!!.isShowing) {
            mBirthDialog!!.show()
        }
        // Dismissing the dialog, by confirming or otherwise, resets the birth row background that
        // was highlighted when the dialog opened.
        mBirthDialog?.setOnDismissListener { rl_birth_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg) }
        val window = dialog.window
        val lp = window!!.attributes
        // Anchors the dialog at the bottom of the screen, full width and only as tall as its
        // content.
        window.setGravity(Gravity.BOTTOM)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        window.setContentView(view)
        // 去掉dialog四个脚的默认白色背景
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Needs both the year and month pickers already filled, since it reads their current
     * positions. A days value of 30 gives positions 0 to 29 holding 1 to 30. dayDatas is replaced
     * with a new list, so the confirm handler reads the same list the day picker now shows.
     */
    private fun showDay() {
        val monthPos = wp_picker_month!!.currentItemPosition
        val yearPos = wp_picker_year!!.currentItemPosition
        val currentMonth = monthDatas[monthPos]
        val currentYear = yearDatas[yearPos]
        val days = Dateutils.getDaysByYearMonth(currentYear, currentMonth)
        Log.d("qfasdsadsadasd", "daysByYearMonth:$days")
        dayDatas = ArrayList()
        for (i in 1..days) {
            dayDatas.add(i)
        }
        wp_picker_day!!.setData(dayDatas)
    }

    /**
     * Highlights the chosen sex and resets the other option; any value other than 1 or 2 resets
     * both.
     */
    fun showSex() {
        if (sex == 1) {
            ll_male?.background = resources.getDrawable(R.drawable.sex_boy_selected)
            ll_female?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
        } else if (sex == 2) {
            ll_male?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
            ll_female?.background = resources.getDrawable(R.drawable.sex_selected)
        } else {
            ll_male?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
            ll_female?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
        }
    }
}
