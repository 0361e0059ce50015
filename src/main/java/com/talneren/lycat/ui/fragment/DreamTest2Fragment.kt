package com.talneren.lycat.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.been.SandChatBeen
import com.talneren.silent.ui.base.BaseFragment
import org.json.JSONException
import org.json.JSONObject
import util.AntiShakeUtils
import util.Constants
import util.RomdomUtils
import util.SpUtil

/**
 * The user writes the dream, which goes out on the Test socket with the session's relation_id
 * (args). The first frame of the reply decides the next page: an error (the day's quota is used)
 * is shown on DreamTest3Fragment's limit panel, anything else streams there as the interpretation.
 */
class DreamTest2Fragment : BaseFragment() {
    private var et_dream: EditText? = null
    private var tv_send: TextView? = null
    /** Set while the dream sent waits for its reply. */
    private var waiting = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        waiting = false
        val view = inflater.inflate(R.layout.fragment_dream_test2, container, false)
        et_dream = view.findViewById(R.id.et_dream)
        tv_send = view.findViewById(R.id.tv_send)
        view.findViewById<View>(R.id.root).setOnClickListener { hideSoftKeyboard() }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { (activity as MainActivity).removeTop() }
        tv_send?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            send()
        }
        return view
    }

    private fun send() {
        val dream = et_dream?.text.toString().trim()
        if (dream.isEmpty() || waiting) {
            return
        }
        hideSoftKeyboard()
        val been = SandChatBeen()
        been.message = dream
        been.message_id = RomdomUtils.getUser()
        been.open_kf_id = Constants.Dream_kf_id
        been.relation_id = arguments?.getString("args")
        been.user = SpUtil.getUseId(LYCatApplication.context)
        waiting = true
        tv_send?.isEnabled = false
        tv_send?.setText(R.string.dreaming)
        (activity as MainActivity).sendMsg(Gson().toJson(been), false)
    }

    fun acceptMsg(message: String) {
        if (!waiting) {
            return
        }
        val jsonObject = try {
            JSONObject(message)
        } catch (e: JSONException) {
            return
        }
        if (!jsonObject.has("is_end") && !jsonObject.has("error_message")) {
            return
        }
        waiting = false
        val mainActivity = activity as MainActivity
        // A reused page keeps the arguments of an earlier add when given none (addFragment).
        mainActivity.dreamTest3Fragment?.arguments = null
        mainActivity.goDream3(jsonObject.optString("error_message"))
        // The rest of the reply is already on its way: the page must be in place before it.
        mainActivity.supportFragmentManager.executePendingTransactions()
    }

    private fun hideSoftKeyboard() {
        val service = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        service?.hideSoftInputFromWindow(et_dream?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}
