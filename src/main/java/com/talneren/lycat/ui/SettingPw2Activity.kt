/*
 * A screen that sets a new password by having the user type it twice. Both input fields are wired
 * the same way: a clear button that shows only while its field has text, a focus-dependent
 * background, and an eye toggle that switches between masked and plain text. Every text change
 * calls isCanConfirm, which enables the confirm button once both fields are non-empty. Tapping
 * confirm compares the two fields and, if they match, sends the password with the stored user id
 * through updateUserInfo. The asynchronous response then closes the screen on success, reports the
 * error otherwise, and for code 100008 also opens the login screen.
 */
package com.talneren.lycat.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View

import com.talneren.lycat.R
import com.talneren.lycat.ui.been.SettingPwBeen
import com.talneren.lycat.ui.been.UserInfoBeen
import com.google.gson.Gson

import net.HttpManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import util.ActiivtyStack
import util.EditTextUtils
import util.ResponseErrorsUtilS
import util.SpUtil
import util.ToastUtil

class SettingPw2Activity : com.talneren.silent.ui.base.BaseActivity() {
    private var rl_first_pw_bg: android.widget.LinearLayout? = null
    private var mEt_first_pw: android.widget.EditText? = null
    private var rl_first_eye: android.widget.RelativeLayout? = null
    private var iv_first_eye: android.widget.ImageView? = null
    /**
     * Starts false, so the first tap on the eye switches the first field to plain text and shows
     * the open-eye icon; each tap flips it again.
     */
    private var mFirstIsVisible: Boolean = false
    private var rl_pw_first_delete: android.widget.RelativeLayout? = null
    private var rl_second_pw_bg: android.widget.LinearLayout? = null
    private var mEt_second_pw: android.widget.EditText? = null
    private var rl_second_eye: android.widget.RelativeLayout? = null
    private var iv_second_eye: android.widget.ImageView? = null
    private var mSecondIsVisible: Boolean = false
    private var rl_pw_second_delete: android.widget.RelativeLayout? = null
    private var tv_confirm: android.widget.TextView? = null
    private var first_setting_pw: Boolean = false
    private var phone: String = ""

