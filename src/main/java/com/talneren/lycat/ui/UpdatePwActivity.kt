/*
 * Verifies the user's phone number before a password change. On creation it loads an image
 * captcha. Once the phone number and captcha pass their checks it requests an SMS code, then
 * checks that code with the server and opens SettingPw2Activity with the phone number. Each of the
 * three input fields has a focus listener and a text listener that set its frame drawable and its
 * error hint, and every text change calls isCanNext to switch the next button on or off. getCaptch
 * fills captcha_length and captcha_id, and the captcha checks and getCode depend on both values.
 */
package com.talneren.lycat.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.talneren.lycat.R
import com.talneren.lycat.ui.been.CaptchaBeen
import com.talneren.silent.ui.base.BaseActivity
import com.google.gson.Gson
import net.HttpManager
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import util.AntiShakeUtils
import util.BitmapUtis
import util.CountDownTimerUtil
import util.PhoneUtils
import util.ResponseErrorsUtilS
import util.ToastUtil
import util.UsersManager

class UpdatePwActivity : BaseActivity() {
    private var tv_send_code: TextView? = null
    private var rl_phone_bg: RelativeLayout? = null
    private var rl_delete: RelativeLayout? = null
    private var ll_code_bg: LinearLayout? = null
    private var rl_code_delete: RelativeLayout? = null
    private var tv_next: TextView? = null
    private var tv_phone_r_option: TextView? = null
    private var tv_code_r_option: TextView? = null
    private var iv_close: ImageView? = null


    private var mEt_phone: EditText? = null
    private var mEt_code: EditText? = null
    /**
     * Assigned only after the server accepts an SMS request and stays null until then, so the
     * cancel in onDestroy does nothing if no code was ever sent.
     */
    private var mDownTimerUtil: CountDownTimerUtil? = null

    private var rl_pic_code: RelativeLayout? = null
    private var et_pic_code: EditText? = null
    private var rl_pic_code_delete: RelativeLayout? = null
    private var tv_pic_code_r_option: TextView? = null
    private var iv_pic_code: ImageView? = null
    /**
     * Expected captcha length from the last successful captcha response. It is 0 until that
     * response arrives, and isCanNext treats 0 as "not loaded", so the next button stays off.
     */
    private var captcha_length = 0
    /**
     * Server id of the captcha image now shown. getCode sends it with the typed text so the two
     * can be matched, and every refresh replaces it.
     */
    private var captcha_id = ""

    override fun needChangeStatusColor(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: initView looks up the views that initEvent attaches listeners to, and
        // the captcha request comes last.
        setContentView(R.layout.activity_update_pw)
        initView()
        initEvent()
        getCaptch()

    }

