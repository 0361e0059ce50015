package com.talneren.lycat.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.been.TarotBeen
import com.talneren.silent.ui.base.BaseFragment
import org.json.JSONException
import org.json.JSONObject
import util.AntiShakeUtils
import util.SpUtil
import util.ToastUtil

/**
 * Today's card (tarot_info) and its reading: args, if any, then the text streamed on the Test
 * socket.
 */
class Tarot2Fragment : BaseFragment() {
    private var tv_message: TextView? = null
    private var ended = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ended = false
        val view = inflater.inflate(R.layout.fragment_tarot2, container, false)
        showTarotCard(this, view)
        tv_message = view.findViewById(R.id.tv_message)
        tv_message?.text = arguments?.getString("args") ?: ""
        view.findViewById<View>(R.id.root).setOnClickListener { }
        view.findViewById<View>(R.id.tv_more_test).setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            (activity as MainActivity).removeTop()
        }
        return view
    }

    fun acceptMsg(message: String) {
        ended = readFrame(tv_message, message, ended)
    }
}

/** Shows the card stored under tarot_info (a TarotBeen) in the card views of the tarot pages. */
internal fun showTarotCard(fragment: Fragment, view: View) {
    val tarot = Gson().fromJson(SpUtil.getTarotInfo(LYCatApplication.context), TarotBeen::class.java) ?: return
    Glide.with(fragment).load(tarot.tarot_image).into(view.findViewById<ImageView>(R.id.iv_tarot))
    view.findViewById<TextView>(R.id.tv_tarot_name).text = tarot.tarot_name
    view.findViewById<TextView>(R.id.tv_tarot_status).setText(if (tarot.tarot_status == "reversed") R.string.reversed else R.string.upright)
    view.findViewById<TextView>(R.id.tv_lucky_color).text = tarot.lucky_color
    view.findViewById<TextView>(R.id.tv_lucky_num).text = tarot.lucky_num
    view.findViewById<TextView>(R.id.tv_lucky_food).text = tarot.lucky_food
    view.findViewById<TextView>(R.id.tv_suitable).text = tarot.suitable
    view.findViewById<TextView>(R.id.tv_unsuitable).text = tarot.unsuitable
}

/**
 * Takes one Test-socket frame {error_message, is_end, message} into the reading, as
 * DreamTest3Fragment does: an error is a toast, chunks are appended, the is_end frame replaces the
 * text and ends the reading. Frames of another shape are ignored. Returns whether the reading has
 * ended.
 */
internal fun readFrame(tv_message: TextView?, message: String, ended: Boolean): Boolean {
    val jsonObject = try {
        JSONObject(message)
    } catch (e: JSONException) {
        return ended
    }
    if (!jsonObject.has("is_end") && !jsonObject.has("error_message")) {
        return ended
    }
    val error_message = jsonObject.optString("error_message")
    if (error_message.isNotEmpty()) {
        ToastUtil.showCenterToast(LYCatApplication.context, error_message)
        return ended
    }
    if (ended) {
        return true
    }
    val messageStr = jsonObject.optString("message")
    if (jsonObject.optBoolean("is_end")) {
        tv_message?.text = messageStr
        return true
    }
    tv_message?.text = tv_message?.text.toString() + messageStr
    return false
}
