/*
 * Runs one page of a two-player chat round: it inflates a shared layout, shows the story streamed
 * in over the room socket, lets the player send one move, and moves both players on once two moves
 * are in. Subclasses are told apart only by `is` checks, which pick the page number sent as
 * `status` and the `MainActivity.goToAd…` call for the previous and next page. Outgoing messages
 * are `AdRequestBeen` objects turned into JSON with Gson and passed to `MainActivity.sendMsg`.
 * Incoming frames reach `acceptRound`, which shares `msgs`, `tempMessage`, `streamEndTime` and
 * `nextOpened` with `sendText`. After the story ends, a 60-second countdown opens the input and
 * sends the typed text when it runs out.
 */
package com.talneren.lycat.ui.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.adapter.AdMsgAdapter
import com.talneren.lycat.ui.been.AdRequestBeen
import com.talneren.silent.ui.base.BaseFragment
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

import util.AntiShakeUtils
import util.SpUtil
import util.ToastUtil

open class BaseAdFragment: BaseFragment() {
    var mView: View? = null
    var tv_sec: TextView? = null
    var iv_left: ImageView? = null
    var iv_right: ImageView? = null
    var pro: ProgressBar? = null
    var tv_play_enable: TextView? = null
    var ll_no_can_send: LinearLayout? = null
    var ll_can_send: LinearLayout? = null
    var iv_close: ImageView? = null
    var tv_message: TextView? = null
    var et_chat: EditText? = null
    var ll_send: LinearLayout? = null
    var iv_send: ImageView? = null
    var tv_play: TextView? = null
    var tv_title: TextView? = null
    /**
     * Role letter read from the "args" argument in initView; it goes out as `user_name` and is
     * compared with incoming `user_name` to drop this player's own echoed moves.
     */
    var play = ""
    var recycle_msg: RecyclerView? = null
    var adMsgAdapter: AdMsgAdapter? = null
    /**
     * Moves of the current page from both players; its size reaching 2 is the signal to open the
     * next page.
     */
    var msgs: MutableList<AdRequestBeen> = ArrayList()
    var dialogueId = ""
    /**
     * Counts story frames marked `is_end`; while it is 0 story frames are accepted, so any story
     * frame after the end is ignored.
     */
    var streamEndTime:Int=0
    /**
     * Stays in the instance across view recreation, so arrows are hidden only on the first view
     * built after creation or after clearData.
     */
    var first: Boolean = true

