/*
 * Gives every activity that extends it shared setup: a translucent status bar, optional dark
 * status-bar text, and an entry in ActiivtyStack from onCreate until onDestroy. Touch handling
 * hides the soft keyboard when a press lands outside the focused EditText, except in a few listed
 * activities. parse turns a server reply into a JSONObject only when its code is 200. Otherwise it
 * reports the error and, for one code, sends the user to the login screen.
 */
package com.talneren.silent.ui.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.talneren.lycat.ui.GrowthReview1Activity
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.MindFog1Activity
import com.talneren.lycat.ui.OneLoginActivity
import com.talneren.lycat.ui.Psychological3Activity
import com.talneren.lycat.ui.Strategy3Activity
import org.json.JSONException
import org.json.JSONObject
import util.ActiivtyStack
import util.ResponseErrorsUtilS
import util.StateBarTranslucentUtils

open class BaseActivity : AppCompatActivity() {

    var isNeedDraview = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StateBarTranslucentUtils.setStateBarTranslucent(this)
        // Subclasses opt in by overriding needChangeStatusColor, which returns false here.
        if (needChangeStatusColor()) {
            changStatusTextColor()
        }
        // Pushed here and popped in onDestroy, so the stack holds these activities only while they
        // exist.
        ActiivtyStack.getScreenManager().pushActivity(this)

    }

    private fun changStatusTextColor() {
        if (Build.VERSION.SDK_INT >= 23) {
            setStatusBarLightMode(this, true)
        }
    }

    /**
     * Returns whether the flags were applied: true on API 23 and above, false below. Passing false
     * clears every system UI flag, including the fullscreen layout flag.
     */
    fun setStatusBarLightMode(activity: Activity, isFontColorDark: Boolean): Boolean {

        if (Build.VERSION.SDK_INT >= 23) {
            if (isFontColorDark) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(0);
            }
            return true;
        } else {
            return false;
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        ActiivtyStack.getScreenManager().popActivity(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }


    override fun finish() {
        super.finish()

    }

    protected open fun needChangeStatusColor(): Boolean {
        return false
    }


    /**
     * On ACTION_DOWN outside the four listed activities, the keyboard may be hidden and the event
     * then takes the normal dispatch. All other events go to the window first and fall back to
     * onTouchEvent when nothing consumes them. This matches the default dispatch, except that
     * ACTION_DOWN in the listed activities skips onUserInteraction.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

       if (ev.action == MotionEvent.ACTION_DOWN&&this !is Psychological3Activity && this !is MindFog1Activity&& this !is Strategy3Activity && this !is GrowthReview1Activity) {
            var v= getCurrentFocus()
            // MainActivity never hides the keyboard this way. v is non-null here because
            // isShouldHideInput returns true only for a non-null EditText.
            if (isShouldHideInput(v, ev)&&this !is MainActivity) {
                var imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v!!.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev)
        }

        if (window.superDispatchTouchEvent(ev) == true) {

            return true
        }
        return onTouchEvent(ev)
    }

    var isEditFlg = false
    private var y1: Float = 0.0f
    private var x2: Float = 0.0f
    private var x1: Float = 0.0f
    private var y2: Float = 0.0f

    var imageView: ImageView? = null


    /**
     * True only when v is an EditText and the touch lies outside its window rect; edges count as
     * outside. Any other focus, or none, gives false. For example, an EditText at (100, 200) sized
     * 300x50 keeps a touch at (150, 220) but hides the keyboard for one at (150, 260).
     */
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && (v is EditText)) {
            var location: IntArray = intArrayOf(0, 0);
            v.getLocationInWindow(location);
            var left = location.get(0);
            var top = location.get(1);
            var bottom = top + v.getHeight();
            var right = left + v.getWidth();
            if (event.x > left && event.x < right && event.y > top && event.y < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false ;
            } else {
                return true;
            }
        }
        return false;
    }


    private var changeToMain = false  //是否当前停留在全屏页面

    /**
     * The reply when its code is 200; otherwise its message is shown (and 100008 leads to login)
     * and null is returned.
     */
    protected fun parse(body: String?): JSONObject? {
        // A null or empty body returns null without showing any error.
        if (body.isNullOrEmpty()) return null
        try {
            val jsonObject = JSONObject(body)
            // optInt yields 0 when code is missing or not numeric, so such replies take the error
            // path.
            val code = jsonObject.optInt("code")
            if (code == 200) return jsonObject
            // Every non-200 reply is reported from the raw body before the login check.
            ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
            // Code 100008 also opens OneLoginActivity and then calls exitLoginActivity on the
            // stack. null is still returned.
            if (code == 100008) {
                startActivity(Intent(this, OneLoginActivity::class.java))
                ActiivtyStack.getScreenManager().exitLoginActivity()
            }
        } catch (e: JSONException) {
            // Malformed JSON is only logged; no message is shown and null is returned.
            e.printStackTrace()
        }
        return null
    }

}
