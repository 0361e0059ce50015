/*
 * Runs the first step of password recovery. The user enters a phone number, the answer to an image
 * captcha fetched from the server, and an SMS code, and the code is checked remotely before
 * SettingPwActivity opens. onCreate looks up the views, attaches the listeners and requests the
 * first captcha. captcha_id and captcha_length from that response are shared state: the SMS
 * request sends the id, and every check on the captcha field compares against the length. Each
 * text watcher updates its field's border and hint and then calls isCanNext, which gates the next
 * button. A successful SMS request starts a countdown, and a confirmed code moves on and finishes
 * this screen.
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

//忘记密码
class ForgetPw1Activity : BaseActivity() {
    private var iv_pic_code: ImageView? = null
    private var rl_pic_code_delete: RelativeLayout? = null
    private var et_pic_code: EditText? = null
    private var tv_pic_code_r_option: TextView? = null
    /**
     * Identifies the captcha image currently shown and is sent with the SMS request so the server
     * can match the typed answer. It stays empty until the first captcha response arrives.
     */
    private var captcha_id = ""
    /**
     * Expected number of characters in the captcha answer, taken from the captcha response. While
     * it is 0, before any response, isCanNext never enables the next button, and losing focus
     * always marks the captcha field as an error.
     */
    private var captcha_length = 0
    /**
     * Holds the SMS countdown and is set only after a successful SMS request, so it stays null
     * until then.
     */
    private var mDownTimerUtil: CountDownTimerUtil? = null
    private var mEt_phone: EditText? = null
    private var rl_delete: RelativeLayout? = null
    private var rl_phone_bg: RelativeLayout? = null
    private var mEt_code: EditText? = null
    private var rl_code_delete: RelativeLayout? = null
    private var tv_send_code: TextView? = null
    private var tv_next: TextView? = null
    private var tv_code_r_option: TextView? = null
    private var tv_phone_r_option: TextView? = null
    private var ll_code_bg: LinearLayout? = null
    private var rl_pic_code: RelativeLayout? = null

    /**
     * initView must fill the view fields before initEvent runs. Otherwise every safe call in
     * initEvent would hit a null view and no listener would be attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pw1)
        initView()
        initEvent()
        getCaptch()
    }

    /**
     * When a field loses focus, its handler shows the hint and the error border if the value is
     * incomplete. The text watchers only hide a hint once the value becomes valid, so an error
     * stays visible until it is corrected.
     */
    private fun initEvent() {

        //图片验证码输入框焦点监听
        et_pic_code?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                rl_pic_code?.background = resources.getDrawable(R.drawable.edit_focus_bg)
            } else {
                rl_pic_code?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
                val pic_code = et_pic_code?.text.toString()
                if (pic_code.isNotEmpty() && pic_code.length == captcha_length) {
                    tv_pic_code_r_option?.visibility = View.GONE
                } else {
                    tv_pic_code_r_option?.visibility = View.VISIBLE
                    // The error border is set after the plain no-focus border and replaces it. For
                    // example, with captcha_length 4, an answer of "ab1" leaves the field with the
                    // error border and its hint shown.
                    rl_pic_code?.background = resources.getDrawable(R.drawable.edit_error_bg)
                }
            }
        }
        //验证码后面的删除图标点击事件
        rl_pic_code_delete?.setOnClickListener {
            et_pic_code?.setText("")
        }

        //图片验证码输入框改变监听
        et_pic_code?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    rl_pic_code_delete?.visibility = View.GONE
                } else {
                    rl_pic_code_delete?.visibility = View.VISIBLE
                }
                // Typing resets the border to the focus style even when a focus-loss check had
                // marked it as an error. The hint under the field is hidden only once the text
                // reaches captcha_length.
                rl_pic_code?.background = resources.getDrawable(R.drawable.edit_focus_bg)
                val pic_code = et_pic_code?.text.toString()
                if (pic_code.isNotEmpty() && pic_code.length == captcha_length) {
                    tv_pic_code_r_option?.visibility = View.GONE
                }
                isCanNext()
            }
        })

        //手机号后面的删除图标点击事件
        rl_delete?.setOnClickListener { mEt_phone?.setText("") }

        //phone框焦点监听
        mEt_phone?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
            } else {
                rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
                val phone = mEt_phone?.text.toString()
                if (!PhoneUtils.isMobile(phone)) {
                    tv_phone_r_option?.visibility = View.VISIBLE
                    rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_error_bg)
                } else {
                    tv_phone_r_option?.visibility = View.GONE
                }
            }
        }
        //phone框改变监听
        mEt_phone?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    rl_delete?.visibility = View.GONE
                } else {
                    rl_delete?.visibility = View.VISIBLE
                }
                rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
                val phone = mEt_phone?.text.toString()
                // Below 11 characters no hint appears while typing, so a partly typed number is
                // not flagged. At exactly 11 characters, a number that fails PhoneUtils.isMobile
                // shows the hint, and the next check hides it whenever the number passes.
                if (phone.length == 11 && !PhoneUtils.isMobile(phone)) {
                    tv_phone_r_option?.visibility = View.VISIBLE
                }
                if (PhoneUtils.isMobile(phone)) {
                    tv_phone_r_option?.visibility = View.GONE
                }
                isCanNext()
            }
        })

        //验证码框焦点监听
        mEt_code?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ll_code_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
            } else {
                ll_code_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
                val code = mEt_code?.text.toString()
                // The SMS code length is fixed at 6, unlike the captcha length, which comes from
                // the server. For example, "12345" on focus loss shows the hint and the error
                // border.
                if (code.isNotEmpty() && code.length == 6) {
                    tv_code_r_option?.visibility = View.GONE
                } else {
                    tv_code_r_option?.visibility = View.VISIBLE
                    ll_code_bg?.background = resources.getDrawable(R.drawable.edit_error_bg)
                }
            }
        }
        //验证码输入框改变监听
        mEt_code?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    rl_code_delete?.visibility = View.GONE
                } else {
                    rl_code_delete?.visibility = View.VISIBLE
                }
                ll_code_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
                val code = mEt_code?.text.toString()
                if (code.isNotEmpty() && code.length == 6) {
                    tv_code_r_option?.visibility = View.GONE
                }
                isCanNext()
            }
        })
        rl_code_delete?.setOnClickListener { mEt_code?.setText("") }

        //点击获取验证码按钮
        tv_send_code?.setOnClickListener {
            // Both checks run on every click, so a bad phone number and a bad captcha can be
            // marked at the same time. getCode is called only when both pass. The click itself
            // does not disable the button.
            val phone = mEt_phone?.text.toString()
            val pic_code = et_pic_code?.text.toString()
            val isMobile = PhoneUtils.isMobile(phone)
            if (!isMobile) {
                tv_phone_r_option?.visibility = View.VISIBLE
                rl_phone_bg?.background = resources.getDrawable(R.drawable.edit_error_bg)
            }
            if (pic_code.isNotEmpty() && pic_code.length == captcha_length) {
                if (isMobile) {
                    getCode(phone, pic_code)
                }
            } else {
                tv_pic_code_r_option?.visibility = View.VISIBLE
                rl_pic_code?.background = resources.getDrawable(R.drawable.edit_error_bg)
            }
        }

        //图形验证码获取 点击图片直接刷新
        iv_pic_code?.setOnClickListener { getCaptch() }

        //下一步按钮点击事件
        tv_next?.setOnClickListener (object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Clicks that AntiShakeUtils reports as invalid are dropped before any request is
                // made.
                if(AntiShakeUtils.isInvalidClick(view)){
                    return
                }

                val phone = mEt_phone?.text.toString()
                val code = mEt_code?.text.toString()

                // Only the phone number is checked again here. The button can only be enabled when
                // isCanNext has already accepted the 6-character code and the captcha length.
                if (!PhoneUtils.isMobile(phone)) {
                    ToastUtil.showCenterToast(LYCatApplication.getContext(),
                        getString(R.string.check_phone)
                    )
                    return
                }
                checkCode(phone, code)
            }
        })


    }

    /**
     * Asks the server whether the SMS code matches the phone. A response code of 200 with a true
     * value under data.data counts as a match. A 200 with false shows code_error, any other code
     * goes to ResponseErrorsUtilS.parseError, and a transport failure shows the network toast.
     */
    private fun checkCode(phone: String, code: String) {
        val verifyCode = HttpManager.init(this).apiRequest.checkCode(phone, code)
        verifyCode.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                val body = response.body()
                Log.d("hzy", "body:$body")
                // An empty body and a JSON error end silently, leaving the user on this screen.
                if (body.isNullOrEmpty()) {
                    return
                }
                try {
                    val jsonObject = JSONObject(body)
                    val code = jsonObject.optInt("code")
                    if (code == 200) {
                        val data = jsonObject.optJSONObject("data")
                        val isCodeRight = data.optBoolean("data")
                        if (isCodeRight) {
                            val intent = Intent(this@ForgetPw1Activity, SettingPwActivity::class.java)
                            intent.putExtra("phone", phone)
                            // The phone number travels to the next screen with first_setting set
                            // to false. finish removes this screen, so back navigation from the
                            // next step does not return here.
                            intent.putExtra("first_setting", false)
                            this@ForgetPw1Activity.startActivity(intent)
                            finish()
                        } else {
                            ToastUtil.showCenterToast(LYCatApplication.getContext(),
                                getString(R.string.code_error)
                            )
                        }
                    } else {
                        ResponseErrorsUtilS.parseError(LYCatApplication.getContext(), body)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                ToastUtil.showCenterToast(LYCatApplication.getContext(), getString(R.string.net_erro))
            }
        })
    }

    /**
     * Enables the next button only when the phone passes PhoneUtils.isMobile, the SMS code has
     * exactly 6 characters, and the captcha answer is non-empty and exactly captcha_length long
     * with captcha_length non-zero. Every other case falls through to the disabled style. For
     * example, a valid phone, code "123456", captcha_length 4 and answer "ab12" enable it, while
     * answer "ab1" disables it.
     */
    private fun isCanNext() {
        val phone = mEt_phone?.text.toString()
        val code = mEt_code?.text.toString()
        val pic_code = et_pic_code?.text.toString()
        val isMobile = PhoneUtils.isMobile(phone)
        if (isMobile) {
            if (phone.isNotEmpty() && code.length == 6) {
                if (pic_code.isNotEmpty() && captcha_length != 0
                    && pic_code.length == captcha_length
                ) {
                    tv_next?.background = resources.getDrawable(R.drawable.login_able_bg)
                    tv_next?.isEnabled = true
                    return
                }
            }
        }
        tv_next?.background = resources.getDrawable(R.drawable.login_enable_bg)
        tv_next?.isEnabled = false
    }

    /**
     * Puts the screen in the empty state the watchers expect: delete icons and error hints are
     * hidden and the next button is disabled. iv_pic_code stays blank until the response to
     * getCaptch arrives.
     */
    private fun initView() {
        rl_phone_bg = findViewById(R.id.rl_phone_bg)
        mEt_phone = findViewById(R.id.et_phone)
        rl_delete = findViewById(R.id.rl_delete)
        rl_delete?.visibility = View.GONE
        ll_code_bg = findViewById(R.id.ll_code_bg)
        mEt_code = findViewById(R.id.et_code)
        rl_code_delete = findViewById(R.id.rl_code_delete)
        rl_code_delete?.visibility = View.GONE
        tv_send_code = findViewById(R.id.tv_send_code)
        tv_next = findViewById(R.id.tv_next)
        tv_next?.isEnabled = false
        tv_phone_r_option = findViewById(R.id.tv_phone_r_option)
        tv_phone_r_option?.visibility = View.GONE
        tv_code_r_option = findViewById(R.id.tv_code_r_option)
        tv_code_r_option?.visibility = View.GONE
        rl_pic_code = findViewById(R.id.rl_pic_code)
        et_pic_code = findViewById(R.id.et_pic_code)
        rl_pic_code_delete = findViewById(R.id.rl_pic_code_delete)
        rl_pic_code_delete?.visibility = View.GONE
        tv_pic_code_r_option = findViewById(R.id.tv_pic_code_r_option)
        tv_pic_code_r_option?.visibility = View.GONE
        iv_pic_code = findViewById(R.id.iv_pic_code)
    }

    override fun needChangeStatusColor(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // A countdown still running stops with the screen.
        mDownTimerUtil?.cancel()
    }

    /**
     * Builds one JSON body with Gson from CaptchaBeen, holding the phone number, the typed captcha
     * and the stored captcha_id. A response code of 200 starts the countdown, and other codes go
     * to parseError. An empty body or unparsable JSON ends without any message.
     */
    private fun getCode(phone: String, captchas: String) {
        Log.d("hzy", "phone:$phone")
        Log.d("hzy", "captcha:$captchas")
        Log.d("hzy", "captcha_id:$captcha_id")
        val captchaBeen = CaptchaBeen()
        captchaBeen.captcha = captchas
        captchaBeen.captcha_id = captcha_id
        captchaBeen.mobile = phone
        val info = Gson().toJson(captchaBeen)
        val verifyCode = HttpManager.init(this@ForgetPw1Activity).apiRequest.getVerifyCode(info)
        verifyCode.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                val body = response.body()
                Log.d("hzy", "body:$body")
                if (body.isNullOrEmpty()) {
                    return
                }
                try {
                    val jsonObject = JSONObject(body)
                    val code = jsonObject.optInt("code")
                    if (code == 200) {
                        startCountDown()
                    } else {
                        ResponseErrorsUtilS.parseError(LYCatApplication.getContext(), body)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                ToastUtil.showCenterToast(LYCatApplication.getContext(), getString(R.string.net_erro))
            }
        })
    }

    /**
     * Creates a new timer of 60 × 1000 = 60000 ms with 1000 ms ticks and hands it the send button
     * and the get_code label. Each successful request replaces mDownTimerUtil, so onDestroy
     * cancels only the latest timer.
     */
    private fun startCountDown() {
        // 处理验证码倒计时
        mDownTimerUtil = CountDownTimerUtil(
            (60 * 1000).toLong(),
            1000,
            tv_send_code,
            getString(R.string.get_code)
        )
        mDownTimerUtil!!.start()
    }

    /**
     * 获取图片验证码
     */
    private fun getCaptch() {
        // On a 200 response, captcha_length and captcha_id are stored first, then the captcha
        // string is turned into a bitmap by BitmapUtis.stringToBitmap and shown. If that string is
        // empty, the length and id still change but the old image stays. A non-200 code is ignored
        // without a message.
        val captcha = HttpManager.init(this).apiRequest.getCaptcha()
        captcha.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                val body = response.body()
                Log.d("hzy", "body:$body")
                if (body.isNullOrEmpty()) {
                    return
                }
                try {
                    val jsonObject = JSONObject(body)
                    val code = jsonObject.optInt("code")
                    if (code == 200) {
                        val data = jsonObject.optJSONObject("data")
                        val captcha = data.optString("captcha")
                        // Changing the length does not call isCanNext. The next button keeps its
                        // current state until one of the three fields changes again, even if the
                        // typed answer no longer matches the new length.
                        captcha_length = data.optInt("captcha_length")
                        captcha_id = data.optString("captcha_id")
                        Log.d("hzy", "captcha:$captcha")
                        if (!captcha.isNullOrEmpty()) {
                            val bitmap = BitmapUtis.stringToBitmap(captcha)
                            iv_pic_code?.setImageBitmap(bitmap)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                ToastUtil.showCenterToast(LYCatApplication.getContext(), getString(R.string.net_erro))
            }
        })
    }
}
