/*
 * Builds a screen that shows today's date, a two-column grid of four test cards and two looping
 * animations, and passes taps on to the hosting MainActivity. onCreateView inflates the layout and
 * calls initView before initEvent, so the views that initEvent wires up are already found. The
 * animations are built inside View.post callbacks and kept in two lateinit sets that onDestroy
 * cancels. Opening the card at position 0 or 1, and showing the fragment again, both call
 * connectTestSocket on the activity first.
 */
package com.talneren.lycat.ui.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talneren.lycat.R
import com.talneren.lycat.ui.MainActivity
import com.talneren.lycat.ui.adapter.TestAdapter
import com.talneren.lycat.ui.been.TestBeen
import com.talneren.silent.ui.base.BaseFragment
import util.AntiShakeUtils
import util.Dateutils

class TestFragment : BaseFragment() {
    /**
     * Root view from onCreateView. Every findViewById in initView reads from it, so it must be set
     * before initView runs.
     */
    private var mView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.fragment_test, container, false)

        // initView must come first because it fills iv_flip. Without it, the safe call in
        // initEvent would find null and attach no listener.
        initView()
        initEvent()
        return mView
    }

    private fun initEvent() {
        // Clicks that AntiShakeUtils marks invalid are dropped. The cast assumes the host is
        // MainActivity and throws a ClassCastException for any other activity.
        iv_flip?.setOnClickListener { view ->
            if (AntiShakeUtils.isInvalidClick(view)) return@setOnClickListener
            (activity as MainActivity).goFlip()
        }
    }


    /**
     * These view references stay null until onCreateView has run initView.
     */
    private var tv_now_date: TextView? = null
    private var recycle_test: RecyclerView? = null
    private var iv_flip: ImageView? = null
    private var iv_cover: ImageView? = null
    private fun initView() {
        tv_now_date = mView?.findViewById(R.id.tv_now_date)
        iv_flip = mView?.findViewById(R.id.iv_flip)
        iv_cover = mView?.findViewById(R.id.iv_cover)
        pulseFlip()
        flipCover()
        var now_date = Dateutils.getYMDate()
        tv_now_date?.text = now_date

        recycle_test = mView?.findViewById(R.id.recycle_test)
        // Two columns, so the four cards below form a 2x2 grid.
        recycle_test?.setLayoutManager(GridLayoutManager(context, 2))

        // Stays null when the fragment has no context; then the list gets no adapter and no click
        // listener is set.
        var testadapter: TestAdapter? = null
        var list_test = ArrayList<TestBeen>()
        // Each card pairs an image with a title and a subtitle. Its place in this list is the
        // position that onItemClick receives.
        list_test.add(TestBeen(R.mipmap.test1, getString(R.string.cat_dream), getString(R.string.which_dream)))
        list_test.add(TestBeen(R.mipmap.test2, getString(R.string.sand), getString(R.string.sand_second_title)))
        list_test.add(TestBeen(R.mipmap.test3, getString(R.string.intestine), getString(R.string.intestine_second_title)))
        list_test.add(TestBeen(R.mipmap.test4, getString(R.string.mbit), getString(R.string.mbit_second_title)))
        context?.let {
            testadapter = TestAdapter(it, list_test)
        }
        recycle_test?.adapter = testadapter
        testadapter?.setOnClickListener(object : TestAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                Log.d("Jimmy_dream", "posiotn:" + position)
                // Positions 0 and 1 each ask the activity to connect its test socket before
                // opening their screen. Other positions are only logged.
                when (position) {
                    0 -> {
                        var mainactivity = activity as MainActivity
                        mainactivity.connectTestSocket()
                        mainactivity.goDream()
                    }
                    1 -> {

                        var mainactivity = activity as MainActivity
                        mainactivity.connectTestSocket()
                        mainactivity.goSand()
                    }
                }
            }
        })

    }

    private lateinit var coverRotateSet: AnimatorSet
    private lateinit var pulseSet: AnimatorSet
    /**
     * Scales iv_flip from 1 to 1.2 on both axes together over 1.5 s and loops forever. Each repeat
     * restarts at 1, so the icon grows and then snaps back.
     */
    private fun pulseFlip() {
        // post defers the work until the view is attached, so pulseSet is initialized only once
        // this runnable has run.
        iv_flip?.post {
            val scaleXAnim = ObjectAnimator.ofFloat(iv_flip, "scaleX", 1f, 1.2f)
            val scaleYAnim = ObjectAnimator.ofFloat(iv_flip, "scaleY", 1f, 1.2f)
            pulseSet = AnimatorSet()
            scaleXAnim.duration = 1500
            scaleYAnim.duration = 1500
            scaleXAnim.repeatCount = ValueAnimator.INFINITE
            scaleYAnim.repeatCount = ValueAnimator.INFINITE
            pulseSet.playTogether(scaleXAnim, scaleYAnim)
            pulseSet.start()
        }
    }

    /**
     * Rocks iv_cover between +2 and -2 degrees. The nine values make eight swings in 3000 ms, so
     * each swing takes 375 ms.
     */
    private fun flipCover() {
        iv_cover?.post {
            coverRotateSet = AnimatorSet()
            //目标对象、动画类型、属性初始值、变化过程
            val oa = ObjectAnimator.ofFloat(iv_cover, "rotation", 0f, 2f, -2f, 2f, -2f, 2f, -2f, 2f, -2f)
            oa.duration = 3000
            oa.repeatCount = ValueAnimator.INFINITE

            val oa2 = ObjectAnimator.ofFloat(iv_cover, "rotation", 0f, 2f, -2f, 2f, -2f, 2f, -2f, 2f, -2f)
            oa.duration = 3000
            oa.repeatCount = ValueAnimator.INFINITE

            coverRotateSet.playSequentially(oa, oa2)
            coverRotateSet.start()
        }
    }

    /**
     * Stops both looping animations so they no longer drive the views once the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        coverRotateSet.cancel()
        pulseSet.cancel()
    }

    /**
     * Called when the fragment is shown or hidden without being recreated. Becoming visible again
     * reconnects the test socket.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d("Jimmy_fragment", "test fragment hidden:" + hidden)
        if (!hidden) {
            (activity as MainActivity).connectTestSocket()
        }
    }
}
