/*
 * Shows a tarot card turning on its vertical axis while a tarot request runs, then sends the user
 * on according to the answer. initView starts the animation in a block posted to run after layout;
 * getTarot, called right after it, sends the request. Its callbacks cancel the animator, then
 * navigate through MainActivity, open OneLoginActivity, or show a network error toast. The
 * animator is shared by the posted block, both callbacks and onDetach, so each cancel first checks
 * that it was created.
 */
package com.talneren.lycat.ui.fragment

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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
import util.Constants
import util.SpUtil
import util.ToastUtil

class FlipFragment : BaseFragment() {
    private var mView: View? = null
    private var iv_tarot_card: ImageView? = null
    private var root:LinearLayout?=null
    private lateinit var rotateAnimator:ObjectAnimator
    /**
     * True while the last animated scaleX was under 0.1, so the face swaps once per pass through
     * the edge-on band and not on every frame inside it.
     */
    private var edgeOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Log.d("Jimmy_fragment","FlipFragment onCreateView")
        mView = inflater.inflate(R.layout.fragment_flip, container, false)
        initView()
        getTarot()
        return mView
    }

    private fun getTarot() {
        Log.d("Jimmy_fragment","getTarot")
        val token = SpUtil.getToken(LYCatApplication.context)
        val useId = SpUtil.getUseId(LYCatApplication.context)
        val tarot = HttpManager.init(context)
            .apiRequest.getTarot(token, useId, Constants.Fortune_kf_id)
        tarot.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("hzy", "body:" + body)
                // The user may have left before the answer came: there is no screen to go on from.
                if (!isAdded) return
                // A null or empty body does nothing at all.
                if (!body.isNullOrEmpty()) {
                    try {
                        val jsonObject = JSONObject(body)
                        val code = jsonObject.optInt("code")
                        // The card animation stops as soon as a non-empty body parses, whatever
                        // the code turns out to be. An answer can come before the posted block has
                        // made the animator.
                        if (::rotateAnimator.isInitialized) rotateAnimator.cancel()
                        if (code == 200) {//请求成功
                            val jsonData = jsonObject.optString("data")
                            // The whole data object is stored as text first, then the same field
                            // is read again as an object to pick the next screen.
                            SpUtil.putAllTarotInfo(LYCatApplication.context,jsonData)
                           val dataObj=jsonObject.optJSONObject("data")
                            val status = dataObj.optInt("status")
                            val message = dataObj.optString("message")
                            // Statuses 3 and 2 store the param field and pass message to their
                            // screen; 0 and 1 store message itself; any other status stores only
                            // the full data and navigates nowhere.
                            when(status){
                                3->{
                                    val param = dataObj.optString("param")
                                    SpUtil.putTarotInfo(LYCatApplication.context, param)
                                    (activity as MainActivity).goTorot3(message)
                                }
                                2->{
                                    val param = dataObj.optString("param")
                                    SpUtil.putTarotInfo(LYCatApplication.context, param)
                                    (activity as MainActivity).goTorot2(message)
                                }
                               0, 1->{
                                   SpUtil.putTarotInfo(LYCatApplication.context, message)
                                   (activity as MainActivity).goTorot()
                               }
                            }

                        } else if (code == 100008) { //重新登录
                            // Code 100008 opens the login screen and finishes the host activity;
                            // any other code only stops the animation.
                            startActivity(Intent(activity, OneLoginActivity::class.java))
                            activity?.finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // Posted, so it comes after the block that makes the animator.
                iv_tarot_card?.post { if (::rotateAnimator.isInitialized) rotateAnimator.cancel() }
                ToastUtil.showCenterToast(LYCatApplication.context, LYCatApplication.context.getString(R.string.net_erro))
            }
        })
    }

    private fun initView() {
        iv_tarot_card = mView?.findViewById(R.id.iv_tarot_card)
        root = mView?.findViewById(R.id.root)
        // Consume clicks so they don't reach the views underneath
        root?.setOnClickListener {  }
        iv_tarot_card?.post {
            // Posting waits for layout, so width and height are real; a 300 by 500 pixel card gets
            // its pivot at 150, 250 and narrows toward its own center line.
            val pivotX: Float = (iv_tarot_card!!.width /2.0).toFloat()
            val pivotY: Float = (iv_tarot_card!!.height /2.0).toFloat()
            Log.d("Jimmy_flip","pivotX:$pivotX")
            Log.d("Jimmy_flip","pivotY:$pivotY")
            iv_tarot_card!!.pivotX = pivotX
            iv_tarot_card!!.pivotY = pivotY

             // scaleX goes from 1 to 0 and back to 1 in each 2000 ms cycle, repeating until
             // cancelled, so the card is edge-on near the middle of every two-second cycle.
             rotateAnimator = ObjectAnimator.ofFloat(
                iv_tarot_card!!,
                "scaleX",
                1f, -0f, 1f
            )
            rotateAnimator.duration=2000
            rotateAnimator.repeatCount=ObjectAnimator.INFINITE
                rotateAnimator.start()
            rotateAnimator.addUpdateListener { animation ->
                val animatedValue = animation.getAnimatedValue("scaleX")
                Log.d("Jimmy_animal", "animatedValue:$animatedValue")
                // Swap the card face once each time it turns edge-on
                val nowEdgeOn = animatedValue.toString().toFloat()<0.1
                if (nowEdgeOn && !edgeOn){
                    val rotationY = iv_tarot_card?.rotationY
                    Log.d("Jimmy_animal", "rotationY:$rotationY")
                    if (rotationY==0f){
                        iv_tarot_card?.rotationY=180f
                    }else{
                        iv_tarot_card?.rotationY=0f
                    }

                }
                edgeOn = nowEdgeOn

            }

        }
    }

    override fun onDetach() {
        super.onDetach()
        Log.d("Jimmy_animal","onDetach")
        // Stops the endless animation when the fragment leaves its activity; the check covers a
        // detach that comes before the posted block has run.
        if (::rotateAnimator.isInitialized) rotateAnimator.cancel()

    }
}
