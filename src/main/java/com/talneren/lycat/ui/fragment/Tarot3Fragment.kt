package com.talneren.lycat.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talneren.lycat.R
import com.talneren.lycat.ui.MainActivity
import com.talneren.silent.ui.base.BaseFragment
import util.AntiShakeUtils

/**
 * Today's finished reading for a user who already drew today: the card (tarot_info) and the text
 * (args), with the "already drawn today" panel.
 */
class Tarot3Fragment : BaseFragment() {
    private var tv_message: TextView? = null
    private var ended = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ended = false
        val view = inflater.inflate(R.layout.fragment_tarot3, container, false)
        showTarotCard(this, view)
        tv_message = view.findViewById(R.id.tv_message)
        val rl_limit = view.findViewById<View>(R.id.rl_limit)
        val args = arguments?.getString("args")
        // As in DreamTest3Fragment: the panel shows only with a non-empty text under "args".
        if (!args.isNullOrEmpty()) {
            tv_message?.text = args
            rl_limit.visibility = View.VISIBLE
        } else {
            rl_limit.visibility = View.GONE
        }
        view.findViewById<View>(R.id.root).setOnClickListener { }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { rl_limit.visibility = View.GONE }
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener { rl_limit.visibility = View.GONE }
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