    private var tv_title: android.widget.TextView? = null
    private var iv_close: android.widget.ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_pw2)
        // initView must run before initEvent: the listeners are attached to the fields found here,
        // and a view still null at that point would make every later ?. call skip silently.
        initView()
        initEvent()
        phone = intent.getStringExtra("phone").toString()
    }

    override fun needChangeStatusColor(): Boolean {
       return true
    }
    private fun initEvent() {
        first_pw()
        second_pw()
        tv_confirm?.setOnClickListener {
            // The button is enabled only when both fields are non-empty, so this compares two
            // non-empty strings; for example "abc1" against "abc2" shows the mismatch toast and
            // sends nothing.
            if (mEt_first_pw?.text.toString() != mEt_second_pw?.text.toString()) {
                ToastUtil.showCenterToast(
                    LYCatApplication.context,
                    getString(R.string.confirm_pw_error)
                )
            } else {
                // The two fields are equal at this point, so sending the first field's text is the
                // same as sending the second's.
                updateUserInfo(mEt_first_pw?.text.toString())

            }
        }
        iv_close?.setOnClickListener { finish() }

    }

    private fun settingPw(password: String) {

        val user = SettingPwBeen()
        user.password = password
        user.mobile = phone
        val json = Gson().toJson(user)
        val apiRequest: Call<String> = HttpManager.init(this).getApiRequest().updatePw(
            json
        )
        apiRequest.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                val body = response.body()
                Log.d("hzy", "body:$body")
                if (!TextUtils.isEmpty(body)) {
                    try {
                        val `object` = JSONObject(body)
                        val code = `object`.optInt("code")
                        if (code == 200) {
                            ToastUtil.showCenterToast(
                                LYCatApplication.context,
                                getString(R.string.update_pw_success)
                            )
                            finish()
                        } else {
                            ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {}
        })
    }

    private fun first_pw() {
        rl_pw_first_delete?.setOnClickListener(View.OnClickListener {
            mEt_first_pw?.setText("")
        })
        mEt_first_pw?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Also runs when the delete button clears the field with setText(""), so clearing
            // hides the delete button again and disables confirm through isCanConfirm.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    rl_pw_first_delete?.setVisibility(View.GONE)
                } else {
                    rl_pw_first_delete?.setVisibility(View.VISIBLE)
                }
                isCanConfirm()
            }
        })
        mEt_first_pw?.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // The background swaps on every focus change, so only the field that has focus
                // shows the focused background.
                rl_first_pw_bg?.setBackground(resources.getDrawable(R.drawable.edit_focus_bg))
            } else {
                rl_first_pw_bg?.setBackground(resources.getDrawable(R.drawable.edit_no_focus_bg))
            }
        })
        rl_first_eye?.setOnClickListener(View.OnClickListener {
            // Swapping the transformation method changes the displayed text, so the steps below
            // put the cursor back at the end; for "abc" the selection becomes 3. Focus is then
            // requested so typing can continue.
            mFirstIsVisible = !mFirstIsVisible
            if (mFirstIsVisible) {
                mEt_first_pw?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                iv_first_eye!!.setImageResource(R.mipmap.eye_open)
                mEt_first_pw?.setSelection(mEt_first_pw?.getText().toString().length)
                mEt_first_pw?.requestFocus()
            } else {
                mEt_first_pw?.setTransformationMethod(PasswordTransformationMethod.getInstance())
                iv_first_eye!!.setImageResource(R.mipmap.eye_close)
                mEt_first_pw?.setSelection(mEt_first_pw?.getText().toString().length)
                mEt_first_pw?.requestFocus()
            }
        })
    }

    /**
     * Mirrors first_pw for the confirmation field, using its own flag, icon and delete button. It
     * shares isCanConfirm with the first field, so editing either field re-evaluates the button.
     */
    private fun second_pw() {
        rl_pw_second_delete?.setOnClickListener(View.OnClickListener {
            mEt_second_pw?.setText("")
        })
        mEt_second_pw?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    rl_pw_second_delete?.setVisibility(View.GONE)
                } else {
                    rl_pw_second_delete?.setVisibility(View.VISIBLE)
                }
                isCanConfirm()
            }
        })
        mEt_second_pw?.setOnFocusChangeListener(View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus) {
                rl_second_pw_bg?.setBackground(resources.getDrawable(R.drawable.edit_focus_bg))
            } else {
                rl_second_pw_bg?.setBackground(resources.getDrawable(R.drawable.edit_no_focus_bg))
            }
        })
        rl_second_eye?.setOnClickListener(View.OnClickListener {
            mSecondIsVisible = !mSecondIsVisible
            if (mSecondIsVisible) {
                mEt_second_pw?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                iv_second_eye!!.setImageResource(R.mipmap.eye_open)
                mEt_second_pw?.setSelection(mEt_second_pw?.getText().toString().length)
                mEt_second_pw?.requestFocus()
            } else {
                mEt_second_pw?.setTransformationMethod(PasswordTransformationMethod.getInstance())
                iv_second_eye!!.setImageResource(R.mipmap.eye_close)
                mEt_second_pw?.setSelection(mEt_second_pw?.getText().toString().length)
                mEt_second_pw?.requestFocus()
            }
        })
    }

    /**
     * Checks only that both fields are non-empty and does not compare them; the match check waits
     * for the click. For example, "a" and "" disables the button, while "a" and "b" enables it.
     */
    private fun isCanConfirm() {
        val firstPw = mEt_first_pw?.text.toString()
        val secondPw = mEt_second_pw?.text.toString()
        if (!TextUtils.isEmpty(firstPw) && !TextUtils.isEmpty(secondPw)) {
            tv_confirm?.isEnabled = true
            // The enabled flag and the background are always set together, so the button's look
            // matches whether it accepts clicks.
            tv_confirm?.setBackground(resources.getDrawable(R.drawable.login_able_bg))
        } else {
            tv_confirm?.isEnabled = false
            tv_confirm?.setBackground(resources.getDrawable(R.drawable.login_enable_bg))
        }
    }

    private fun initView() {
        rl_first_pw_bg = findViewById(R.id.rl_first_pw)
        mEt_first_pw = findViewById(R.id.et_first_pw)
        rl_first_eye = findViewById(R.id.rl_first_eye)
        iv_first_eye = findViewById(R.id.iv_first_eye)
        rl_pw_first_delete = findViewById(R.id.rl_first_pw_delete)
        // No TextWatcher has fired yet, so the initial hidden state of the delete buttons and the
        // disabled confirm button is set by hand here.
        rl_pw_first_delete?.setVisibility(View.GONE)
        rl_second_pw_bg = findViewById(R.id.rl_second_pw)
        mEt_second_pw = findViewById(R.id.et_second_pw)
        rl_second_eye = findViewById(R.id.rl_second_eye)
        iv_second_eye = findViewById(R.id.iv_second_eye)
        rl_pw_second_delete = findViewById(R.id.rl_second_pw_delete)
        rl_pw_second_delete?.setVisibility(View.GONE)
        tv_confirm = findViewById(R.id.tv_confirm)
        tv_confirm?.isEnabled = false
        tv_title = findViewById(R.id.tv_title)
        iv_close = findViewById(R.id.iv_close)
        EditTextUtils.limitChinessSpace(mEt_first_pw)
        EditTextUtils.limitChinessSpace(mEt_second_pw)
    }

    private fun updateUserInfo(password: String) {
        // The request body is a UserInfoBeen built from the user id saved in SpUtil, the new
        // password and a status of 1, serialized to JSON by Gson.
        val user = UserInfoBeen()
        user.user = SpUtil.getUseId(LYCatApplication.context)
        user.password = password
        user.status = 1
        val json = Gson().toJson(user)
        val call: Call<String> = HttpManager.init(this).getApiRequest().updateUserInfo(
            json
        )
        // enqueue sends the request off the main thread. On Android, Retrofit delivers onResponse
        // on the main thread, which is why it can show toasts and start activities directly.
        call.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                val body = response.body()
                Log.d("hzy", "body:$body")
                // A null or empty body is ignored, so nothing changes on screen and the user stays
                // here.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        val `object` = JSONObject(body)
                        // optInt returns 0 when "code" is absent, so a body without a code goes to
                        // the error branch rather than the success branch.
                        val code = `object`.optInt("code")
                        if (code == 200) {
                            ToastUtil.showCenterToast(
                                LYCatApplication.context,
                                getString(R.string.update_pw_success)
                            )
                            // Success is shown only for code 200. The activity finishes right
                            // after the toast is queued, returning the user to whatever screen
                            // opened this one.
                            finish()
                        } else {
                            ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
                            // Send the user back to the login screen
                            if (code == 100008) {
                                // Of the non-200 codes, only 100008 moves the user away from this
                                // screen. The login activity is started before the stack manager's
                                // exitLoginActivity is called, so the new screen is launched
                                // first.
                                startActivity(
                                    Intent(
                                        this@SettingPw2Activity,
                                        OneLoginActivity::class.java
                                    )
                                )
                                ActiivtyStack.getScreenManager().exitLoginActivity()
                            }
                        }
                    } catch (e: JSONException) {
                        // A body that is not valid JSON is only printed as a stack trace. No toast
                        // is shown and the screen stays open.
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {}
        })
    }
}
