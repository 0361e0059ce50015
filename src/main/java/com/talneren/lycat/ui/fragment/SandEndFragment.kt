/*
 * Shows the sandbox end screen and the text sent to it. A non-empty "args" string argument opens
 * the limit panel with that text, and either close control hides the panel again. acceptMsg takes
 * JSON messages and appends each piece to tv_message until a message marked is_end replaces the
 * text. After that, further messages leave the text unchanged; ended is reset each time the view
 * is created.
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

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SandEndFragment : BaseFragment() {
    private var mView: View? = null
    /**
     * Set once a message with is_end arrives; while it is true, acceptMsg no longer changes the
     * text.
     */
    private var ended = false

    private var root: RelativeLayout? = null
    private var tv_more_test: TextView? = null
    private var tv_message: TextView? = null
    private var rl_limit: RelativeLayout? = null
    /**
     * lateinit and filled with !! in initView, so initView must run before initEvent, as
     * onCreateView ensures.
     */
    private lateinit var iv_close: ImageView
    private lateinit var tv_confirm: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        ended = false
        mView = inflater.inflate(R.layout.fragment_sand_end, container, false)
        initView()
        initEvent()
        return mView
    }

    private fun initEvent() {
        root?.setOnClickListener {
            //防止页面点击穿透
        }

        // Calls MainActivity.removeTop after the repeat-tap check.
        tv_more_test?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            (activity as MainActivity).removeTop()
        }
        iv_close.setOnClickListener {
            rl_limit?.visibility = View.GONE
        }
        tv_confirm.setOnClickListener {
            rl_limit?.visibility = View.GONE
        }
    }

    private fun initView() {
        root = mView?.findViewById(R.id.root)

        tv_more_test = mView?.findViewById(R.id.tv_more_test)
        tv_message = mView?.findViewById(R.id.tv_message)
        rl_limit = mView?.findViewById(R.id.rl_limit)
        iv_close = mView?.findViewById(R.id.iv_close)!!
        tv_confirm = mView?.findViewById(R.id.tv_confirm)!!
        // A missing or empty "args" keeps the limit panel hidden.
        val args =arguments?.getString("args")
        if (args.isNullOrEmpty()){
            rl_limit?.visibility = View.GONE
        }else{
            tv_message?.text = args
            rl_limit?.visibility = View.VISIBLE
        }
    }

    fun acceptMsg(message:String){
        Log.d("Jimmy_websocket", "sandmessage:" + message)
        // message must be a JSON object string; otherwise JSONObject throws JSONException, which
        // is not caught here.
        val obj:JSONObject=JSONObject(message)
        val  error_message:String = obj.optString("error_message")
        val  is_end:Boolean = obj.optBoolean("is_end")
        val  msg:String = obj.optString("message")
        // An error message is only toasted. The text and the ended flag stay unchanged.
        if (!error_message.isNullOrEmpty()){
            //出现错误
            ToastUtil.showCenterToast(LYCatApplication.context,error_message)
            return
        }
        // Example: "Hel" then "lo" shows "Hello"; a following is_end message "Done" shows "Done",
        // and later messages are ignored.
        if (!ended){
            if (is_end){
                tv_message?.text = msg
                ended = true
            }else{
                // Pieces are appended to whatever tv_message already holds, including text set
                // from args in initView.
                tv_message?.text = tv_message?.text.toString()+msg
            }
        }


    }

}
