/*
 * Shows a panel whose text is built from a series of JSON messages passed to acceptMsg. When the
 * fragment's "args" argument holds text, that text is shown at once and the limit panel rl_limit
 * is made visible; otherwise the panel stays hidden. Each later message appends its chunk to the
 * text, until one marked as the end replaces the text and makes the fragment ignore all further
 * chunks.
 */
package com.talneren.lycat.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.silent.ui.base.BaseFragment
import org.json.JSONObject
import util.AntiShakeUtils
import util.ToastUtil

class DreamTest3Fragment : BaseFragment() {
    private var mView: View? = null
    private var root: RelativeLayout? = null
    private var tv_more_test: TextView? = null
    private var tv_message: TextView? = null
    private var rl_limit: RelativeLayout? = null
    private lateinit var iv_close: ImageView
    private lateinit var tv_confirm: TextView
    /**
     * Set by the first message with is_end true; reset whenever the view is recreated, so a new
     * view accepts chunks again.
     */
    private var ended=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        ended=false
        mView = inflater.inflate(R.layout.fragment_dream_test3, container, false)
        initView()
        initEvent()
        return mView
    }

    private fun initEvent() {
        // Consume clicks so they don't reach the views underneath
        root?.setOnClickListener {  }
        tv_more_test?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            (activity as MainActivity).removeTop()
        }
        iv_close.setOnClickListener { rl_limit?.visibility = View.GONE }
        tv_confirm.setOnClickListener { rl_limit?.visibility = View.GONE }
    }

    private fun initView() {
        root = mView?.findViewById(R.id.root)
        tv_more_test = mView?.findViewById(R.id.tv_more_test)
        tv_message = mView?.findViewById(R.id.tv_message)
        rl_limit = mView?.findViewById(R.id.rl_limit)
        iv_close = mView?.findViewById(R.id.iv_close)!!
        tv_confirm = mView?.findViewById(R.id.tv_confirm)!!
        val args = arguments?.getString("args")
        if (!args.isNullOrEmpty()) {
            tv_message?.text = args
            rl_limit?.visibility = View.VISIBLE
        }else{
            rl_limit?.visibility = View.GONE
        }
    }

    fun acceptMsg(message: String) {
        Log.d("Jimmy_websocket", "heatmessage:$message")
        val jsonObject = JSONObject(message)
         val error_message = jsonObject.optString("error_message")
        // A missing is_end reads as false and a missing message as an empty string, so such a
        // chunk adds nothing.
        val is_end = jsonObject.optBoolean("is_end")
        val messageStr = jsonObject.optString("message")
        // An error message wins over any text: it is shown as a toast, and neither the displayed
        // text nor the ended flag changes.
        if (!error_message.isNullOrEmpty()) {
           ToastUtil.showCenterToast(LYCatApplication.context,error_message)
           return
        }
        if (ended){
          return
        }
        if (is_end){
            tv_message?.text=messageStr
            ended=true
        }else{
            // Example: with "Hi" shown, a chunk with message " there" gives "Hi there"; a later
            // is_end chunk with "Hi there!" replaces the text whole, and chunks after that stop at
            // the ended check.
            tv_message?.text=tv_message?.text.toString()+messageStr
        }

    }
}
