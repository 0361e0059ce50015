/*
 * Shows a login prompt over the main screen, titled with the fragment's "args" argument. Its close
 * button asks MainActivity to close the prompt; its login button clears the top screen, opens
 * OneLoginActivity and finishes MainActivity.
 */
package com.talneren.lycat.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.OneLoginActivity
import com.talneren.silent.ui.base.BaseFragment
import util.AntiShakeUtils
import util.BurialPointUtils

class GoLoginFragment :BaseFragment(){
    private var mView: View? = null
    private var tv_title: TextView? = null
    private var args = ""
    private var iv_close: ImageView? = null
    private var tv_go_login: TextView? = null
    private var root:LinearLayout?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or "args" key yields the text "null", which then becomes the
        // title.
        args = arguments?.getString("args").toString()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_go_login, container, false)
        initView()
        initEvent()
        return mView
    }

    private fun initEvent() {
        iv_close?.setOnClickListener {
            // Clicks that isInvalidClick rejects are ignored on both buttons.
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            (activity as MainActivity).closeGoLogin()
        }
        tv_go_login?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            // The cast assumes the host is MainActivity; removeTop runs before the new activity
            // starts, and the host is finished only after startActivity has been called from it.
            val mainActivity = activity as MainActivity
            mainActivity.removeTop()
            startActivity(Intent(activity, OneLoginActivity::class.java))
            mainActivity.finish()
            // The event is logged with the application context, which does not depend on the
            // activity that has just been finished.
            BurialPointUtils.burial_point(LYCatApplication.context, "login", "go_login")
        }
        // Consume clicks so they don't reach the views underneath
        root?.setOnClickListener {  }
    }

    private fun initView() {
        tv_title = mView?.findViewById(R.id.tv_title)
        tv_title?.text = args
        iv_close = mView?.findViewById(R.id.iv_close)
        tv_go_login = mView?.findViewById(R.id.tv_go_login)
        root = mView?.findViewById(R.id.root)
    }
}
