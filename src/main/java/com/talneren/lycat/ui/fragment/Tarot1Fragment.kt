/*
 * Draws today's tarot card, sends it for a reading and opens the reading page. todayDraw keeps one
 * stored draw per user in SpUtil. A second draw on the same day gives back that same card and
 * orientation. draw() turns the card's JSON into a TarotBeen, choosing the upright or reversed
 * fields. It saves the bean under tarot_info for showTarotCard, opens Tarot2Fragment and then
 * sends the bean.
 */
package com.talneren.lycat.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.been.LocalTarotBeen
import com.talneren.lycat.ui.been.TarotBeen
import com.talneren.lycat.ui.been.ToratRomBeen
import com.talneren.silent.ui.base.BaseFragment
import util.AntiShakeUtils
import util.Cards
import util.Constants
import util.Dateutils
import util.RomdomUtils
import util.SpUtil
import java.util.Random

/**
 * The daily card draw. FlipFragment has stored today's relation_id under tarot_info. The draw is
 * kept per user for the day, so drawing again the same day gives the same card.
 */
class Tarot1Fragment : BaseFragment() {
    /**
     * 22 cards; rondom1 runs from 1 to 22 and picks cards[rondom1 - 1].
     */
    private val cards = arrayOf(Cards.card1, Cards.card2, Cards.card3, Cards.card4, Cards.card5, Cards.card6,
            Cards.card7, Cards.card8, Cards.card9, Cards.card10, Cards.card11, Cards.card12, Cards.card13,
            Cards.card14, Cards.card15, Cards.card16, Cards.card17, Cards.card18, Cards.card19, Cards.card20,
            Cards.card21, Cards.card22)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tarot1, container, false)
        view.findViewById<View>(R.id.root).setOnClickListener { }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { (activity as MainActivity).removeTop() }
        view.findViewById<TextView>(R.id.tv_draw).setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            draw()
        }
        return view
    }

    /** Today's draw of this user: rondom1 is the card (1..22), rondom2 the orientation (0 upright, 1 reversed). */
    private fun todayDraw(userId: String): ToratRomBeen {
        val context = LYCatApplication.context
        val type = object : TypeToken<ArrayList<ToratRomBeen>>() {}.type
        // A null result from Gson starts an empty list.
        val draws: ArrayList<ToratRomBeen> = Gson().fromJson(SpUtil.getToratRandom(context), type) ?: ArrayList()
        val now = System.currentTimeMillis()
        // A draw from the same day for this user is returned unchanged, so the card stays fixed
        // all day.
        draws.firstOrNull { it.userId == userId && Dateutils.isSameDay(it.stamps, now) }?.let { return it }
        // Older draws of this user are removed, so the store holds at most one draw per user.
        draws.removeAll { it.userId == userId }
        val draw = ToratRomBeen()
        draw.userId = userId
        draw.stamps = now
        // nextInt(22) gives 0..21, and adding 1 makes it 1..22. A result of 0 becomes card 1,
        // which is cards[0].
        draw.rondom1 = Random().nextInt(cards.size) + 1
        draw.rondom2 = Random().nextInt(2)
        draws.add(draw)
        // The store is saved before returning, so the next call that day finds this draw.
        SpUtil.putToratRandom(context, Gson().toJson(draws))
        return draw
    }

    private fun draw() {
        val context = LYCatApplication.context
        val userId = SpUtil.getUseId(context)
        val draw = todayDraw(userId)
        val card = Gson().fromJson(cards[draw.rondom1 - 1], LocalTarotBeen::class.java)
        val upright = draw.rondom2 == 0
        val tarot = TarotBeen()
        tarot.tarot_name = card.ch_name
        tarot.tarot_status = if (upright) "upright" else "reversed"
        // ':' and '/' stay as they are, so the scheme and path keep their form while other
        // characters, such as spaces, are escaped.
        tarot.tarot_image = Uri.encode(card.img_url, ":/")
        tarot.message = if (upright) card.meaning_upright else card.meaning_reversed
        tarot.lucky_color = if (upright) card.lucky_color_upright else card.lucky_color_reversed
        tarot.lucky_num = if (upright) card.lucky_number_upright else card.lucky_number_reversed
        tarot.lucky_food = if (upright) card.lucky_food_upright else card.lucky_food_reversed
        tarot.suitable = if (upright) card.suitable_upright else card.suitable_reversed
        tarot.unsuitable = if (upright) card.unsuitable_upright else card.unsuitable_reversed
        tarot.message_id = RomdomUtils.getUser()
        tarot.open_kf_id = Constants.Fortune_kf_id
        // tarot_info is read before the line below writes over it with this card's JSON.
        tarot.relation_id = SpUtil.getTarotInfo(context)
        tarot.user = userId
        val json = Gson().toJson(tarot)
        // showTarotCard reads this key as a TarotBeen to fill in the card views.
        SpUtil.putTarotInfo(context, json)
        // The reading page is added before the card goes out, so it is in place for the reply.
        val mainActivity = activity as MainActivity
        // A reused page keeps the arguments of an earlier add when given none (addFragment).
        mainActivity.tarot2Fragment?.arguments = null
        mainActivity.goTorot2("")
        // The same JSON that was stored is sent on the socket.
        mainActivity.sendMsg(json, false)
    }
}
