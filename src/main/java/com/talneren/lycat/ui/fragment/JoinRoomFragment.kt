/*
 * Lets the user type a room number and join that room in two network steps. A TextWatcher keeps
 * the join button enabled only while the field holds text. Tapping the button runs getById, which
 * looks up the channel_id for the typed number. On success it hands both values to joinRoom, which
 * posts the join request; on code 200, joinRoom connects the socket with "B" and opens the room
 * through MainActivity with a ChatRoomBeen marked as not master. Code 100008 from either request
 * opens OneLoginActivity and finishes the host activity.
 */
package com.talneren.lycat.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.talneren.lycat.R
import com.talneren.lycat.ui.LYCatApplication
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.OneLoginActivity
import com.talneren.lycat.ui.been.ChatRoomBeen
import com.talneren.lycat.ui.been.JoinRoomBeen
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

//匹配房间
class JoinRoomFragment : BaseFragment() {
    /**
     * Root of the inflated layout; initView looks up every widget from it, so it must be set
     * before initView runs.
     */
    private var mView: View? = null

    private var iv_close: ImageView? = null
    private var tv_join_room: TextView? = null
    private var et_room_number: EditText? = null
    private var root: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_join_room, container, false)
        initView()
        initEvent()
        return mView
    }

    private fun initEvent() {
        // Taps on the background land here, so they also stop at this view instead of reaching
        // views underneath.
        root?.setOnClickListener {
            //防止页面点击穿透，并收起软键盘
            val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        et_room_number?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Only the final text is checked: null or empty text gives the login_enable_bg
            // background and disables the button, any other text gives login_able_bg and enables
            // it.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    tv_join_room?.background = resources.getDrawable(R.drawable.login_enable_bg)
                    tv_join_room?.isEnabled = false;
                } else {
                    tv_join_room?.background = resources.getDrawable(R.drawable.login_able_bg)
                    tv_join_room?.isEnabled = true;


                }
            }

        })

        iv_close?.setOnClickListener {
            // Returns early when isInvalidClick reports the tap as invalid.
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            (activity as MainActivity).removeTop()
        }

        tv_join_room?.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            // Starts the lookup; joinRoom is only reached from the success callback of this
            // request.
            getById()

        }
    }

    private fun initView() {
        root = mView?.findViewById(R.id.root)
        tv_join_room = mView?.findViewById(R.id.tv_join_room)
        // The button starts disabled because the watcher fires only on changes, not for the
        // initial empty field.
        tv_join_room?.isEnabled = false;
        et_room_number = mView?.findViewById(R.id.et_room_number)
        iv_close = mView?.findViewById(R.id.iv_close)
    }
    /*加入房间*/
    private fun joinRoom(channel_id:String,id:Int) {
        var code:Int= et_room_number?.text.toString().toInt()
        // The request body carries the channel_id found by getById and the user id stored by
        // SpUtil.
        var  been = JoinRoomBeen()
        been.channel_id=channel_id
        been.user= SpUtil.getUseId(LYCatApplication.context)

        val requestBody = Gson().toJson(been)
        Log.d("Jimmy_log", "requestBody:" + requestBody)
        // The stored token is sent with the JSON body; the call runs asynchronously, so its
        // callbacks arrive after this method returns.
        val call: Call<String> = HttpManager.init(context).apiRequest.joinRoom(SpUtil.getToken(LYCatApplication.context), requestBody)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("Jimmy_log", "body:$body")
                // An empty body ends handling without any message; network failures are also
                // dropped because onFailure is empty.
                if (TextUtils.isEmpty(body)) return
                try {
                    val `object` = JSONObject(body)
                    val code = `object`.optInt("code")
                    if (code == 200) {
                        // Stops when the fragment is no longer attached, since the following casts
                        // need the host MainActivity.
                        if (!isAdded) return
                        (activity as MainActivity).connectAdSocket(SpUtil.getUseId(LYCatApplication.context),  "B")
                        val  bean = ChatRoomBeen()
                        bean.channel_id=channel_id
                        // id is the room number the user typed, passed in from getById and stored
                        // as text.
                        bean.id = id.toString()
                        bean.isMaster = false
                        var chatRoomBeen = Gson().toJson(bean)
                        (activity as MainActivity).goAdven2(chatRoomBeen)
                    } else {
                        // Every non-200 code goes to parseError first; code 100008 then also opens
                        // OneLoginActivity and finishes the current activity.
                        ResponseErrorsUtilS.parseError(LYCatApplication.context, body);
                        if (code == 100008) {
                            val activity = activity ?: return
                            startActivity(Intent(activity, OneLoginActivity::class.java))
                            getActivity()?.finish()
                        }

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {}
        })
    }
    /*根据Id查询房间号*/
    private fun getById() {
        // The field must hold a decimal integer within Int range, because toInt() is applied to
        // its text; an enabled button only guarantees that the text is non-empty.
        val room: Int = et_room_number?.text.toString().toInt()
        val token = SpUtil.getToken(LYCatApplication.context)
        val call: Call<String> = HttpManager.init(context).apiRequest.getById(token, room)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("hzy", "body:$body")
                if (TextUtils.isEmpty(body)) return
                try {
                    val `object` = JSONObject(body)
                    val code = `object`.optInt("code")
                    if (code == 200) {
                        val data = `object`.optJSONObject("data")
                        // A 200 response without a data object ends here without joining.
                        if (data != null) {
                            val channel_id = data.optString("channel_id")
                            joinRoom(channel_id,room)
                        }

                    } else if (code == 100008) {
                        // Skips the redirect when the fragment is detached, since startActivity
                        // needs an attached host.
                        if (!isAdded) return
                        startActivity(Intent(getActivity(), OneLoginActivity::class.java))
                        getActivity()?.finish()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {}
        })
    }
}