    private fun initEvent() {

        // When the captcha field loses focus, an empty value or a length other than captcha_length
        // shows the hint and the red frame. For example, with captcha_length 4, "ab1" fails and
        // "ab1c" passes. Only the length is checked here; getCode sends the text to the server.
        et_pic_code?.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    rl_pic_code?.background = resources.getDrawable(R.drawable.edit_focus_bg)
                } else {
                    rl_pic_code?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
                    val pic_code = et_pic_code?.text.toString()
                    if (TextUtils.isEmpty(pic_code)) {
                        tv_pic_code_r_option?.visibility = View.VISIBLE
                        rl_pic_code?.background = resources.getDrawable(R.drawable.edit_error_bg)
                    } else {
                        if (pic_code.length == captcha_length) {
                            tv_pic_code_r_option?.visibility = View.GONE
                        } else {
                            tv_pic_code_r_option?.visibility = View.VISIBLE
                            rl_pic_code?.background = resources.getDrawable(R.drawable.edit_error_bg)
                        }
                    }
                }
            }

        // Clearing the text fires afterTextChanged, which hides this button again and re-runs
        // isCanNext.
        rl_pic_code_delete?.setOnClickListener { v -> et_pic_code?.setText("") }
        et_pic_code?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Resetting to the focus frame on each edit drops any red error frame left from an
            // earlier failed check while the user is typing.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    rl_pic_code_delete?.visibility = View.GONE
                } else {
                    rl_pic_code_delete?.visibility = View.VISIBLE
                }
                rl_pic_code?.background = resources.getDrawable(R.drawable.edit_focus_bg)
                val pic_code = et_pic_code?.text.toString()
                // This only hides the hint, at the server's captcha_length; showing it again is
                // left to focus loss and the send-code click.
                if (!TextUtils.isEmpty(pic_code) && pic_code.length == captcha_length) {
                    tv_pic_code_r_option?.visibility = View.GONE
                }

                isCanNext()
            }
        })


        rl_delete?.setOnClickListener { v -> mEt_phone?.setText("") }

        // On focus loss the phone field counts as valid only if PhoneUtils.isMobile accepts it;
        // otherwise the hint and red frame appear.
        mEt_phone?.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
                } else {
                    rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
                    val phone = mEt_phone?.text.toString()
                    if (PhoneUtils.isMobile(phone)) {
                        tv_phone_r_option?.visibility = View.GONE
                    } else {
                        tv_phone_r_option?.visibility = View.VISIBLE
                        rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_error_bg)
                    }
                }
            }
        mEt_phone?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    rl_delete?.visibility = View.GONE
                } else {
                    rl_delete?.visibility = View.VISIBLE
                }
                rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
                val phone = mEt_phone?.text.toString()
                // The error hint is raised only once 11 characters are present, so a partial
                // number such as "1380013" is not flagged mid-typing. Any number isMobile accepts
                // hides the hint at once.
                if (phone.length == 11) {
                    if (!PhoneUtils.isMobile(phone)) {
                        tv_phone_r_option?.visibility = View.VISIBLE
                    }
                }
                if (PhoneUtils.isMobile(phone)) {
                    tv_phone_r_option?.visibility = View.GONE
                }
                isCanNext()
            }
        })


        // On focus loss the SMS code must be exactly 6 characters. A 5-digit entry, or an empty
        // field, shows the hint and the red frame.
        mEt_code?.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    ll_code_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
                } else {
                    ll_code_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
                    val code = mEt_code?.text.toString()
                    if (TextUtils.isEmpty(code)) {
                        tv_code_r_option?.visibility = View.VISIBLE
                        ll_code_bg?.background = resources.getDrawable(R.drawable.edit_error_bg)
                    } else {
                        if (code.length == 6) {
                            tv_code_r_option?.visibility = View.GONE
                        } else {
                            tv_code_r_option?.visibility = View.VISIBLE
                            ll_code_bg?.background = resources.getDrawable(R.drawable.edit_error_bg)
                        }
                    }
                }
            }
        mEt_code?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    rl_code_delete?.visibility = View.GONE
                } else {
                    rl_code_delete?.visibility = View.VISIBLE
                }
                ll_code_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
                val code = mEt_code?.text.toString()
                // Like the captcha field, this only hides the hint; showing it is left to focus
                // loss.
                if (!TextUtils.isEmpty(code) && code.length == 6) {
                    tv_code_r_option?.visibility = View.GONE
                }
                isCanNext()
            }
        })

        rl_code_delete?.setOnClickListener { v ->
            mEt_code?.setText("")
        }

        // Both checks run even when the first fails, so one tap can mark the phone and captcha
        // fields at the same time. The SMS request goes out only when both pass.
        tv_send_code?.setOnClickListener { v ->
            val phone = mEt_phone?.text.toString()
            val pic_code = et_pic_code?.text.toString()

            //验证手机号是否合法
            val isPhone = PhoneUtils.isMobile(phone)
            if (!isPhone) {
                tv_phone_r_option?.visibility = View.VISIBLE
                rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_error_bg)
            }
            //验证图形验证码是否合法
            var isCaptch = false
            if (!TextUtils.isEmpty(pic_code) && pic_code.length == captcha_length) {
                isCaptch = true
            } else {
                tv_pic_code_r_option?.visibility = View.VISIBLE
                rl_pic_code?.background = resources.getDrawable(R.drawable.edit_error_bg)
            }
            if (isPhone && isCaptch) {
                getCode(phone, pic_code)
            }
        }

        // Tapping the image fetches a new captcha, which replaces captcha_id and captcha_length;
        // any text already typed stays in the field.
        iv_pic_code?.setOnClickListener { v -> getCaptch() }

        // The 6-character code and the captcha are not rechecked here, because isCanNext enables
        // this button only when they pass. This handler adds the repeat-tap guard and the account
        // match.
        tv_next?.setOnClickListener { v ->
            if (AntiShakeUtils.isInvalidClick(v)) {
                return@setOnClickListener
            }

            val phone = mEt_phone?.text.toString()
            val code = mEt_code?.text.toString()

            if (!PhoneUtils.isMobile(phone)) {
                ToastUtil.showCenterToast(LYCatApplication.context,getString(R.string.check_phone))
                return@setOnClickListener
            }

            // The typed number must equal the logged-in user's stored mobile exactly, with no
            // trimming, so only the current account's own number is accepted.
            if (phone != UsersManager.getInstance().getUserInfo(
                    LYCatApplication.context
                ).mobile
            ) {
                ToastUtil.showCenterToast(LYCatApplication.context,getString(R.string.no_me))
                return@setOnClickListener
            }

            checkCode(phone,code)
        }
        iv_close?.setOnClickListener { v ->
            finish()
        }
    }

    /**
     * Sends the phone and SMS code to the server. The result counts as valid only when the
     * top-level "code" is 200 and the nested data object's "data" boolean is true.
     */
    private fun checkCode(
        phone: String,
        code: String
    ) {
        val call = HttpManager.init(this).apiRequest.checkCode(phone, code)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("hzy", "body:" + body)
                if (!TextUtils.isEmpty(body)) {
                    try {
                        val json = JSONObject(body)
                        val code = json.optInt("code")
                        if (code == 200) {
                            val data = json.optJSONObject("data")
                            val isValid = data.optBoolean("data")
                            if (isValid){
                                // The phone number travels as the "phone" extra. finish removes
                                // this screen, so Back from the next screen does not return here.
                                val intent = Intent(this@UpdatePwActivity,
                                    SettingPw2Activity::class.java)
                                intent.putExtra("phone",phone)
                                startActivity(intent)
                                finish()
                            }else{
                                // A 200 response whose "data" flag is false means the server
                                // rejected the code.
                                ToastUtil.showCenterToast(LYCatApplication.context,getString(R.string.code_error))
                            }
                        } else {
                            // Any code other than 200 hands the raw body to
                            // ResponseErrorsUtilS.parseError. An empty body or unparseable JSON
                            // shows nothing beyond the logged stack trace.
                            ResponseErrorsUtilS.parseError(LYCatApplication.context,body)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // onFailure covers transport errors only; HTTP error statuses arrive in onResponse
                // with a null body and are skipped by the empty check.
                ToastUtil.showCenterToast(LYCatApplication.context, getString(R.string.net_erro))
            }
        })
    }

    /**
     * Recomputes the next button's state from all three fields on every edit. For example, a valid
     * phone, code "123456" and captcha "ab1c" with captcha_length 4 enable it. The same input
     * before the captcha has loaded (captcha_length 0) leaves it disabled.
     */
    private fun isCanNext() {

        val phone = mEt_phone?.text.toString()
        val code = mEt_code?.text.toString()
        val pic_code = et_pic_code?.text.toString()

        //验证手机号是否合法
        val isPhone = PhoneUtils.isMobile(phone)
        var isCode = false
        var isCaptch = false
        // The code only counts when the phone is valid, so a correct code next to a bad number
        // still leaves isCode false.
        if (!TextUtils.isEmpty(phone) && isPhone) {
            if (!TextUtils.isEmpty(code) && code.length == 6) {
                isCode = true
            }
        }
        if (!TextUtils.isEmpty(pic_code) && captcha_length != 0 && pic_code.length == captcha_length) {
            isCaptch = true
        }
        if (isPhone && isCode && isCaptch) {
            // The button's background and its enabled state are always set together, so its look
            // matches whether taps go through.
            tv_next?.background = resources.getDrawable(R.drawable.login_able_bg)
            tv_next?.isEnabled = true
        } else {
            tv_next?.background = resources.getDrawable(R.drawable.login_enable_bg)
            tv_next?.isEnabled = false
        }
    }

    /**
     * Looks up every view and sets the starting state: delete buttons and hints hidden, next
     * button disabled. initEvent depends on these fields being set.
     */
    private fun initView() {
        rl_phone_bg = findViewById<RelativeLayout>(R.id.rl_phone_bg)
        mEt_phone = findViewById<EditText>(R.id.et_phone)
        rl_delete = findViewById<RelativeLayout>(R.id.rl_delete)
        rl_delete?.visibility = View.GONE
        iv_close = findViewById<ImageView>(R.id.iv_close)

        ll_code_bg = findViewById<LinearLayout>(R.id.ll_code_bg)
        mEt_code = findViewById<EditText>(R.id.et_code)
        rl_code_delete = findViewById<RelativeLayout>(R.id.rl_code_delete)
        rl_code_delete?.visibility = View.GONE
        tv_send_code = findViewById<TextView>(R.id.tv_send_code)

        tv_next = findViewById<TextView>(R.id.tv_next)
        tv_next?.isEnabled = false

        tv_phone_r_option = findViewById<TextView>(R.id.tv_phone_r_option)
        tv_phone_r_option?.visibility = View.GONE
        tv_code_r_option = findViewById<TextView>(R.id.tv_code_r_option)
        tv_code_r_option?.visibility = View.GONE

        rl_pic_code = findViewById<RelativeLayout>(R.id.rl_pic_code)
        et_pic_code = findViewById<EditText>(R.id.et_pic_code)
        rl_pic_code_delete = findViewById<RelativeLayout>(R.id.rl_pic_code_delete)
        rl_pic_code_delete?.visibility = View.GONE
        tv_pic_code_r_option = findViewById<TextView>(R.id.tv_pic_code_r_option)
        tv_pic_code_r_option?.visibility = View.GONE
        iv_pic_code = findViewById<ImageView>(R.id.iv_pic_code)
    }

    /**
     * Asks the server to send an SMS code. The typed captcha and the captcha_id of the image shown
     * are packed into a CaptchaBeen and sent as a Gson JSON string.
     */
    private fun getCode(phone: String, captcha: String) {
        Log.d("hzy", "phone:$phone")
        Log.d("hzy", "captcha:$captcha")
        Log.d("hzy", "captcha_id:$captcha_id")

        val captchaBeen = CaptchaBeen()
        captchaBeen.captcha = captcha
        captchaBeen.captcha_id = captcha_id
        captchaBeen.mobile = phone
        val json = Gson().toJson(captchaBeen)
        val call = HttpManager.init(this).apiRequest.getVerifyCode(json)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("hzy", "body:" + body)
                if (!TextUtils.isEmpty(body)) {
                    try {
                        val json = JSONObject(body)
                        val code = json.optInt("code")
                        if (code == 200) {
                            // The resend countdown starts only after the server accepts the
                            // request, so a failed request does not lock the send button label.
                            startCountDown()
                        } else {
                            // A wrong captcha or other server error comes through here; the
                            // captcha image is not refreshed automatically.
                            ResponseErrorsUtilS.parseError(LYCatApplication.context,body)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                ToastUtil.showCenterToast(LYCatApplication.context, getString(R.string.net_erro))
            }
        })
    }


    private fun startCountDown() {
        // Runs for 60000 ms in 1000 ms steps, so 60 ticks, on tv_send_code. Each successful
        // request creates a new timer in mDownTimerUtil.
        mDownTimerUtil = CountDownTimerUtil(60000, 1000, tv_send_code,getString(R.string.get_code))
        mDownTimerUtil?.start()
    }


    /**
     * Fetches a new captcha. The image arrives as a string that BitmapUtis decodes, together with
     * its length and id.
     */
    private fun getCaptch() {
        val call = HttpManager.init(this).apiRequest.captcha
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("hzy", "body:" + body)
                if (!TextUtils.isEmpty(body)) {
                    try {
                        val json = JSONObject(body)
                        val code = json.optInt("code")
                        // Responses other than 200 are ignored silently, so the previous
                        // captcha_length, captcha_id and image stay in use.
                        if (code == 200) {
                            val data = json.optJSONObject("data")
                            val captcha = data.optString("captcha")
                            // The length and id are stored before the image check, so they update
                            // even when the captcha string is empty and the old picture remains.
                            captcha_length = data.optInt("captcha_length")
                            captcha_id = data.optString("captcha_id")
                            Log.d("hzy", "captcha:$captcha")
                            if (!TextUtils.isEmpty(captcha)) {
                                val bitmap = BitmapUtis.stringToBitmap(captcha)
                                iv_pic_code?.setImageBitmap(bitmap)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // A failed captcha fetch leaves captcha_length at its old value, which is 0 on
                // first load, so the next button cannot enable until the image is tapped for a
                // retry.
                ToastUtil.showCenterToast(LYCatApplication.context, getString(R.string.net_erro))
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // A countdown still running stops with the screen.
        mDownTimerUtil?.cancel()
    }
}
