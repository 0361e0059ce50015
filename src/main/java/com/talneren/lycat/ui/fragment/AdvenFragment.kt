/*
 * Creates an adventure room as soon as the view is made. On success it connects the room socket as
 * player A and opens the waiting room with the room passed as JSON. The request uses the saved
 * token and returns a channel id and a room id, which go into a ChatRoomBeen marked as master.
 * Server errors go through ResponseErrorsUtilS; code 100008 restarts at OneLoginActivity, and any
 * other error removes this page. The close button removes the page at any time.
 */
package com.talneren.lycat.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.OneLoginActivity
import com.talneren.lycat.ui.been.ChatRoomBeen
import com.talneren.lycat.ui.been.UniqueBeen
import com.talneren.silent.ui.base.BaseFragment
import com.google.gson.Gson
import net.HttpManager
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import util.AntiShakeUtils
import util.ResponseErrorsUtilS
import util.SpUtil

//创建房间：创建者是玩家A
class AdvenFragment : BaseFragment() {
    private var mView: View? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_adven, container, false)
        mView?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            (activity as MainActivity).removeTop()
        }
        // The request starts on every onCreateView, so a recreated view sends another create
        // request.
        createRoom()
        return mView
    }

    /*创建房间，连接房间的socket，再进入等待房间*/
    private fun createRoom() {
        // The room takes one use of the adventure, the key NewAdFragment checked.
        val requestBody = Gson().toJson(UniqueBeen("uqTIN13j6HKg2nYSyuTay6mHRQULNRSU"))
        val call: Call<String> = HttpManager.init(context).apiRequest.createRoom(SpUtil.getToken(LYCatApplication.context), requestBody)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                if (TextUtils.isEmpty(body)) return
                // Returns quietly if the fragment is no longer attached to MainActivity when the
                // answer arrives.
                val activity = activity as? MainActivity ?: return
                try {
                    val `object` = JSONObject(body!!)
                    val code = `object`.optInt("code")
                    if (code == 200) {
                        // A response without data does nothing, and this page stays up.
                        val data = `object`.optJSONObject("data") ?: return
                        // The socket is connected before the waiting room opens, so the waiting
                        // room's type-4 player query has a socket to go out on.
                        activity.connectAdSocket(SpUtil.getUseId(LYCatApplication.context), "A")
                        val bean = ChatRoomBeen()
                        bean.channel_id = data.optString("channel_id")
                        bean.id = data.optString("id")
                        // isMaster set to true makes the waiting room label this user as player A.
                        bean.isMaster = true
                        activity.goAdven2(Gson().toJson(bean))
                    } else {
                        ResponseErrorsUtilS.parseError(LYCatApplication.context, body)
                        if (code == 100008) {
                            startActivity(Intent(activity, OneLoginActivity::class.java))
                            // The current activity finishes after the login screen starts, so the
                            // user cannot navigate back to it.
                            activity.finish()
                        } else {
                            activity.removeTop()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {}
        })
    }
}
