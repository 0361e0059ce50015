package com.talneren.lycat.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.been.ChatRoomBeen
import com.talneren.silent.ui.base.BaseFragment
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import util.AntiShakeUtils
import util.ToastUtil

//等待房间：房间号和两位玩家，人齐后开始第一幕
class Adven2Fragment : BaseFragment() {
    private var mView: View? = null
    private var tv_room_number: TextView? = null
    private var tv_play: TextView? = null
    private var tv_play_b_state: TextView? = null
    private var tv_exit: TextView? = null
    var channel_id: String? = null
    var roomId: String? = null
    private var play = "A"
    private var started = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_adven2, container, false)
        initView()
        tv_exit?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            // The partner learns of the exit from the type-6 message.
            val mainActivity = activity as MainActivity
            mainActivity.sendMsg(Gson().toJson(adRequest(mainActivity, play, 6, 0)), false)
            mainActivity.removeTop()
        }
        return mView
    }

    override fun onResume() {
        super.onResume()
        // Asks who is in the room (type 4): the join frame may have come before this page was up.
        val mainActivity = activity as MainActivity
        mainActivity.sendMsg(Gson().toJson(adRequest(mainActivity, play, 4, 0)), false)
    }

    private fun initView() {
        tv_room_number = mView?.findViewById(R.id.tv_room_number)
        tv_play = mView?.findViewById(R.id.tv_play)
        tv_play_b_state = mView?.findViewById(R.id.tv_play_b_state)
        tv_exit = mView?.findViewById(R.id.tv_exit)
        // args is ChatRoomBeen as JSON: the creator is player A, who joins is player B.
        val room = Gson().fromJson(arguments?.getString("args"), ChatRoomBeen::class.java)
        channel_id = room.channel_id
        roomId = room.id
        play = if (room.isMaster) "A" else "B"
        tv_room_number?.text = getString(R.string.ad_room_number, roomId)
        tv_play?.text = getString(if (room.isMaster) R.string.playa else R.string.playb)
        if (!room.isMaster) tv_play_b_state?.setText(R.string.ad_joined)
    }

    /**
     * Type 4: who is in the room; with A and B both there the story begins on page 1.
     * Type 6: the partner left (or the room is gone), so the waiting room closes.
     */
    fun acceptMsg(message: String) {
        val mainActivity = activity as? MainActivity ?: return
        val frame = try { JSONObject(message) } catch (e: JSONException) { return }
        when (frame.optInt("type")) {
            4 -> {
                val players = frame.optJSONArray("players")?.toString() ?: ""
                if (players.contains("\"B\"")) tv_play_b_state?.setText(R.string.ad_joined)
                if (players.contains("\"A\"") && players.contains("\"B\"") && !started) {
                    started = true
                    mainActivity.clearData()
                    mainActivity.goToAd(play)
                }
            }
            6 -> {
                ToastUtil.showCenterToast(LYCatApplication.context, frame.optString("error_message").ifEmpty { getString(R.string.ad_partner_exit) })
                mainActivity.removeTop()
            }
        }
    }
}
