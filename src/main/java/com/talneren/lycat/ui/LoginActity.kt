/*
 * Runs a login screen that hosts a code-login fragment and a password-login fragment in the same
 * container and switches between them with two tab rows. onCreate inflates the layout, then
 * initView looks up the views and attaches both fragments with the code one shown, and then
 * initEvent wires the clicks. The isCodeLogin flag records which tab is current. Each tab click
 * flips the flag and then swaps the underline, label size, weight, colour and visible fragment
 * together. The back icon replaces this screen with OneLoginActivity.
 */
package com.talneren.lycat.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talneren.lycat.R
import com.talneren.lycat.ui.fragment.CodeLoginFragment
import com.talneren.lycat.ui.fragment.PwLoginFragment
import com.talneren.silent.ui.base.BaseActivity

class LoginActity : BaseActivity() {
    private var ll_code_login: LinearLayout? = null
    private var tv_code_login: TextView? = null
    private var view_code_login: View? = null
    private var ll_pw_login: LinearLayout? = null
    private var tv_pw_login: TextView? = null
    private var view_pw_login: View? = null
    private var codeLoginFragment: CodeLoginFragment? = null
    private var pwLoginFragment: PwLoginFragment? = null
    /**
     * Starts true to match initView, which shows the code fragment; both tab listeners read and
     * flip it, so it must stay in step with the visible fragment.
     */
    private var isCodeLogin = true
    private var iv_login_logo: ImageView? = null
    private var iv_back: ImageView? = null

    override fun needChangeStatusColor(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // initView must run first, because the listeners use views found there and the fragment
        // fields with !!, which would throw while still null.
        initView()
        initEvent()
    }

    private fun initEvent() {
        ll_code_login?.setOnClickListener {
            // A tap on the tab already shown changes nothing, so the label sizes are not swapped back.
            if (isCodeLogin) return@setOnClickListener
            isCodeLogin = true
            view_code_login?.visibility = View.VISIBLE
            view_pw_login?.visibility = View.INVISIBLE
            // The swap is relative, so it depends on the guard above. For example, if the code
            // label is 14px and the password label 18px, after this call they are 18px and 14px.
            changeTxSize()
            tv_code_login?.setTypeface(null, Typeface.BOLD)
            tv_pw_login?.setTypeface(null, Typeface.NORMAL)
            tv_code_login?.setTextColor(Color.parseColor("#000000"))
            // The colour is ARGB, so 0x4d alpha (77 of 255) greys the unselected label to about
            // 30% opaque black.
            tv_pw_login?.setTextColor(Color.parseColor("#4d000000"))
            // Both fragments stay added, so each keeps its view and input and only their
            // visibility changes.
            val beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.show(codeLoginFragment!!)
            beginTransaction.hide(pwLoginFragment!!)
            beginTransaction.commit()
        }

        ll_pw_login?.setOnClickListener {
            if (!isCodeLogin) return@setOnClickListener
            isCodeLogin = false
            view_code_login?.visibility = View.INVISIBLE
            view_pw_login?.visibility = View.VISIBLE
            changeTxSize()

            tv_pw_login?.setTypeface(null, Typeface.BOLD)
            tv_code_login?.setTypeface(null, Typeface.NORMAL)
            tv_pw_login?.setTextColor(Color.parseColor("#000000"))
            tv_code_login?.setTextColor(Color.parseColor("#4d000000"))

            val beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.hide(codeLoginFragment!!)
            beginTransaction.show(pwLoginFragment!!)
            beginTransaction.commit()
        }

        iv_back?.setOnClickListener {
            // finish removes this screen, so Back from OneLoginActivity does not return here.
            startActivity(Intent(this@LoginActity, OneLoginActivity::class.java))
            finish()
        }
    }

    // Swaps the pixel text sizes of the two tab labels
    private fun changeTxSize() {
        // Both sizes are read in pixels before either write, so the second write still gets the
        // first label's old size.
        val beforeTxSize = tv_code_login?.textSize
        val afterTxSize = tv_pw_login?.textSize
        if (afterTxSize != null) {
            tv_code_login?.setTextSize(TypedValue.COMPLEX_UNIT_PX, afterTxSize);
        };
        if (beforeTxSize != null) {
            tv_pw_login?.setTextSize(TypedValue.COMPLEX_UNIT_PX, beforeTxSize);
        };

    }

    private fun initView() {
        ll_code_login = findViewById(R.id.ll_code_login);
        tv_code_login = findViewById(R.id.tv_code_login);
        view_code_login = findViewById(R.id.view_code_login);

        ll_pw_login = findViewById(R.id.ll_pw_login);
        tv_pw_login = findViewById(R.id.tv_pw_login);
        view_pw_login = findViewById(R.id.view_pw_login);

        // A recreated screen (e.g. after rotation) gets its fragments back from the fragment
        // manager; they are reused, and only a missing one is created and added.
        codeLoginFragment = supportFragmentManager.fragments.filterIsInstance<CodeLoginFragment>().firstOrNull() ?: CodeLoginFragment();
        pwLoginFragment = supportFragmentManager.fragments.filterIsInstance<PwLoginFragment>().firstOrNull() ?: PwLoginFragment();
        val beginTransaction = supportFragmentManager.beginTransaction()
        // A fragment restored by the manager is already added, and adding it again would throw an
        // IllegalStateException.
        if (!codeLoginFragment!!.isAdded) {
            beginTransaction.add(R.id.content, codeLoginFragment!!)
        }
        if (!pwLoginFragment!!.isAdded) {
            beginTransaction.add(R.id.content, pwLoginFragment!!)
        }

        // This runs on every creation, so a recreated screen also starts on the code tab, which
        // agrees with isCodeLogin being reset to true.
        beginTransaction.show(codeLoginFragment!!)
        beginTransaction.hide(pwLoginFragment!!)
        beginTransaction.commit()

        iv_login_logo = findViewById(R.id.iv_login_logo);
        iv_back = findViewById(R.id.iv_back);
    }
}