    var root: RelativeLayout? = null
    /**
     * Story text so far; kept across view recreation so initView can restore it and openRound can
     * skip asking again.
     */
    var tempMessage = ""
    /**
     * Makes sure acceptRound calls `next` at most once per created view.
     */
    var nextOpened:Boolean=false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("Jimmy_frament", "first:$first")
    }

    /**
     * Resets the per-view round guards each time the view is built; the listeners in initEvent
     * need the views that initView finds, so initView must run first.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_ad_test1, container, false)
        streamEndTime=0
        initView()
        initEvent()
        nextOpened=false
        return mView
    }



    private fun initEvent() {
        // Forward arrow: the page type picks the next page, and the fifth page leads to the end
        // screen; removeTop is called before the new page opens.
        iv_right?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            val mainActivity = activity as MainActivity
            if (this is AdTest1Fragement) {
                mainActivity.removeTop()
                mainActivity.goToAd2(play)
            }
            if (this is AdTest2Fragement) {
                mainActivity.removeTop()
                mainActivity.goToAd3(play)
            }
            if (this is AdTest3Fragement) {
                mainActivity.removeTop()
                mainActivity.goToAd4(play)
            }
            if (this is AdTest4Fragement) {
                mainActivity.removeTop()
                mainActivity.goToAd5(play)
            }
            if (this is AdTest5Fragement) {
                mainActivity.removeTop()
                mainActivity.goToAdEnd(play)
            }
        }
        // Back arrow has no case for AdTest1Fragement, so a tap there does nothing (initView also
        // hides it on that page).
        iv_left?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            val mainActivity = activity as MainActivity
            if (this is AdTest2Fragement) {
                mainActivity.removeTop()
                mainActivity.goToAd(play)
            }
            if (this is AdTest3Fragement) {
                mainActivity.removeTop()
                mainActivity.goToAd2(play)
            }
            if (this is AdTest4Fragement) {
                mainActivity.removeTop()
                mainActivity.goToAd3(play)
            }
            if (this is AdTest5Fragement) {
                mainActivity.removeTop()
                mainActivity.goToAd4(play)
            }
        }
        root?.setOnClickListener {
            hideSoftKeyboard()
        }
        iv_close?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                showCloseDialog()
        }
        et_chat?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Enter on key-down sends only while the send button is enabled, and returning
                // true consumes the key; key-up and other keys fall through to the default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event!!.action == KeyEvent.ACTION_DOWN) {
                        //处理事件
                        if (ll_send != null && ll_send!!.isEnabled) {
                            sendMsg()
                            return true
                        }
                    }
                }
                return false
            }

        })
        ll_send?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            sendMsg()
        }
    }
    /**
     * Puts the page back to its starting look: "60" and 100% match what the countdown shows at its
     * first tick, and `first` is reset so the arrows are hidden again next time.
     */
    fun clearData(){
        Log.d("Jimmy_frament","clearData")
        cancelCountDown()
        tv_sec?.text="60"
        pro?.progress=100
        tempMessage=""
        tv_message?.text=""
        msgs.clear()
        adMsgAdapter?.setData(msgs)
        first=true
    }

    /**
     * An empty input is ignored here; the timeout path calls sendText directly and skips this
     * check.
     */
    private fun sendMsg() {
        val msg = et_chat?.text.toString()
        if (msg.isEmpty()) return
        sendText(msg)
    }

    /**
     * Builds the move with `type` 1 and `status` equal to the page number (AdTest3Fragement gives
     * 3), adds it to the local list, sends it, and locks the input.
     */
    private fun sendText(msg: String) {
                hideSoftKeyboard()
                et_chat?.setText("")
                val mainActivity = activity as MainActivity
        val channelId = mainActivity.getChannelId()
                val adTestBeen = AdRequestBeen()
                adTestBeen.user = SpUtil.getUseId(LYCatApplication.context)
                adTestBeen.typeStatus = "sendMsg"
                adTestBeen.open_kf_id= "YOUR_KF_ID"
                adTestBeen.kf_id= "YOUR_KF_ID"
                adTestBeen.user_name = play
                adTestBeen.content = msg
                Log.d("Jimmy_log","this is AdTest1Fragement:${this is AdTest1Fragement}")
                adTestBeen.type = 1
                if(this is AdTest1Fragement)adTestBeen.status = 1
                if(this is AdTest2Fragement)adTestBeen.status = 2
                if(this is AdTest3Fragement)adTestBeen.status = 3
                if(this is AdTest4Fragement)adTestBeen.status = 4
                if(this is AdTest5Fragement)adTestBeen.status = 5
                adTestBeen.dialogue_id = dialogueId
                adTestBeen.channel_id = channelId
                val json = Gson().toJson(adTestBeen)
        Log.d("Jimmy_ad", "json:$json")
        // The own move is added locally at once; the partner's arrives through acceptRound, and
        // either order makes the size reach 2.
        msgs.add(adTestBeen)
                adMsgAdapter?.setData(msgs)
                mainActivity.sendMsg(json, false)
                // Example: the partner's move came first (size 1), so this send makes it 2 and the
                // next page opens here rather than in acceptRound.
                if (msgs.size == 2) {
                    if(this is AdTest1Fragement)mainActivity.goToAd2(play)
                    if(this is AdTest2Fragement)mainActivity.goToAd3(play)
                    if(this is AdTest3Fragement)mainActivity.goToAd4(play)
                    if(this is AdTest4Fragement)mainActivity.goToAd5(play)
                    if(this is AdTest5Fragement)mainActivity.goToAdEnd(play)
                    cancelCountDown()
                    pro?.progress = 100
                }
                // Switches to the waiting panel; the countdown checks this panel to decide whether
                // to auto-send.
                ll_no_can_send?.visibility = View.VISIBLE
                ll_can_send?.visibility = View.GONE
              }

    /**
     * With no activity attached the cast throws; the exception is swallowed so a tap never
     * crashes.
     */
    private fun hideSoftKeyboard() {
        try {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
        }
    }

    /**
     * Finds the views, sets the arrows and role labels, and binds the adapter to `msgs`, so moves
     * kept from before a view recreation show again.
     */
    private fun initView() {
        ll_no_can_send = mView?.findViewById(R.id.ll_no_can_send)
        ll_can_send = mView?.findViewById(R.id.ll_can_send)
        tv_play_enable = mView?.findViewById(R.id.tv_play_enable)
        tv_sec = mView?.findViewById(R.id.tv_sec)
        iv_left = mView?.findViewById(R.id.iv_left)
        iv_right = mView?.findViewById(R.id.iv_right)
        pro = mView?.findViewById(R.id.pro)
        Log.d("Jimmy_frament","i_first:$first")
        // The first build hides both arrows; later builds show them, except the back arrow on the
        // first page.
        if(first){
            first=false
            iv_left?.visibility=View.GONE
            iv_right?.visibility=View.GONE
        }
        else {
            iv_left?.visibility=View.VISIBLE
            if(this is AdTest1Fragement)iv_left?.visibility=View.GONE
            iv_right?.visibility=View.VISIBLE
        }

        root = mView?.findViewById(R.id.root)
        iv_close = mView?.findViewById(R.id.iv_close)
        tv_message = mView?.findViewById(R.id.tv_message)
        if(tempMessage.isNotEmpty()) tv_message?.text=tempMessage
        et_chat = mView?.findViewById(R.id.et_chat)
        ll_send = mView?.findViewById(R.id.ll_send)
        iv_send = mView?.findViewById(R.id.iv_send)
        tv_play = mView?.findViewById(R.id.tv_play)
        tv_title = mView?.findViewById(R.id.tv_title)
        recycle_msg = mView?.findViewById(R.id.recycle_msg)
        recycle_msg?.layoutManager = LinearLayoutManager(context)
        // The "args" string argument is required; without it this line throws. "A" picks the A
        // labels, and any other value picks the B labels.
        play = arguments?.getString("args")!!
        if ("A" == play) {
            tv_play?.text=getString(R.string.playa)
            tv_play_enable?.text=getString(R.string.playa)
        } else {
            tv_play?.text=getString(R.string.playb)
            tv_play_enable?.text=getString(R.string.playb)
        }
        Log.d("Jimmy_log","play:"+play)
        adMsgAdapter = AdMsgAdapter(context, play)
        recycle_msg?.adapter = adMsgAdapter
        adMsgAdapter?.setData(msgs)
    }

    var disposable: Disposable? = null
    /**
     * `interval(0, 1000).take(61)` emits 0 through 60, one per second, and results are observed on
     * the main thread because they update views.
     */
    fun startCountDown() {
        val take: io.reactivex.Observable<Long> =
            io.reactivex.Observable.interval(0, 1000, TimeUnit.MILLISECONDS).take(61)
        take.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // Kept so cancelCountDown and the last tick can stop the stream.
                    disposable = d
                }

                override fun onNext(value: Long?) {
                    Log.d("hzy_time", "value:$value")
                    // Example: tick 15 shows "45" and progress (45*100/60)=75; tick 60 shows "0"
                    // and progress 0.
                    tv_sec?.text = "${60 - value!!}"
                    pro?.progress = ((60 - value!!) * 100 / 60).toInt()
                    // At the last tick, if the input is still open the current text is sent as it
                    // is, even when empty, so the partner is not left waiting.
                    if (value == 60L) {
                        if(ll_can_send?.visibility == View.VISIBLE) sendText(et_chat?.text.toString())
                        disposable?.dispose()
                    }
                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * Safe to call before any countdown has started, because `disposable` is then null.
     */
    fun cancelCountDown() {
        disposable?.dispose()
    }

    /**
     * Sends a `type` 6 leave message, which the partner's acceptRound handles by closing its page;
     * it carries no page `status` or `dialogue_id`.
     */
    private fun exitRoom() {
        val mainActivity = activity as MainActivity
        val adTestBeen = AdRequestBeen()
        adTestBeen.user = SpUtil.getUseId(LYCatApplication.context)
        adTestBeen.typeStatus = "sendMsg"
        adTestBeen.user_name = play
        adTestBeen.type = 6
        adTestBeen.open_kf_id= "YOUR_KF_ID"
        adTestBeen.kf_id= "YOUR_KF_ID"
        adTestBeen.channel_id = mainActivity.getChannelId()
        val json = Gson().toJson(adTestBeen)
        mainActivity.sendMsg(json, false)
        mainActivity.removeTop()
    }

    /**
     * Built anew on each showCloseDialog call; the buttons dismiss whichever dialog is stored
     * here.
     */
    private var mCloseDialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * 弹框
     * 结束
     */
    private fun showCloseDialog() {
        val builder: androidx.appcompat.app.AlertDialog.Builder? //对话框对象
        val view =
            LayoutInflater.from(activity).inflate(R.layout.dialog_close, null) //自定义弹框布局
        builder =
            activity?.let { androidx.appcompat.app.AlertDialog.Builder(it, R.style.MyUsualDialog2) }
        val close = view.findViewById<ImageView>(R.id.iv_close)
        close.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            mCloseDialog?.dismiss()
        }
        val cancle = view.findViewById<TextView>(R.id.tv_cancle)
        cancle.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            mCloseDialog?.dismiss()
        }
        val confirm = view.findViewById<TextView>(R.id.tv_confirm)
        // Confirm sends the leave message and then clears the activity state; removeTop runs
        // twice, once inside exitRoom and once here.
        confirm.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            mCloseDialog?.dismiss()
            exitRoom()
            val mainActivity = activity as MainActivity
            mainActivity.clearData()
            mainActivity.removeTop()
        }
        mCloseDialog = builder?.create()
        if (!mCloseDialog!!.isShowing) mCloseDialog!!.show()
        val window = mCloseDialog!!.window
        val lp = window!!.attributes
        window.setGravity(Gravity.CENTER) //此处可以设置dialog显示的位置
        // Width and height must be set on the window after show() for the dialog to span the
        // screen; the transparent background lets the custom layout's own shape show.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        window.setContentView(view) //自定义布局应该在这里添加，要在dialog.show()的后面
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Called by AdTestN when it is shown, with its page number: sets the title and asks the room
     * for the page's story (type 2), unless it has come already.
     */
    fun openRound(round: Int) {
        tv_title?.text = getString(R.string.ad_round, round)
        // After a view recreation the story is already kept, so no second request is sent.
        if (tempMessage.isNotEmpty()) return
        val mainActivity = activity as MainActivity
        mainActivity.sendMsg(Gson().toJson(adRequest(mainActivity, play, 2, round)), false)
    }

    /**
     * A frame of the chat-room socket on page round: the story streamed into tv_message (at its
     * end the input opens for 60 s), the partner's move of this page (with both moves in, next
     * opens the following page as sendText does), or the partner leaving (type 6).
     */
    fun acceptRound(message: String, round: Int, next: (MainActivity) -> Unit) {
        val mainActivity = activity as? MainActivity ?: return
        // Frames that are not JSON objects are dropped silently; missing fields read as 0, false
        // or "" through the opt getters.
        val frame = try { JSONObject(message) } catch (e: JSONException) { return }
        val type = frame.optInt("type")
        // Story frames for another page, or arriving after the end frame, are ignored.
        if (type == 2 && frame.optInt("status") == round && streamEndTime == 0) {
            if (frame.optBoolean("is_end")) {
                // The end frame replaces the text instead of appending: after pieces "Once " and
                // "upon", an end frame "Once upon a time" leaves exactly that, so it must carry
                // the whole story.
                tempMessage = frame.optString("message")
                dialogueId = frame.optString("dialogue_id")
                streamEndTime++
                ll_no_can_send?.visibility = View.GONE
                ll_can_send?.visibility = View.VISIBLE
                startCountDown()
            } else {
                tempMessage += frame.optString("message")
            }
            tv_message?.text = tempMessage
        } else if (type == 1 && frame.optInt("status") == round && frame.optString("user_name") != play) {
            // Only the partner's move for this page is added, because own moves were already added
            // by sendText.
            msgs.add(Gson().fromJson(message, AdRequestBeen::class.java))
            adMsgAdapter?.setData(msgs)
            // If this player had already moved, this frame completes the pair and opens the next
            // page; `nextOpened` stops later frames from opening it again.
            if (msgs.size == 2 && !nextOpened) {
                nextOpened = true
                next(mainActivity)
                cancelCountDown()
            }
        } else if (type == 6) {
            // A leave frame is handled on any page, with no `status` check.
            ToastUtil.showCenterToast(LYCatApplication.context, getString(R.string.ad_partner_exit))
            cancelCountDown()
            mainActivity.clearData()
            mainActivity.removeTop()
        }
    }
}

/**
 * A chat-room socket message from this player, with the fields sendText and exitRoom fill.
 */
fun adRequest(mainActivity: MainActivity, play: String, type: Int, status: Int): AdRequestBeen {
    // `content` and `dialogue_id` are left unset; openRound uses this builder for the story
    // request with only `type` 2 and the page number.
    val been = AdRequestBeen()
    been.user = SpUtil.getUseId(LYCatApplication.context)
    been.typeStatus = "sendMsg"
    been.open_kf_id = "YOUR_KF_ID"
    been.kf_id = "YOUR_KF_ID"
    been.user_name = play
    been.type = type
    been.status = status
    been.channel_id = mainActivity.getChannelId()
    return been
}
