/*
 * Shows the story's ending. Each time the page resumes with no text yet, it asks for the ending
 * over MainActivity's socket, along with page 5's dialogue id. acceptMsg builds the text from
 * frames of type 2 and status 6. Exit sends a last request, clears MainActivity's data and closes
 * the page.
 */
package com.talneren.lycat.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talneren.lycat.R
import com.talneren.lycat.ui.MainActivity
import com.talneren.silent.ui.base.BaseFragment
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import util.AntiShakeUtils

//故事结局：五幕之后由两位玩家的行动写成
class GameEndFragment : BaseFragment() {
    private var mView: View? = null
    private var tv_message: TextView? = null
    private var play = ""
    /**
     * The text so far; it stays non-empty after the first frame, and onResume checks it before
     * asking again.
     */
    private var tempMessage = ""
    private var isEnd = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_game_end, container, false)
        tv_message = mView?.findViewById(R.id.tv_message)
        tv_message?.text = tempMessage
        // "args" is read before onResume runs, so the request there already has it.
        play = arguments?.getString("args") ?: ""
        mView?.findViewById<TextView>(R.id.tv_exit)?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            val mainActivity = activity as MainActivity
            mainActivity.sendMsg(Gson().toJson(adRequest(mainActivity, play, 6, 0)), false)
            mainActivity.clearData()
            mainActivity.removeTop()
        }
        return mView
    }

    override fun onResume() {
        super.onResume()
        // The ending (status 6) is asked for once, with page 5's dialogue.
        if (tempMessage.isNotEmpty()) return
        val mainActivity = activity as MainActivity
        val been = adRequest(mainActivity, play, 2, 6)
        been.dialogue_id = mainActivity.getDialogueId()
        mainActivity.sendMsg(Gson().toJson(been), false)
    }

    fun acceptMsg(message: String) {
        val frame = try { JSONObject(message) } catch (e: JSONException) { return }
        // Once a frame with is_end has come, later frames are ignored until clearData.
        if (frame.optInt("type") != 2 || frame.optInt("status") != 6 || isEnd) return
        isEnd = frame.optBoolean("is_end")
        // The last frame holds the whole text.
        tempMessage = if (isEnd) frame.optString("message") else tempMessage + frame.optString("message")
        tv_message?.text = tempMessage
    }

    fun clearData() {
        tempMessage = ""
        isEnd = false
        // Resetting both fields lets the next onResume ask for the ending again.
        tv_message?.text = ""
    }
}
