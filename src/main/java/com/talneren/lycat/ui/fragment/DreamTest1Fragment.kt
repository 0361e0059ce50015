/*
 * Runs the dream reading's start page. "Start" asks the server to open a session for the dream
 * service, then leads to the writing page. A reply with code 200 passes its relation_id to
 * MainActivity.goDream2. Code 100008 opens OneLoginActivity and closes this activity. Any other
 * code is handed to ResponseErrorsUtilS.
 */
package com.talneren.lycat.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.OneLoginActivity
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
import util.SpUtil

/**
 * The introduction of the dream interpretation. "Start" asks evaluation/get-socket for this
 * session's relation_id and hands it to DreamTest2Fragment.
 */
class DreamTest1Fragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dream_test1, container, false)
        view.findViewById<TextView>(R.id.tv_option).text = Constants.DREAM_OPTION
        // An empty listener takes the clicks, so taps don't reach the views below this page.
        view.findViewById<View>(R.id.root).setOnClickListener { }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { (activity as MainActivity).removeTop() }
        view.findViewById<View>(R.id.tv_start).setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            getSocket()
        }
        return view
    }

    private fun getSocket() {
        val token = SpUtil.getToken(LYCatApplication.context)
        val useId = SpUtil.getUseId(LYCatApplication.context)
        HttpManager.init(context).apiRequest.getSocket(token, useId, Constants.Dream_kf_id)
            .enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    val body = response.body()
                    // An empty or null body ends here, and nothing is shown to the user.
                    if (TextUtils.isEmpty(body)) return
                    try {
                        val jsonObject = JSONObject(body)
                        val code = jsonObject.optInt("code")
                        if (code == 200) {
                            // A missing data object or relation_id gives null, which is passed on
                            // as "".
                            val relationId = jsonObject.optJSONObject("data")?.optString("relation_id")
                            (activity as? MainActivity)?.goDream2(relationId ?: "")
                        } else if (code == 100008) {
                            // The reply can come after the fragment has left its activity; then
                            // there is nothing to finish.
                            val activity = activity ?: return
                            startActivity(Intent(activity, OneLoginActivity::class.java))
                            activity.finish()
                        } else {
                            ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // A network failure is dropped, so the button seems to do nothing and can be
                // pressed again.
                override fun onFailure(call: Call<String>, t: Throwable) {}
            })
    }
}
