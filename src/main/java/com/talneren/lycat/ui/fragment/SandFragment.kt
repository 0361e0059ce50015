package com.talneren.lycat.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.OneLoginActivity
import com.talneren.lycat.ui.adapter.SandListAdapter
import com.talneren.lycat.ui.been.ChatBeen
import com.talneren.lycat.ui.been.ConfigBeen
import com.talneren.lycat.ui.been.SandChatBeen
import com.talneren.silent.ui.base.BaseFragment
import net.HttpManager
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import util.AntiShakeUtils
import util.Constants
import util.ResponseErrorsUtilS
import util.RomdomUtils
import util.SpUtil
import util.ToastUtil

/**
 * The sand tray chat: the user picks a scene from the header options (config/get), then tells what
 * goes into the tray; every message goes out on the Test socket as a SandChatBeen and the reply
 * streams into a bubble on the left. "Done" sends the last message with status 2: the first frame
 * of its reply opens SandEndFragment, with the text of an error (no uses left) or for the streamed
 * analysis.
 */
class SandFragment : BaseFragment() {
    private var recycle_sand: RecyclerView? = null
    private var et_chat: EditText? = null
    private var tv_end: TextView? = null
    private var sandAdapter: SandListAdapter? = null
    private val chatLists = mutableListOf<ChatBeen>()
    private var configs: List<ConfigBeen> = ArrayList()
    /** This session's relation_id, from evaluation/get-socket. */
    private var relationId = ""
    /** Set once the end is sent: the first frame of its reply moves on to SandEndFragment. */
    private var ending = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        chatLists.clear()
        relationId = ""
        ending = false
        val view = inflater.inflate(R.layout.fragment_sand, container, false)
        recycle_sand = view.findViewById(R.id.recycle_sand)
        et_chat = view.findViewById(R.id.et_chat)
        tv_end = view.findViewById(R.id.tv_end)
        recycle_sand?.layoutManager = LinearLayoutManager(context)
        sandAdapter = SandListAdapter(context)
        recycle_sand?.adapter = sandAdapter
        sandAdapter?.setData(chatLists)
        sandAdapter?.setOnClickListener { hideSoftKeyboard() }
        sandAdapter?.setOnHeaderClickListener { _, position, value -> send(value, configs[position].name, 1) }
        view.findViewById<View>(R.id.root).setOnClickListener { hideSoftKeyboard() }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { (activity as MainActivity).removeTop() }
        view.findViewById<View>(R.id.tv_send).setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            val text = et_chat?.text.toString().trim()
            if (text.isEmpty()) {
                return@setOnClickListener
            }
            et_chat?.setText("")
            send(text, text, 1)
        }
        tv_end?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it) || ending) {
                return@setOnClickListener
            }
            val text = et_chat?.text.toString().trim()
            et_chat?.setText("")
            hideSoftKeyboard()
            ending = true
            send(text, text, 2)
        }
        getSocket()
        return view
    }

    /** Sends one SandChatBeen; a non-empty shown text becomes the user's bubble. */
    private fun send(message: String, shown: String, status: Int) {
        if (shown.isNotEmpty()) {
            val chatBeen = ChatBeen()
            chatBeen.answer_or_question = 2
            chatBeen.content = shown
            chatLists.add(chatBeen)
            sandAdapter?.setData(chatLists)
            scrollBottom()
        }
        val been = SandChatBeen()
        been.message = message
        been.message_id = RomdomUtils.getUser()
        been.open_kf_id = Constants.Sand_kf_id
        been.relation_id = relationId
        been.status = status
        been.user = SpUtil.getUseId(LYCatApplication.context)
        // Once something is said, the tray can be finished.
        tv_end?.isEnabled = true
        tv_end?.alpha = 1f
        (activity as MainActivity).sendMsg(Gson().toJson(been), false)
    }

    fun acceptMsg(message: String) {
        if (!isVisible) {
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
        val error_message = jsonObject.optString("error_message")
        if (ending) {
            val mainActivity = activity as MainActivity
            // A reused page keeps the arguments of an earlier add when given none (addFragment).
            mainActivity.sandEndFragment?.arguments = null
            mainActivity.goSand2(error_message)
            // The rest of the reply is already on its way: the page must be in place before it.
            mainActivity.supportFragmentManager.executePendingTransactions()
            return
        }
        if (error_message.isNotEmpty()) {
            ToastUtil.showCenterToast(LYCatApplication.context, error_message)
            return
        }
        val messageId = jsonObject.optString("message_id")
        val chunk = jsonObject.optString("message")
        val end = jsonObject.optBoolean("is_end")
        var found = false
        for (i in chatLists) {
            if (i.message_id == messageId && i.answer_or_question != 2) {
                if (end) {
                    i.content = chunk
                    i.isEnd = true
                } else if (!i.isEnd) {
                    i.content = i.content + chunk
                }
                found = true
            }
        }
        if (!found) {
            val chatBeen = ChatBeen()
            chatBeen.answer_or_question = 1
            chatBeen.message_id = messageId
            chatBeen.content = chunk
            chatBeen.isEnd = end
            chatLists.add(chatBeen)
        }
        sandAdapter?.setData(chatLists)
        scrollBottom()
    }

    /**
     * Lets the host scroll the list to its last item.
     */
    fun scrollBottom() {
        val minus = sandAdapter?.itemCount?.minus(1)
        if (minus != null && minus >= 0) {
            recycle_sand?.scrollToPosition(minus)
        }
    }

    /** The header options: config/get, stored with SpUtil.putConfigInfo for SandListAdapter. */
    private fun getConfig() {
        HttpManager.init(context).apiRequest.getConfig(SpUtil.getToken(LYCatApplication.context), 1)
            .enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    val list = data(response.body())?.optJSONArray("list") ?: return
                    configs = Gson().fromJson(list.toString(), object : TypeToken<ArrayList<ConfigBeen>>() {}.type)
                    SpUtil.putConfigInfo(LYCatApplication.context, list.toString())
                    sandAdapter?.setHeader(true)
                }

                override fun onFailure(call: Call<String>, t: Throwable) {}
            })
    }

    private fun getSocket() {
        val token = SpUtil.getToken(LYCatApplication.context)
        val useId = SpUtil.getUseId(LYCatApplication.context)
        HttpManager.init(context).apiRequest.getSocket(token, useId, Constants.Sand_kf_id)
            .enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    relationId = data(response.body())?.optString("relation_id") ?: return
                    // The options come once the session is known, so nothing is sent without it.
                    getConfig()
                }

                override fun onFailure(call: Call<String>, t: Throwable) {}
            })
    }

    /** The data of a 200 reply; 100008 opens the login, other codes show their message. */
    private fun data(body: String?): JSONObject? {
        if (TextUtils.isEmpty(body)) return null
        try {
            val jsonObject = JSONObject(body)
            val code = jsonObject.optInt("code")
            if (code == 200) {
                return jsonObject.optJSONObject("data")
            } else if (code == 100008) {
                val activity = activity ?: return null
                startActivity(Intent(activity, OneLoginActivity::class.java))
                activity.finish()
            } else {
                ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    private fun hideSoftKeyboard() {
        val service = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        service?.hideSoftInputFromWindow(et_chat?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}
