/*
 * Runs a chat screen that loads past chat pages over HTTP, types out a random greeting, and adds
 * the user's questions and streamed answers to one list that the adapter draws. Before a message
 * is sent, the server is asked whether uses remain: the temporary check runs when no token is
 * stored and the paid check runs otherwise. Only a non-zero remaining count reaches sendInfo,
 * which hands the JSON to the host activity's socket. Answers come back through acceptMsg, which
 * merges chunks into the answer entry with the same message_id. Showing the fragment connects the
 * host's socket and hiding it closes it.
 */
package com.talneren.lycat.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.OneLoginActivity
import com.talneren.lycat.ui.adapter.MessageListAdapter
import com.talneren.lycat.ui.been.ChatBeen
import com.talneren.lycat.ui.been.ChatLikeBeen
import com.talneren.lycat.ui.been.ChatRecordRequestBeen
import com.talneren.lycat.ui.been.ChatSendBeen
import com.talneren.lycat.ui.been.TempChatBeen
import com.talneren.lycat.ui.been.UniqueBeen
import com.talneren.lycat.ui.dialog.MemberDialog
import com.talneren.silent.ui.base.BaseFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Random
import java.util.concurrent.TimeUnit
import net.HttpManager
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import util.AntiShakeUtils
import util.Constants
import util.Dateutils
import util.ProgrssUtil
import util.ResponseErrorsUtilS
import util.RomdomUtils
import util.SpUtil
import util.ToastUtil
import util.UsersManager

/**
 * Must be hosted by MainActivity, because sendInfo and onHiddenChanged cast the activity to it to
 * reach the socket calls.
 */
class HeatFragment : BaseFragment() {

