/*
 * This is the screen where the user types a new password twice and submits it, either as a
 * first-time setup or as a reset. onCreate finds the views, attaches the listeners, and then reads
 * the "phone" and "first_setting" extras, which pick the title and later the request to send. Both
 * text watchers call isCanConfirm, so the confirm button is enabled only while both fields hold
 * text. A click checks that the two entries match, then enqueues updateUserInfo or settingPw. A
 * reply whose JSON code is 200 either opens PersonInfoMainActivity or just finishes.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.talneren.lycat.R
import com.talneren.lycat.ui.been.SettingPwBeen
import com.talneren.lycat.ui.been.UserInfoBeen
import com.talneren.silent.ui.base.BaseActivity
import com.google.gson.Gson

import net.HttpManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import util.EditTextUtils
import util.ResponseErrorsUtilS
import util.SpUtil
import util.ToastUtil

class SettingPwActivity : BaseActivity() {
	/**
	 * Read from the "first_setting" extra, defaulting to false. It picks the title, decides which
	 * request a confirm click sends, and is checked again in settingPw's success branch.
	 */
	private var first_setting_pw = false
	private var rl_first_pw_bg: LinearLayout? = null
	private var mEt_first_pw: EditText? = null
	private var rl_first_eye: RelativeLayout? = null
	private var iv_first_eye: ImageView? = null
	private var rl_second_pw_bg: LinearLayout? = null
	private var mEt_second_pw: EditText? = null
	private var rl_second_eye: RelativeLayout? = null
	private var iv_second_eye: ImageView? = null
	private var rl_pw_first_delete: RelativeLayout? = null
	private var rl_pw_second_delete: RelativeLayout? = null
	private var tv_confirm: TextView? = null
	/**
	 * Each of these flags flips on every tap of its eye button. True means the field shows plain
	 * text with the open-eye icon; false means it is masked with the closed-eye icon.
	 */
	private var mFirstIsVisible = false
	private var mSecondIsVisible = false
	private var phone = ""
	private var tv_title: TextView? = null
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_setting_pw)
		// The listeners are attached before the extras are read. This is fine because
		// first_setting_pw is only read when the confirm button is clicked.
		initView()
		initEvent()
		val intent = intent
		phone = intent.getStringExtra("phone").toString()
		first_setting_pw = intent.getBooleanExtra("first_setting", false)
		//判断是否是首次设置密码
		if (first_setting_pw) {
			tv_title?.text = getString(R.string.setting_pw)
		} else {
			tv_title?.text = getString(R.string.re_setting_pw)
		}
	}

	private fun initEvent() {
		first_pw()
		second_pw()
		tv_confirm?.setOnClickListener {
			val firstPw = mEt_first_pw?.text.toString()
			val secondPw = mEt_second_pw?.text.toString()
			//判断两次密码是否一致
			if (firstPw != secondPw) {
				// On a mismatch, both fields are left as typed and no request is sent.
				ToastUtil.showCenterToast(LYCatApplication.context, getString(R.string.confirm_pw_error))
				return@setOnClickListener
			}
			// A first-time setup goes through the user-info update, carrying the stored user id. A
			// reset goes through updatePw, carrying the phone number from the intent.
			if (first_setting_pw) {
				updateUserInfo(firstPw)
			} else {
				settingPw(firstPw)
			}
		}
	}

	/**
	 * Serialises a SettingPwBeen holding the password and the phone number to JSON with Gson, then
	 * sends it asynchronously through the updatePw call from HttpManager.
	 */
	private fun settingPw(password: String) {
		val been = SettingPwBeen()
		been.password = password
		been.mobile = phone
		val json = Gson().toJson(been)
		val call = HttpManager.init(this).apiRequest.updatePw(json)
		call.enqueue(object : Callback<String?> {
			override fun onResponse(call: Call<String?>, response: Response<String?>) {
				val body = response.body()
				Log.d("hzy", "body:$body")
				// A null or empty body gets no branch, so the user sees no message and stays on
				// the screen.
				if (body != null && !TextUtils.isEmpty(body)) {
					try {
						val jsonObject = JSONObject(body)
						// optInt returns 0 when "code" is missing, so such a body goes to
						// ResponseErrorsUtilS.parseError.
						val code = jsonObject.optInt("code")
						if (code == 200) {
							if (first_setting_pw) {
								val intent = Intent(this@SettingPwActivity, PersonInfoMainActivity::class.java)
								startActivity(intent)
								finish()
							} else {
								finish()
							}
						} else ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
					} catch (e: JSONException) {
						e.printStackTrace()
					}
				}
			}

			// Reached when the request fails in transport rather than with an error code. A
			// network-error toast is shown and the fields are kept.
			override fun onFailure(call: Call<String?>, t: Throwable) {
				ToastUtil.showCenterToast(LYCatApplication.context, getString(R.string.net_erro))
			}
		})
	}

	//第一次输入
	private fun first_pw() {
		// setText("") fires afterTextChanged, which hides this delete button and disables confirm
		// again.
		rl_pw_first_delete?.setOnClickListener {
			//清空密码
			mEt_first_pw?.setText("")
		}
		mEt_first_pw?.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable?) {
				// The delete button is shown only while the field holds at least one character.
				if (s == null || s.isEmpty()) {
					rl_pw_first_delete?.visibility = View.GONE
				} else {
					rl_pw_first_delete?.visibility = View.VISIBLE
				}
				//判断确认按钮是否可以点击
				isCanConfirm()
			}
		})
		mEt_first_pw?.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
			if (hasFocus) {
				// The focus listener swaps the background of the wrapping layout, not of the
				// EditText itself.
				rl_first_pw_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
			} else {
				rl_first_pw_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
			}
		}
		rl_first_eye?.setOnClickListener {
			mFirstIsVisible = !mFirstIsVisible
			if (mFirstIsVisible) {
				//显示密码
				mEt_first_pw?.transformationMethod = HideReturnsTransformationMethod.getInstance()
				iv_first_eye!!.setImageResource(R.mipmap.eye_open)
				//把光标移到最后一个字符
				mEt_first_pw?.setSelection(mEt_first_pw!!.text.length)
				//获取焦点
				mEt_first_pw?.requestFocus()
			} else {
				//隐藏密码
				mEt_first_pw?.transformationMethod = PasswordTransformationMethod.getInstance()
				iv_first_eye!!.setImageResource(R.mipmap.eye_close)
				//把光标移到最后一个字符
				mEt_first_pw?.setSelection(mEt_first_pw!!.text.length)
				//获取焦点
				mEt_first_pw?.requestFocus()
			}
		}
	}

	//重新输入密码
	private fun second_pw() {
		// This mirrors first_pw for the confirmation field, with its own delete button, eye toggle
		// and mSecondIsVisible flag.
		rl_pw_second_delete?.setOnClickListener {
			//清空密码
			mEt_second_pw?.setText("")
		}
		mEt_second_pw?.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable?) {
				if (s == null || s.isEmpty()) {
					rl_pw_second_delete?.visibility = View.GONE
				} else {
					rl_pw_second_delete?.visibility = View.VISIBLE
				}
				// Runs after every edit, so the button state always reflects both fields.
				isCanConfirm()
			}
		})
		mEt_second_pw?.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
			if (hasFocus) {
				rl_second_pw_bg?.background = resources.getDrawable(R.drawable.edit_focus_bg)
			} else {
				rl_second_pw_bg?.background = resources.getDrawable(R.drawable.edit_no_focus_bg)
			}
		}
		// The eye toggle works the same way as the first field's: it flips the flag, swaps the
		// transformation and icon, and keeps the cursor at the end.
		rl_second_eye?.setOnClickListener {
			mSecondIsVisible = !mSecondIsVisible
			if (mSecondIsVisible) {
				//显示密码
				mEt_second_pw?.transformationMethod = HideReturnsTransformationMethod.getInstance()
				iv_second_eye!!.setImageResource(R.mipmap.eye_open)
				//把光标移到最后一个字符
				mEt_second_pw?.setSelection(mEt_second_pw!!.text.length)
				//获取焦点
				mEt_second_pw?.requestFocus()
			} else {
				//隐藏密码
				mEt_second_pw?.transformationMethod = PasswordTransformationMethod.getInstance()
				iv_second_eye!!.setImageResource(R.mipmap.eye_close)
				//把光标移到最后一个字符
				mEt_second_pw?.setSelection(mEt_second_pw!!.text.length)
				//获取焦点
				mEt_second_pw?.requestFocus()
			}
		}
	}

	//判断确认按钮是否可以点击
	private fun isCanConfirm() {
		val firstPw = mEt_first_pw?.text.toString()
		val secondPw = mEt_second_pw?.text.toString()
		// This only checks that both fields are non-empty; whether they match is checked on click.
		// For example, "abc" and "" gives a disabled button, while "abc" and "abd" enables it, but
		// the click then shows the mismatch toast.
		if (firstPw.isNotEmpty() && secondPw.isNotEmpty()) {
			tv_confirm?.isEnabled = true
			tv_confirm?.background = resources.getDrawable(R.drawable.login_able_bg)
		} else {
			tv_confirm?.isEnabled = false
			tv_confirm?.background = resources.getDrawable(R.drawable.login_enable_bg)
		}
	}

	private fun initView() {
		//第一次输入密码
		rl_first_pw_bg = findViewById(R.id.rl_first_pw) //edittext背景框
		mEt_first_pw = findViewById(R.id.et_first_pw)
		rl_first_eye = findViewById(R.id.rl_first_eye)
		iv_first_eye = findViewById(R.id.iv_first_eye) //眼睛
		rl_pw_first_delete = findViewById(R.id.rl_first_pw_delete)
		// The delete buttons start hidden and confirm starts disabled, because the watchers only
		// run once the text changes.
		rl_pw_first_delete?.visibility = View.GONE
		//重新输入密码
		rl_second_pw_bg = findViewById(R.id.rl_second_pw) //edittext背景框
		mEt_second_pw = findViewById(R.id.et_second_pw)
		rl_second_eye = findViewById(R.id.rl_second_eye)
		iv_second_eye = findViewById(R.id.iv_second_eye) //眼睛
		rl_pw_second_delete = findViewById(R.id.rl_second_pw_delete)
		rl_pw_second_delete?.visibility = View.GONE
		tv_confirm = findViewById(R.id.tv_confirm)
		tv_confirm?.isEnabled = false
		//设置密码，修改密码
		tv_title = findViewById(R.id.tv_title)
		// Both fields get the same input restriction through EditTextUtils.limitChinessSpace.
		EditTextUtils.limitChinessSpace(mEt_first_pw)
		EditTextUtils.limitChinessSpace(mEt_second_pw)
	}

	//更新用户密码
	private fun updateUserInfo(password: String) {
		// Serialises a UserInfoBeen holding the user id read through SpUtil, the new password and
		// status 3, then sends it through updateUserInfo.
		val been = UserInfoBeen()
		been.user = SpUtil.getUseId(LYCatApplication.context)
		been.password = password
		been.status = 3
		val json = Gson().toJson(been)
		val call = HttpManager.init(this).apiRequest.updateUserInfo(json)
		call.enqueue(object : Callback<String?> {
			override fun onResponse(call: Call<String?>, response: Response<String?>) {
				val body = response.body()
				Log.d("hzy", "body:$body")
				if (body != null && !TextUtils.isEmpty(body)) {
					try {
						val jsonObject = JSONObject(body)
						val code = jsonObject.optInt("code")
						// Unlike settingPw, success here always opens PersonInfoMainActivity
						// before finishing.
						if (code == 200) {
							val intent = Intent(this@SettingPwActivity, PersonInfoMainActivity::class.java)
							startActivity(intent)
							finish()
						} else ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
					} catch (e: JSONException) {
						e.printStackTrace()
					}
				}
			}

			override fun onFailure(call: Call<String?>, t: Throwable) {
				ToastUtil.showCenterToast(LYCatApplication.context, getString(R.string.net_erro))
			}
		})
	}

	/**
	 * Returns true to the BaseActivity hook on every call.
	 */
	override fun needChangeStatusColor(): Boolean {
		return true
	}
}
