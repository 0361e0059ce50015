/*
 * Shows an MBTI result: a name, four scored dimensions with bars, a text, labels, a partner and a
 * mate. acceptMsg parses an MbitResultBeen, either from the "args" given to the page or from a
 * socket frame. It keeps the result in mResult, which "retake" needs. Retaking chains two
 * requests, repeatTest then getNaire. getNaire stores the new attempt's relation_id and opens one
 * of two test pages, chosen by the first question's type. Both replies go through code(), which
 * also handles the login-expired code.
 */
package com.talneren.lycat.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.OneLoginActivity
import com.talneren.lycat.ui.been.MbitResultBeen
import com.talneren.lycat.ui.been.QuestionBeen
import com.talneren.lycat.ui.been.UniqueBeen
import com.talneren.lycat.ui.weight.ZzHorizontalProgressBar
import com.talneren.silent.ui.base.BaseFragment
import net.HttpManager
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import util.AntiShakeUtils
import util.SpUtil
import kotlin.math.roundToInt

/**
 * MBTI result page. With an "args" argument it shows that stored MbitResultBeen JSON; without one
 * it waits for the result that the LB socket sends after the submit (acceptMsg).
 */
class MbitResultFragment : BaseFragment() {
    private var mView: View? = null
    /**
     * Stays null until a result is shown; repeatTest and getNaire read its open_kf_id with !!.
     */
    private var mResult: MbitResultBeen? = null
    private lateinit var tv_mbti_name: TextView
    private lateinit var tv_name_type: TextView
    private lateinit var tv_content: TextView
    private lateinit var tv_label: TextView
    private lateinit var tv_partner: TextView
    private lateinit var tv_mate: TextView
    /**
     * Same order as scoreBars: score i goes to scoreTexts[i] and scoreBars[i].
     */
    private val scoreTexts = intArrayOf(R.id.tv_score1, R.id.tv_score2, R.id.tv_score3, R.id.tv_score4)
    private val scoreBars = intArrayOf(R.id.pb_score1, R.id.pb_score2, R.id.pb_score3, R.id.pb_score4)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_mbit_result, container, false)
        // initView must come after the inflate above, because it reads mView with !!.
        initView()
        initEvent()
        // goMbitResult("") adds no arguments: the result then comes from the socket.
        val args = arguments?.getString("args")
        if (!args.isNullOrEmpty()) {
            acceptMsg(args)
        }
        return mView
    }

    private fun initView() {
        tv_mbti_name = mView!!.findViewById(R.id.tv_mbti_name)
        tv_name_type = mView!!.findViewById(R.id.tv_name_type)
        tv_content = mView!!.findViewById(R.id.tv_content)
        tv_label = mView!!.findViewById(R.id.tv_label)
        tv_partner = mView!!.findViewById(R.id.tv_partner)
        tv_mate = mView!!.findViewById(R.id.tv_mate)
    }

    private fun initEvent() {
        // Consume clicks so they don't reach the views underneath
        mView!!.findViewById<LinearLayout>(R.id.ll_rootView).setOnClickListener { }
        mView!!.findViewById<TextView>(R.id.tv_more_test).setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            (activity as MainActivity).removeTop()
        }
        mView!!.findViewById<TextView>(R.id.tv_repeat_test).setOnClickListener {
            // Nothing to retake until a result has been shown.
            if (AntiShakeUtils.isInvalidClick(it) || mResult == null) {
                return@setOnClickListener
            }
            repeatTest()
        }
    }

    /** Shows one result; a frame that is not a result object is ignored. */
    fun acceptMsg(message: String) {
        Log.d("Jimmy_mbit", "message:$message")
        val been = try {
            Gson().fromJson(message, MbitResultBeen::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
        // Covers both JSON that won't parse (been is null) and JSON that has no open_kf_id, such
        // as other socket frames.
        if (been?.open_kf_id.isNullOrEmpty()) {
            return
        }
        mResult = been
        tv_mbti_name.text = been!!.name
        // A color of 0 leaves the layout's color as it is.
        if (been.color != 0) {
            tv_mbti_name.setTextColor(been.color)
        }
        tv_name_type.text = been.name_type
        // take(4) keeps the index inside the two four-entry id arrays, even if more scores come.
        been.score_mbti?.take(4)?.forEachIndexed { i, score ->
            val percent = (score.score * 100).roundToInt()
            mView!!.findViewById<TextView>(scoreTexts[i]).text = "${score.name}  $percent%  ${score.description}"
            val bar = mView!!.findViewById<ZzHorizontalProgressBar>(scoreBars[i])
            // The max of 100 matches the percent scale above.
            bar.setMax(100)
            bar.setProgress(percent)
        }
        tv_content.text = been.content
        // "a,b" becomes "#a  #b"; a null label leaves the text null.
        tv_label.text = been.label?.split(",")?.joinToString("  ") { "#$it" }
        tv_partner.text = been.partner
        tv_mate.text = been.mate
    }

    private fun repeatTest() {
        // The server is asked to reset this test; only a 200 reply goes on to fetch the questions.
        val body = Gson().toJson(UniqueBeen(mResult!!.open_kf_id))
        HttpManager.init(context).apiRequest.repeatTest(SpUtil.getToken(LYCatApplication.context), body).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // null means an empty or unreadable body, and the reply is then ignored.
                val code = code(response.body()) ?: return
                if (code == 200) {
                    getNaire()
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
            }
        })
    }

    private fun getNaire() {
        val openKfId = mResult!!.open_kf_id
        HttpManager.init(context).apiRequest.getNaire(SpUtil.getToken(LYCatApplication.context), openKfId).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val code = code(response.body()) ?: return
                // The reply may come after the fragment has left its activity, and the pages below
                // need one.
                if (code != 200 || activity == null) {
                    return
                }
                // The body is non-empty here, because code() returned a value.
                val data = JSONObject(response.body()!!).optJSONObject("data") ?: return
                val gson = Gson()
                val results: List<MbitResultBeen> = gson.fromJson(data.optString("result"), object : TypeToken<List<MbitResultBeen>>() {}.type)
                val questions: List<QuestionBeen> = gson.fromJson(data.optString("question"), object : TypeToken<List<QuestionBeen>>() {}.type)
                // paly-another has opened a fresh attempt, which is the first result entry: its
                // relation_id is the session the test screen reuses.
                SpUtil.putUniqeId(LYCatApplication.context, openKfId, results[0].relation_id)
                val mainActivity = activity as MainActivity
                // A first question of type 3 opens goMbit48Test; any other type opens
                // goMbit93Test. Both get the whole data object.
                if (questions[0].question_type == 3) {
                    mainActivity.goMbit48Test(data.toString())
                } else {
                    mainActivity.goMbit93Test(data.toString())
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
            }
        })
    }

    /** The reply's code; 100008 opens the login screen. null when the body is empty or not JSON. */
    private fun code(body: String?): Int? {
        // Callers treat null as "ignore this reply".
        if (body.isNullOrEmpty()) {
            return null
        }
        val code = try {
            JSONObject(body).optInt("code")
        } catch (e: JSONException) {
            return null
        }
        // On 100008 the code is still returned; since it isn't 200, callers stop.
        if (code == 100008 && activity != null) {
            startActivity(Intent(activity, OneLoginActivity::class.java))
            activity?.finish()
        }
        return code
    }
}