    /**
     * Inflated layout; initView looks up every child view from it, so initView must run after
     * inflation.
     */
    private var mView: View? = null
    private var et_chat: EditText? = null
    private var chat_list: RecyclerView? = null
    /**
     * Created in initView. Until onCreateView runs it is null, so any callback that arrives
     * earlier skips its adapter calls through the safe-call operator.
     */
    var msgAdapter: MessageListAdapter? = null
    /**
     * Page number for the next history request. It only grows after a non-empty older-history
     * load, so the first header click asks again for the page that onCreate already fetched; that
     * earlier fetch only set the header.
     */
    var page = 1;
    /**
     * Kept oldest first: index 0 is the cutoff for older history, and the last entry drives
     * scrolling, the greeting age check and the assistant field in sendInfo.
     */
    var chatLists = mutableListOf<ChatBeen>()
    private var iv_send: ImageView? = null
    private var ll_send: LinearLayout? = null
    private var ll_rootView: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists; with first = true it only decides whether the load-more
        // header shows and adds no entries.
        getChatRecord(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        Log.d("Jimmy_heat", "onCreateView")
        mView = inflater.inflate(R.layout.fragment_heat, container, false)
        // The order matters: initView creates the adapter that initEvent attaches listeners to,
        // and showHello needs the adapter to display the greeting.
        initView()
        initEvent()
        showHello()
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initEvent() {
        msgAdapter?.setOnClickListener {
            hideSoftKeyboard()
        }
        // Each listener first drops clicks that AntiShakeUtils reports as invalid for that view.
        msgAdapter?.setOnLikeClickListener { view, been ->
            if (AntiShakeUtils.isInvalidClick(view)) {
                return@setOnLikeClickListener
            }
            chatLike(been)
        }
        msgAdapter?.setOnHeaderClickListener { view ->
            if (AntiShakeUtils.isInvalidClick(view)) {
                return@setOnHeaderClickListener
            }
            // The header click loads an older page, which is then prepended to chatLists.
            getChatRecord(false)
        }
        et_chat?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                var handled = false
                // Only the key-down of Enter starts a send and returns true; every other key
                // event, including the Enter key-up, returns false and is left to the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event!!.action == KeyEvent.ACTION_DOWN
                ) {
                    // With no stored token the temporary check decides; otherwise the paid check
                    // decides. Either one calls sendInfo only when remain_times is non-zero.
                    if (TextUtils.isEmpty(SpUtil.getToken(LYCatApplication.context))) {
                        checkTempPay()
                    } else {
                        checkPay()
                    }
                    handled = true
                }
                return handled

            }

        })
        ll_send?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            Log.d("hzy_chat", "iv_send click")
            if (TextUtils.isEmpty(SpUtil.getToken(LYCatApplication.context))) {
                checkTempPay()
            } else {
                checkPay()
            }
        }

        ll_rootView?.setOnClickListener {
            hideSoftKeyboard()
        }
    }

    /**
     * Reached only from the checkPay and checkTempPay callbacks. Empty input returns before the
     * field is cleared or anything is sent.
     */
    private fun sendInfo() {
        val string = et_chat?.text.toString()
        if (string.isEmpty()) {
            return
        }
        hideSoftKeyboard()
        et_chat?.setText("")
        // The same id goes on the local question entry and on the outgoing payload.
        val uniqueId = RomdomUtils.getUser()
        val chatBeen = ChatBeen()
        // 1 marks a user question; acceptMsg and showHello create answers with 2, and acceptMsg
        // only merges into entries marked 2.
        chatBeen.answer_or_question = 1
        chatBeen.message_id = uniqueId
        chatBeen.agent_id = 0
        chatBeen.chat_type = 3
        chatBeen.content = string
        chatBeen.open_kf_id = "YOUR_OPEN_KF_ID"
        chatBeen.created_at = Dateutils.getNowDate()
        if (chatLists.size > 0) {
            val previous = chatLists.get(chatLists.size - 1)
            Log.d("Jimmy_websocket", "previous.message_id:" + previous.message_id)
            // Only showHello creates entries with an empty message_id. A greeting that is the last
            // entry is therefore sent as the assistant text with the next question. Example: list
            // [greeting "Hi there"], user types "ok" → assistant = "Hi there". After a streamed
            // answer, assistant is left unset.
            if (previous.message_id.isNullOrEmpty()) {
                chatBeen.assistant = previous.content
            }
        }

        chatLists.add(chatBeen)
        msgAdapter?.setData(chatLists)
        // The scroll runs 100 ms later, not inline, so it happens after this setData call;
        // acceptMsg scrolls at once instead.
        chat_list?.postDelayed(Runnable {
            val minus = msgAdapter?.getItemCount()?.minus(1)
            Log.d("Jimmy_recycle", "minus:" + minus)
            if (minus != null) {
                chat_list?.scrollToPosition(minus)
            }
        }, 100)

        val chatSendBeen = ChatSendBeen()
        chatSendBeen.message = string
        chatSendBeen.message_id = uniqueId
        chatSendBeen.open_kf_id = "YOUR_OPEN_KF_ID"
        chatSendBeen.user = SpUtil.getUseId(LYCatApplication.context)
        chatSendBeen.assistant = chatBeen.assistant
        // The payload is serialized here and sent through the host activity; the question entry is
        // already on screen whatever happens to the send.
        val comment = Gson().toJson(chatSendBeen)
        (activity as MainActivity).sendMsg(comment, false)
    }

    /**
     * Uses the window token of the activity's currently focused view, so the keyboard is hidden
     * whichever view holds focus.
     */
    private fun hideSoftKeyboard() {
        //隐藏软键盘
        val service: InputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        service.hideSoftInputFromWindow(
            activity?.getCurrentFocus()?.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    private fun initView() {
        et_chat = mView?.findViewById(R.id.et_chat)
        chat_list = mView?.findViewById(R.id.chat_list)

        val layoutManager = LinearLayoutManager(context)
        chat_list?.setLayoutManager(layoutManager)

        msgAdapter = MessageListAdapter(context)
        chat_list?.setAdapter(msgAdapter)

        iv_send = mView?.findViewById(R.id.iv_send)
        ll_send = mView?.findViewById(R.id.ll_send)

        ll_rootView = mView?.findViewById(R.id.ll_rootView)
    }

    /**
     * With first = true the response only sets the header; with first = false, records older than
     * chatLists[0] are prepended and page advances.
     */
    private fun getChatRecord(first: Boolean) {
        val chatRecordRequestBeen = ChatRecordRequestBeen()
        chatRecordRequestBeen.page = page
        // Ten records are requested per page.
        chatRecordRequestBeen.page_size = 10
        chatRecordRequestBeen.user = SpUtil.getUseId(
            LYCatApplication.context
        )
        chatRecordRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID"
        chatRecordRequestBeen.start_created_at = ""
        chatRecordRequestBeen.end_created_at = ""
        val requestBody = Gson().toJson(chatRecordRequestBeen)
        Log.d("Jimmy_log", "requestBody:" + requestBody)
        HttpManager.init(context).getApiRequest().getChatRecord(requestBody)
            .enqueue(object : Callback<String?> {
                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    val body = response.body()
                    Log.d("Jimmy_log", "body:" + body)
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            val jsonObject = JSONObject(body)
                            val code = jsonObject.optInt("code")
                            if (code == 200) {
                                val data = jsonObject.optJSONObject("data")
                                if (data != null) {
                                    val list = data.optString("list")
                                    Log.d("Jimmy_log", "list:" + list)
                                    Log.d("Jimmy_log", "list.isNullOrEmpty():" + list.isNullOrEmpty())
                                    Log.d("Jimmy_log", "list == null:" + (list == null))
                                    Log.d("Jimmy_log", "list == null:" + (list == "null"))
                                    // optString gives "" for a missing key and "null" for a JSON
                                    // null, so both mean there is no history.
                                    if (list.isNullOrEmpty() || list == "null") {
                                        if (first) {
                                            msgAdapter?.setHeader(false)
                                        }
                                    } else {
                                        val chatBeens = Gson().fromJson<MutableList<ChatBeen>>(
                                            list,
                                            object : TypeToken<MutableList<ChatBeen>>() {}.type
                                        )
                                        // On the first load the header, which offers older
                                        // messages, shows only when the server returned at least
                                        // one record.
                                        if (first) {
                                            if (chatBeens.isEmpty()) {
                                                msgAdapter?.setHeader(false)
                                            } else {
                                                msgAdapter?.setHeader(true)
                                            }
                                        } else {
                                            if (chatBeens.isNotEmpty()) {
                                                // Records at or after the oldest shown entry's time
                                                // are dropped, so entries already on screen are not
                                                // duplicated. Each kept record goes to index 0,
                                                // which reverses the page's order. Example: page
                                                // [t5, t4] with oldest t6 gives [t5, t6] and then
                                                // [t4, t5, t6].
                                                val oldest = chatLists.get(0)
                                                val time = Dateutils.getTime(oldest.created_at)
                                                for (i in chatBeens) {
                                                    // Marking history as ended stops acceptMsg from
                                                    // appending later chunks to it.
                                                    i.isEnd = true
                                                    if (Dateutils.getTime(i.created_at) < time) {
                                                        chatLists.add(0, i)
                                                    }
                                                }
                                                msgAdapter?.setData(chatLists)
                                                // Only advances after a non-empty page, so an empty
                                                // page lets the next click retry the same number.
                                                page++
                                            }
                                        }
                                    }
                                }
                            } else {
                                ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
                                // Code 100008 opens the login screen and finishes the host
                                // activity; other error codes are only passed to parseError.
                                if (code == 100008) {
                                    val activity = activity
                                    if (activity != null) {
                                        startActivity(Intent(activity, OneLoginActivity::class.java))
                                        activity.finish()
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<String?>, t: Throwable) {}
            })
    }

    /**
     * Called by the host for each socket frame. The message must be JSON object text, because the
     * JSONObject constructor throws on anything else and nothing here catches it.
     */
    fun acceptMsg(message: String) {
        Log.d("Jimmy_websocket", "heatmessage:" + message)
        val jsonObject = JSONObject(message)
        val emoji = jsonObject.optString("emoji")
        val errorMessage = jsonObject.optString("error_message")
        val end = jsonObject.optBoolean("is_end")
        val string = jsonObject.optString("message")
        val messageId = jsonObject.optString("message_id")
        val createdAt = jsonObject.optString("created_at")
        // A frame with a non-empty error_message only shows a toast and leaves the list unchanged.
        if (!errorMessage.isNullOrEmpty()) {
            ToastUtil.showCenterToast(LYCatApplication.context, errorMessage)
            return
        }
        var found = false
        for (i in chatLists) {
            if (i.message_id == messageId && i.answer_or_question == 2) {
                // The final frame replaces the content with the full message and stores
                // chat_record_id, which chatLike needs. Earlier frames append only while the entry
                // is not ended, so chunks after the final frame are ignored. Example: "Hel", then
                // "lo", then end "Hello" gives "Hel", "Hello", "Hello".
                if (end) {
                    i.chat_record_id = jsonObject.optString("chat_record_id")
                    i.content = string
                    i.isEnd = true
                } else {
                    if (!i.isEnd) {
                        i.content = i.content + string
                    }
                }
                found = true
            }
        }
        // A message_id seen for the first time opens a new answer bubble holding the first chunk;
        // when that chunk is already the final frame, the bubble ends there with its record id.
        if (!found) {
            val chatBeen = ChatBeen()
            chatBeen.answer_or_question = 2
            chatBeen.message_id = messageId
            chatBeen.agent_id = 0
            chatBeen.chat_type = 3
            chatBeen.content = string
            if (end) chatBeen.chat_record_id = jsonObject.optString("chat_record_id")
            chatBeen.isEnd = end
            chatBeen.open_kf_id = "YOUR_OPEN_KF_ID"
            chatBeen.created_at = Dateutils.getNowDate()
            chatLists.add(chatBeen)
        }
        Log.d("Jimmy_websocket", "chatLists:" + chatLists.size)
        // Every frame pushes the whole list again and scrolls straight to the last item.
        msgAdapter?.setData(chatLists)
        val minus = msgAdapter?.getItemCount()?.minus(1)
        if (minus != null) {
            chat_list?.scrollToPosition(minus)
        }
    }

    /**
     * Called on show and hide transactions. Showing connects the host socket and hiding closes it.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d("Jimmy_fragment", "heat hidden:" + hidden)
        if (!hidden) {
            (activity as MainActivity).connectHeatSocket()
            // A greeting is added when the list is empty or the newest entry is more than
            // 3,600,000 ms old. Example: newest entry 90 minutes ago is 5,400,000 ms, so a
            // greeting is shown.
            if (chatLists.size > 0) {
                val chatBeen = chatLists.get(chatLists.size - 1)
                val timeInMillis = Calendar.getInstance().timeInMillis
                if (timeInMillis - Dateutils.getTime(
                        chatBeen.created_at
                    ) > 3600 * 1000
                ) {
                    showHello()
                }
            } else {
                showHello()
            }
        } else {
            (activity as MainActivity).closeSocket()
        }

    }

    /**
     * Adds an answer-type entry with an empty message_id; sendInfo relies on that empty id to
     * recognize a greeting.
     */
    private fun showHello() {
        Log.d("Jimmy_fragment", "showHello")
        // The greeting text is picked at random from Constants.SayHellos.
        val nextInt = Random().nextInt(Constants.SayHellos.size)
        val hello = Constants.SayHellos.get(nextInt)

        val chatBeen = ChatBeen()
        chatBeen.answer_or_question = 2
        chatBeen.message_id = ""
        chatBeen.agent_id = 0
        chatBeen.chat_type = 3
        chatBeen.open_kf_id = "YOUR_OPEN_KF_ID"
        chatBeen.created_at = Dateutils.getNowDate()
        Log.d("Jimmy_time", "chatBeen.created_at:" + chatBeen.created_at)
        chatLists.add(chatBeen)

        // The first character shows at once, before the timer starts.
        chatBeen.content = hello.substring(0, 1)
        msgAdapter?.setData(chatLists)

        // Reveal the greeting one character at a time
        Observable.interval(2, 200, TimeUnit.MILLISECONDS)
            .take(hello.length.toLong() + 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Long) {
                    Log.d("hzy_time", "value:" + t)

                    // The same entry object that sits in chatLists is changed in place. observeOn
                    // keeps these updates on the main thread.
                    chatBeen.content = hello.substring(0, t.toInt())
                    msgAdapter?.setData(chatLists)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
    }

    /**
     * Sends type 2 when is_like is 1 and type 1 otherwise. On code 200, is_like takes the sent
     * type, so repeated clicks alternate between 1 and 2. The entry's chat_record_id comes from
     * history or from the final stream frame.
     */
    private fun chatLike(chatBeen: ChatBeen) {
        val chatSendBeen = ChatLikeBeen()
        val useId = SpUtil.getUseId(LYCatApplication.context)
        chatSendBeen.user = useId
        chatSendBeen.chat_record_id = chatBeen.chat_record_id
        if (chatBeen.is_like != 1) {
            chatSendBeen.type = 1
        } else {
            chatSendBeen.type = 2
        }

        val requestBody = Gson().toJson(chatSendBeen)
        Log.d("hzy", "requestBody:" + requestBody)
        HttpManager.init(context).getApiRequest().chatLike(requestBody)
            .enqueue(object : Callback<String?> {
                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    val body = response.body()
                    Log.d("hzy", "body:" + body)
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            val jsonObject = JSONObject(body)
                            val code = jsonObject.optInt("code")
                            if (code == 200) {
                                chatBeen.is_like = chatSendBeen.type
                                // The entry was changed in place rather than replaced, so the
                                // whole adapter is refreshed.
                                msgAdapter?.notifyDataSetChanged()
                            } else {
                                ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<String?>, t: Throwable) {
                    ProgrssUtil.dismass()
                }
            })
    }

    /**
     * Public so that the host can scroll to the newest entry.
     */
    fun scrollBottom() {
        val minus = msgAdapter?.getItemCount()?.minus(1)
        Log.d("Jimmy_recycle", "minus:" + minus)
        if (minus != null) {
            chat_list?.scrollToPosition(minus)
        }
    }

    /**
     * The paid check sends the stored token together with the request body.
     */
    private fun checkPay() {
        val uniqueBeen = UniqueBeen("YOUR_OPEN_KF_ID")
        val requestBody = Gson().toJson(uniqueBeen)
        HttpManager.init(context).getApiRequest()
            .checkPay(SpUtil.getToken(LYCatApplication.context), requestBody)
            .enqueue(object : Callback<String?> {
                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    val body = response.body()
                    Log.d("Jimmy_time", "body:" + body)
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            val jsonObject = JSONObject(body)
                            val code = jsonObject.optInt("code")
                            if (code == 200) {
                                val data = jsonObject.optJSONObject("data")
                                // A missing remain_times reads as 0, which opens the membership
                                // dialog instead of sending.
                                val remainTimes = data.optInt("remain_times")
                                val enabled = data.optInt("enabled")
                                val userInfo =
                                    UsersManager.getInstance().getUserInfo(
                                        LYCatApplication.context
                                    )
                                if (userInfo != null) {
                                    Log.d("Jimmy_time", "userInfo.level:" + userInfo.level)
                                    // Levels 2 and 3 differ from other levels only in the
                                    // MemberDialog's third argument (2 instead of 0); in both
                                    // cases a non-zero count sends the message. When no userInfo
                                    // is stored, nothing happens.
                                    if (userInfo.level != 2 && userInfo.level != 3) {
                                        if (remainTimes == 0) {
                                            val memberDialog = activity?.let {
                                                MemberDialog(
                                                    it,
                                                    R.style.BottomSheetDialog,
                                                    0
                                                )
                                            }
                                            memberDialog?.show(activity as Activity)
                                        } else {
                                            sendInfo()
                                        }
                                    } else {
                                        if (remainTimes == 0) {
                                            val memberDialog = activity?.let {
                                                MemberDialog(
                                                    it,
                                                    R.style.BottomSheetDialog,
                                                    2
                                                )
                                            }
                                            memberDialog?.show(activity as Activity)
                                        } else {
                                            sendInfo()
                                        }
                                    }
                                }
                            } else {
                                // Apart from 100008, which leads to the login screen, non-200
                                // codes are ignored here, unlike in getChatRecord.
                                if (code == 100008) {
                                    val activity = activity
                                    if (activity != null) {
                                        startActivity(Intent(activity, OneLoginActivity::class.java))
                                        activity.finish()
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<String?>, t: Throwable) {}
            })
    }

    /**
     * Used when no token is stored. A zero remain_times shows the limit_option toast, and non-200
     * codes are ignored.
     */
    private fun checkTempPay() {
        val tempChatBeen = TempChatBeen()
        tempChatBeen.user = SpUtil.getUseId(LYCatApplication.context)
        tempChatBeen.open_kf_id = "YOUR_OPEN_KF_ID"
        val requestBody = Gson().toJson(tempChatBeen)
        HttpManager.init(context).getApiRequest().checkTempPay(requestBody)
            .enqueue(object : Callback<String?> {
                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    val body = response.body()
                    Log.d("Jimmy_time", "body:" + body)
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            val jsonObject = JSONObject(body)
                            val code = jsonObject.optInt("code")
                            if (code == 200) {
                                val data = jsonObject.optJSONObject("data")
                                val remainTimes = data.optInt("remain_times")
                                if (remainTimes == 0) {
                                    ToastUtil.showCenterToast(
                                        LYCatApplication.context,
                                        getString(R.string.limit_option)
                                    )
                                } else {
                                    sendInfo()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<String?>, t: Throwable) {}
            })
    }
}
