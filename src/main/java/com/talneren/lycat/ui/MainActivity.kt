/*
 * Runs the app's main screen: a bottom bar switches among four tab pages kept in one container,
 * and the go* methods stack other pages over them, which removeTop, home taps and the back key
 * take off again. One websocket client connects to the endpoint held in url and is rebuilt by
 * initWebSocket. Each incoming message is posted as an EventBus AcceptEvent and also handed to
 * whichever known page is visible. Outgoing text goes through sendMsg: failed sends are queued in
 * a shared list and flushed on the next open, and a 10-second heartbeat rebuilds the connection
 * when a beat fails. The stack logic counts attached fragments, reading more than four as a page
 * over the tabs, and allows for Glide's SupportRequestManagerFragment sitting last. Network
 * changes, onResume and EventBus events reconnect the socket, refresh user and coupon data or open
 * pages, and a server code of 100008 sends the user to OneLoginActivity.
 */
package com.talneren.lycat.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.talneren.lycat.R
import com.talneren.lycat.ui.been.HeartBeen
import com.talneren.lycat.ui.event.AcceptEvent
import com.talneren.lycat.ui.event.AdviceEvent
import com.talneren.lycat.ui.event.MbitEvent
import com.talneren.lycat.ui.event.SendMessageEvent
import com.talneren.lycat.ui.event.VipEvent
import com.talneren.lycat.ui.fragment.AdTest1Fragement
import com.talneren.lycat.ui.fragment.AdTest2Fragement
import com.talneren.lycat.ui.fragment.AdTest3Fragement
import com.talneren.lycat.ui.fragment.AdTest4Fragement
import com.talneren.lycat.ui.fragment.AdTest5Fragement
import com.talneren.lycat.ui.fragment.Adven2Fragment
import com.talneren.lycat.ui.fragment.AdvenFragment
import com.talneren.lycat.ui.fragment.DreamTest1Fragment
import com.talneren.lycat.ui.fragment.DreamTest2Fragment
import com.talneren.lycat.ui.fragment.DreamTest3Fragment
import com.talneren.lycat.ui.fragment.FlipFragment
import com.talneren.lycat.ui.fragment.GameEndFragment
import com.talneren.lycat.ui.fragment.GoLoginFragment
import com.talneren.lycat.ui.fragment.HeatFragment
import com.talneren.lycat.ui.fragment.JoinRoomFragment
import com.talneren.lycat.ui.fragment.LBTestFragment
import com.talneren.lycat.ui.fragment.LbEndFragment
import com.talneren.lycat.ui.fragment.LbType3Fragment
import com.talneren.lycat.ui.fragment.Mbit48Fragment
import com.talneren.lycat.ui.fragment.MbitOptionFragment
import com.talneren.lycat.ui.fragment.MbitResultFragment
import com.talneren.lycat.ui.fragment.Mbti93Fragment
import com.talneren.lycat.ui.fragment.MbtiFragment
import com.talneren.lycat.ui.fragment.MineFragment
import com.talneren.lycat.ui.fragment.NewAdFragment
import com.talneren.lycat.ui.fragment.NewTestFragment
import com.talneren.lycat.ui.fragment.SandEndFragment
import com.talneren.lycat.ui.fragment.SandFragment
import com.talneren.lycat.ui.fragment.ScaleOptionFragment
import com.talneren.lycat.ui.fragment.Tarot1Fragment
import com.talneren.lycat.ui.fragment.Tarot2Fragment
import com.talneren.lycat.ui.fragment.Tarot3Fragment
import com.talneren.lycat.ui.fragment.UpdateTestFragment
import com.talneren.silent.ui.base.BaseActivity
import com.talneren.silent.ui.base.BaseFragment
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import java.net.URI

import net.HttpManager
import net.JWebSocketClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import util.BurialPointUtils
import util.SpUtil
import util.UsersManager

/**
 * Page fields come in two kinds. Some are built once in initFragment and reused each time their
 * page opens, so they are never null afterwards. The rest get a fresh instance from each go* call
 * and stay null until that page is first opened.
 */
class MainActivity : BaseActivity() {
    var dx=0
    private var iv_chat_cat: ImageView?=null
    private var iv_home: ImageView?=null
    private var iv_mine: ImageView?=null
    private var rl_home: RelativeLayout?=null
    private var mRoot_view: LinearLayout?=null
    private var ll_bottom: LinearLayout?=null
    private var mineFragment: MineFragment?=null
    private var newAdFragment: NewAdFragment?=null
    private var dreamTest1Fragment: DreamTest1Fragment?=null
    var dreamTest2Fragment:DreamTest2Fragment?=null
    var dreamTest3Fragment:DreamTest3Fragment?=null
    private var sandFragment: SandFragment?=null
    var sandEndFragment:SandEndFragment?=null
    private var tarot1Fragment: Tarot1Fragment?=null
    var tarot2Fragment:Tarot2Fragment?=null
    var tarot3Fragment:Tarot3Fragment?=null
    private var flipFragment: FlipFragment?=null
    private var testFragment: UpdateTestFragment?=null
    private var rl_mine: RelativeLayout?=null
    /**
     * The tab changeFragment shows: 0 testFragment, 1 heatFragment, 2 newAdFragment and 3
     * mineFragment. It is set before every changeFragment call.
     */
    private var position=0
    var heatFragment:HeatFragment?=null
    private var ll_test_cat: LinearLayout?=null
    private var v_test_cat: View?=null
    private var iv_test_cat: ImageView?=null
    private var tv_test_cat: TextView?=null
    private var ll_heat_cat: LinearLayout?=null
    private var v_heat_cat: View?=null
    private var iv_heat_cat: ImageView?=null
    private var tv_heat_cat: TextView?=null
    private var ll_adventure_cat: LinearLayout?=null
    private var v_adventure_cat: View?=null
    private var iv_adventure_cat: ImageView?=null
    private var tv_adventure_cat: TextView?=null
    private var ll_my_cat: LinearLayout?=null
    private var v_my_cat: View?=null
    private var iv_my_cat: ImageView?=null
    private var tv_my_cat: TextView?=null
    private var goLoginFragment: GoLoginFragment?=null
    private var joinRoomFragment: JoinRoomFragment?=null
    private var scaleOptionFragment: ScaleOptionFragment?=null
    var mbitResultFragment:MbitResultFragment?=null
    /**
     * The endpoint the next initWebSocket connects to. The connect* methods overwrite it, and it
     * stays as set, so reconnects from onResume or network changes reuse the last endpoint chosen.
     */
    private var url = HttpManager.HeatSocketUrl
    var adTest1Fragement:AdTest1Fragement?=null
    var adTest2Fragement:AdTest2Fragement?=null
    var adTest3Fragement:AdTest3Fragement?=null
    var adTest4Fragement:AdTest4Fragement?=null
    var adTest5Fragement:AdTest5Fragement?=null
    var gameEndFragment:GameEndFragment?=null
    private var adFragment:AdvenFragment?=null
    private var adven2Fragment:Adven2Fragment?=null
    private var mbitOptionFragment:MbitOptionFragment?=null
    var lbTestFragment: LBTestFragment?=null
    private var lbEndFragment: LbEndFragment?=null
    private var mbit48Fragment:Mbit48Fragment?=null
    private var mbti93Fragment:Mbti93Fragment?=null
    private var mbtiFragment:MbtiFragment?=null
    var lbType3Fragment:LbType3Fragment?=null
    /**
     * True while hideShowBottom judges the keyboard open, so the closing branch scrolls and moves
     * the dialog down once per close rather than on every layout pass.
     */
    private var isKeyBordVisible = false
    /**
     * Created while the activity is constructed on the main thread, so beats posted from the
     * socket thread in onOpen still run on the main thread. All beats are posted with message what
     * 0, which lets removeMessages(0) cancel the pending one.
     */
    private val handler=Handler()
    var lbPosition:Int=0
    override fun needChangeStatusColor(): Boolean {
        return true
    }

    /**
     * Order matters here. Views are found before listeners are set and before changeFragment sets
     * the tab icons, and the tab fragments exist before hideShowBottom and the network callbacks
     * use them. On a first start onResume follows and calls initWebSocket and getUserInfo again,
     * so the client made here is closed and replaced.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved fragments are not handed back to the fragment manager: no field would name
        // them, so initFragment builds and attaches a fresh set, as on a first start.
        super.onCreate(null)

        setContentView(R.layout.activity_main)
        Log.d("hzy","useId:"+SpUtil.getUseId(LYCatApplication.context))
        // The token itself is never logged, only an empty string or a mask showing whether one
        // exists.
        Log.d("hzy","token:"+if (SpUtil.getToken(LYCatApplication.context).isNullOrEmpty()) "" else "***")
        initView()
        initEvent()
        initFragment()
        hideShowBottom()
        initWebSocket()
        EventBus.getDefault().register(this)
        Log.d("Jimmy_log","useId1:"+SpUtil.getUseId(LYCatApplication.context))
        initReceiver()
        getUserInfo()
        getMbti()



    }

    /**
     * Builds the reusable pages once. Only the four tab pages are attached here, through
     * changeFragment with position 0; the others are attached later by addFragment when they are
     * opened.
     */
    private fun initFragment() {
        testFragment= UpdateTestFragment()
        heatFragment= HeatFragment()
        mineFragment= MineFragment()
        newAdFragment= NewAdFragment()
        goLoginFragment= GoLoginFragment()
        flipFragment= FlipFragment()
        dreamTest1Fragment= DreamTest1Fragment()
        dreamTest2Fragment= DreamTest2Fragment()
        dreamTest3Fragment= DreamTest3Fragment()
        sandFragment= SandFragment()
        tarot1Fragment= Tarot1Fragment()
        tarot2Fragment= Tarot2Fragment()
        tarot3Fragment= Tarot3Fragment()
        sandEndFragment= SandEndFragment()
        adTest1Fragement= AdTest1Fragement()
        adTest2Fragement= AdTest2Fragement()
        adTest3Fragement= AdTest3Fragement()
        adTest4Fragement= AdTest4Fragement()
        adTest5Fragement= AdTest5Fragement()
        gameEndFragment= GameEndFragment()
        position=0
        changeFragment()
    }

    /*
     *解决软键盘弹出影响其他组件移动问题
     */
    private fun hideShowBottom() {
        // Runs on every global layout pass of the window. The part of the root view below the
        // visible frame counts as covered, and the keyboard is taken as open when that part
        // exceeds a third of the root height. For a 2400 px root, a visible bottom of 1500 leaves
        // 900 > 800, so the keyboard is open; a bottom of 2300 leaves 100, so it is closed.
        val decorView = window.decorView
        decorView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rect)  //软键盘弹出时的windowHeight
            val rootHeight = window.decorView.rootView.height
            val rootInvisibleHeight = rootHeight - rect.bottom
            val threshold = rootHeight / 3
            if (rootInvisibleHeight > threshold) {
                Log.d("Jimmy_board", "弹出")
                isKeyBordVisible=true
                // The bottom bar is hidden only while one of these input pages is visible, but the
                // closing branch always shows it again. This branch repeats on each layout pass
                // while the keyboard stays open, so scrollBottom may run several times.
                if(heatFragment?.isVisible==true||sandFragment?.isVisible==true||adTest1Fragement?.isVisible==true||adTest2Fragement?.isVisible==true||adTest3Fragement?.isVisible==true||adTest4Fragement?.isVisible==true||adTest5Fragement?.isVisible==true){
                    ll_bottom?.visibility= View.GONE
                    heatFragment?.scrollBottom()
                    sandFragment?.scrollBottom()
                }
                // The dialog held by LYCatApplication is scrolled only while it is showing.
                LYCatApplication.memberDialog?.apply {
                    if(isShowing){
                        scrollUp()
                    }
                }
            } else {
                Log.d("Jimmy_board", "收起")
                ll_bottom?.visibility=View.VISIBLE
                if(isKeyBordVisible){
                    heatFragment?.scrollBottom()
                    sandFragment?.scrollBottom()
                    isKeyBordVisible=false
                    LYCatApplication.memberDialog?.apply {
                        if(isShowing){
                            scrollDown()
                        }
                    }
                }
            }
        }
    }


    /**
     * Full display height in pixels from the display metrics, which does not shrink when the
     * keyboard opens.
     */
    private fun getScreenHeight(): Int {
        //获取屏幕高度
        val resources = this.resources
        val dm = resources.displayMetrics
        return dm.heightPixels
    }

    /**
     * 获取当前的view窗口 高度
     * @return             当前view view窗口高度
     */
    private fun getWindowContentHeight(): Int {
        val outRect = Rect()
        // The visible display frame leaves out what system bars and the soft keyboard cover, so
        // this height drops while the keyboard is open.
        window.decorView.getWindowVisibleDisplayFrame(outRect)
        return outRect.height()
    }

    private fun initEvent() {
        // The token is read once, here, so the login suffix in every bottom_change event reflects
        // the state when the listeners were set, not a later login during this activity.
        val token = SpUtil.getToken(LYCatApplication.context)

        rl_home?.setOnClickListener {
            // More than four attached fragments means a page sits above the tabs. The home tap
            // then only pops that page and stays on the current tab; when Glide's helper is last,
            // the page under it goes too. Example: with six fragments and the helper last, indexes
            // 5 and 4 are removed.
            val fragments = supportFragmentManager.fragments
            Log.d("Jimmy_fragment","fragments.size:"+fragments.size)
            if(fragments.size>4){
                val transaction = supportFragmentManager.beginTransaction()
                Log.d("Jimmy_fragment","fragments[fragments.size - 1]:"+fragments[fragments.size - 1])
                if(fragments[fragments.size - 1] is SupportRequestManagerFragment){
                    transaction.remove(fragments[fragments.size - 1])
                    transaction.remove(fragments[fragments.size - 2])
                }else{
                    transaction.remove(fragments[fragments.size - 1])
                }
                transaction.commit()
                return@setOnClickListener
            }
            // Only when nothing is stacked does the tap switch to tab 0 and record the event.
            position=0
            changeFragment()
            var operate:String
            if(token.isNullOrEmpty()){
                operate = "测试喵" + "-未登录"
            }else{
                operate = "测试喵" + "-登录"
            }
            BurialPointUtils.burial_point(LYCatApplication.context, "bottom_change", operate)
        }
        iv_chat_cat?.setOnClickListener {
            // Leaving tab 0 closes the socket and cancels the heartbeat, so no failed beat
            // reconnects it. It stays closed until onResume, a network change, openSocket or a
            // connect* method calls initWebSocket.
            if(position==0){
                closeSocket()
            }
            // isHidden is true while another tab is shown, so a stacked page is cleared before tab
            // 1 appears. heatFragment must already exist, as initFragment makes it.
            if(heatFragment!!.isHidden){
                removeTop()
            }
            position=1
            changeFragment()
            var operate:String
            if(token.isNullOrEmpty()){
                operate = "疗愈喵" + "-未登录"
            }else{
                operate = "疗愈喵" + "-登录"
            }
            BurialPointUtils.burial_point(LYCatApplication.context, "bottom_change", operate)
        }
        rl_mine?.setOnClickListener {
            // When mine is already the shown tab, isHidden is false, so a page stacked over it
            // stays after the tap.
            if(mineFragment!!.isHidden){
                removeTop()
            }
            position=3
            changeFragment()
            var operate:String
            if(token.isNullOrEmpty()){
                operate = "我的" + "-未登录"
            }else{
                operate = "我的" + "-登录"
            }
            BurialPointUtils.burial_point(LYCatApplication.context, "bottom_change", operate)
        }
    }

    /**
     * Arguments are attached only on the first add. A later call while the page is still attached
     * just shows it with the first args. After closeGoLogin or removeTop detaches it, the next
     * call takes the add path again.
     */
    fun goLoginFragment(args:String){
        val beginTransaction = supportFragmentManager.beginTransaction()
        if(goLoginFragment?.isAdded==false){
            val bundle=Bundle()
            bundle.putString("args",args)
            goLoginFragment?.arguments=bundle
            beginTransaction.add(R.id.fl_content,goLoginFragment!!)
        }
        beginTransaction.show(goLoginFragment!!)
        beginTransaction.commit()
    }


    /**
     * Adds the page to fl_content if it is not attached, then shows it. The tabs are not hidden,
     * so the page draws above them. testFragment saves its scroll position first, and removeTop or
     * the back key restores it. args are set only when the page is not yet attached and only when
     * non-empty. fragment must not be null, because show takes it with !!. commitAllowingStateLoss
     * lets this run even after the activity's state was saved.
     */
    private fun addFragment(fragment:BaseFragment?,args:String?=""){
        testFragment?.saveNestPosition()
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (fragment != null && !fragment.isAdded) {
            if (!args.isNullOrEmpty()){
                val bundle=Bundle()
                bundle.putString("args",args)
                fragment.arguments=bundle
            }
            ft.add(R.id.fl_content, fragment)
        }
        ft.show(fragment!!)
        ft.commitAllowingStateLoss()
    }


    /**
     * Switches the socket to the test endpoint before opening the flip page. Unlike most go*
     * methods it does not call removeTop, so the page stacks on whatever is shown.
     */
    fun goFlip(){
        connectTestSocket()
        flipFragment?.let { addFragment(it) }
    }


    /**
     * Each connect* method only swaps url and rebuilds the client. initWebSocket closes the old
     * client, and queued failed messages go out on the new endpoint when it opens.
     */
    fun connectTestSocket(){
        url= HttpManager.TestSocketUrl
        initWebSocket()
    }

     fun connectHeatSocket(){
        url= HttpManager.HeatSocketUrl
        initWebSocket()
    }
    fun connectLBSocket(){
        url=HttpManager.LBSocketUrl
        initWebSocket()
    }
    fun connectAdviceSocket(){
        url=HttpManager.AdviceSocketUrl
        initWebSocket()
    }

    fun connectAdSocket(user:String,name:String){
        // user and name are joined in unencoded, so they must already be valid URI text for
        // URI.create in initWebSocket. With user 12 and name cat the address ends in
        // ?user=12&name=cat.
        url=HttpManager.AddSocketUrl+"?user="+user+"&name="+name
        Log.d("Jimmy_websocket","url:"+url)
        initWebSocket()
    }
    /**
     * The four tab fragments are added once and all hidden, then the one for position is shown.
     * Valid positions are 0, 1, 2 (the adventure lobby, from goAdGame) and 3.
     */
    private fun changeFragment() {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (!testFragment!!.isAdded) {
            ft.add(R.id.fl_content, testFragment!!)
        }
        if (!heatFragment!!.isAdded) {
            ft.add(R.id.fl_content, heatFragment!!)
        }
        if (!mineFragment!!.isAdded) {
            ft.add(R.id.fl_content, mineFragment!!)
        }
        if (!newAdFragment!!.isAdded) {
            ft.add(R.id.fl_content, newAdFragment!!)
        }
        // All four tabs are hidden first so that exactly one is shown below; a position outside 0
        // to 3 leaves all four hidden. Pages added by addFragment are not touched, so they stay
        // above the tab that is now shown.
        ft.hide(testFragment!!)
        ft.hide(heatFragment!!)
        ft.hide(mineFragment!!)
        ft.hide(newAdFragment!!)

        // Only the home and mine icons change: home_s marks tab 0, mine_s marks tab 3, and tabs 1
        // and 2 leave both unselected.
        when (position) {
            0 -> {
                iv_home?.setImageResource(R.mipmap.home_s)
                iv_mine?.setImageResource(R.mipmap.mine_u)
                ft.show(testFragment!!)
            }
            1 -> {
                iv_home?.setImageResource(R.mipmap.home_u)
                iv_mine?.setImageResource(R.mipmap.mine_u)
                ft.show(heatFragment!!)
            }
            2 -> {
                iv_home?.setImageResource(R.mipmap.home_u)
                iv_mine?.setImageResource(R.mipmap.mine_u)
                ft.show(newAdFragment!!)
            }
            3 -> {
                iv_home?.setImageResource(R.mipmap.home_u)
                iv_mine?.setImageResource(R.mipmap.mine_s)
                ft.show(mineFragment!!)
            }
        }
        // Plain commit, unlike addFragment's commitAllowingStateLoss, throws if called after the
        // activity's state has been saved.
        ft.commit()
    }

    /**
     * Must run before initEvent and initFragment. Listeners and tab icons are set through ?. on
     * these fields, so they are skipped when a view is missing.
     */
    private fun initView() {
        ll_test_cat = findViewById(R.id.ll_test_cat)
        v_test_cat = findViewById(R.id.v_test_cat)
        iv_test_cat = findViewById(R.id.iv_test_cat)
        tv_test_cat = findViewById(R.id.tv_test_cat)
        ll_heat_cat = findViewById(R.id.ll_heat_cat)
        v_heat_cat = findViewById(R.id.v_heat_cat)
        iv_heat_cat = findViewById(R.id.iv_heat_cat)
        tv_heat_cat = findViewById(R.id.tv_heat_cat)
        ll_adventure_cat = findViewById(R.id.ll_adventure_cat)
        v_adventure_cat = findViewById(R.id.v_adventure_cat)
        iv_adventure_cat = findViewById(R.id.iv_adventure_cat)
        tv_adventure_cat = findViewById(R.id.tv_adventure_cat)
        ll_my_cat = findViewById(R.id.ll_my_cat)
        v_my_cat = findViewById(R.id.v_my_cat)
        iv_my_cat = findViewById(R.id.iv_my_cat)
        tv_my_cat = findViewById(R.id.tv_my_cat)
        mRoot_view=findViewById(R.id.root_view)
        ll_bottom=findViewById(R.id.ll_bottom)
        rl_home = findViewById(R.id.rl_home)
        rl_mine = findViewById(R.id.rl_mine)
        iv_chat_cat = findViewById(R.id.iv_chat_cat)
        iv_home = findViewById(R.id.iv_home)
        iv_mine = findViewById(R.id.iv_mine)
    }

    private fun initReceiver() {
        // Registered from onCreate and unregistered in onDestroy. Of the actions listed,
        // netReceiver acts only on the connectivity change.
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED")
        intentFilter.addAction("android.net.ethernet.STATE_CHANGE")
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        registerReceiver(netReceiver, intentFilter)
    }

    /**
     * Kept in a field so that onDestroy unregisters the same instance that was registered.
     */
    var netReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any connectivity change with an available active network rebuilds the socket on the
            // current url, even if the current client is still open. A lost network does nothing
            // here.
            if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val connectivityManager =
                    getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null && networkInfo.isAvailable) {
                    Log.d(
                        "Jimmy_onReceive",
                        "networkInfo.isAvailable:" + networkInfo.isAvailable
                    )
                    initWebSocket()
                }
            }
        }
    }


    /**
     * No request is made without a stored token. On code 200, the remain value of data goes to
     * mineFragment, and a missing remain reads as 0. Code 100008 opens OneLoginActivity and
     * finishes this screen. Other codes, bodies that are not JSON, and failures change nothing.
     */
    private fun getCouponUsed() {
        val token = SpUtil.getToken(LYCatApplication.context)
        Log.d("Jimmy_CouponUsed","token:"+if (TextUtils.isEmpty(token)) "" else "***")
        if (TextUtils.isEmpty(token)) {
            return
        }
        val call: Call<String> = HttpManager.init(this).apiRequest.getCouponUsed(token)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("Jimmy_CouponUsed","body:"+body)
                if(!TextUtils.isEmpty(body)){
                    try {
                        val jsonObject = JSONObject(body!!)
                        val code = jsonObject.optInt("code")
                        if (code == 200) {
                            val data = jsonObject.optJSONObject("data")
                            if(data!=null){
                                val remain = data.optInt("remain")
                               mineFragment?.showCouponUsed(remain)
                            }
                        } else if(code == 100008){
                            startActivity(Intent(this@MainActivity, OneLoginActivity::class.java))
                            finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
            }
        })

    }


    /**
     * Called from onCreate, onResume and on VipEvent, and skipped without a token. Retrofit
     * delivers callbacks on the main thread on Android, so the callback can touch fragments
     * directly.
     */
    private fun getUserInfo() {
        val token = SpUtil.getToken(LYCatApplication.context)
        if (token.isNullOrEmpty()) return
        val call: Call<String> = HttpManager.init(this).apiRequest.getUser(token)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("Jimmy_user", "body:$body")
                if(!TextUtils.isEmpty(body)){
                    try {
                        val jsonObject = JSONObject(body!!)
                        val code = jsonObject.optInt("code")
                        if (code == 200) {
                            // The data field is stored as a raw string. mineFragment, the
                            // adventure lobby and testFragment then refresh from the stored user info.
                            val data = jsonObject.optString("data")
                            SpUtil.putUserInfo(LYCatApplication.context, data)
                            // After the screen is gone its pages are detached: only the store counts.
                            if (isDestroyed) return
                            mineFragment?.showUi()
                            // showUi runs only once newAdFragment has created its view, which
                            // happens some time after changeFragment's first commit attaches it.
                            if (newAdFragment?.view != null) newAdFragment?.showUi()
                            val userInfo = UsersManager.getInstance().getUserInfo(LYCatApplication.context)
                            Log.d("Jimmy_login", "userInfo.mobile:" + userInfo.mobile)
                            // The analytics user id is set from the stored name on each successful
                            // refresh.
                            FirebaseAnalytics.getInstance(this@MainActivity).setUserId(userInfo.name)
                            testFragment?.showUserName()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
            }
        })
    }

    /**
     * Builds a new client for url, stores it in client and connects it on a background thread. It
     * is called from onCreate, onResume, network changes, connect* methods and failed heartbeats,
     * and each call closes the previous client. URI.create throws on an address that is not a
     * valid URI.
     */
    private fun initWebSocket() {
        Log.d("Jimmy_websocket","url:"+url)
        val uri = URI.create(url)
        // The client being replaced is closed, so only one connection stays open.
        if (::client.isInitialized) client.close()
        client = object : JWebSocketClient(uri) {
            override fun onMessage(message: String?) {
                super.onMessage(message)
                Log.d("Jimmy_websocket", "message:$message")
                // Every message is posted to EventBus first, for any subscriber, whether or not
                // one of the pages below also receives it.
                val acceptEvent=AcceptEvent()
                acceptEvent.msg=message
                EventBus.getDefault().post(acceptEvent)

                // Visibility is checked here on the socket thread (for the pages added just before
                // their reply, on the UI thread), and acceptMsg runs later on the UI thread. Only
                // fragments that are visible when the message arrives receive it.
                if(lbType3Fragment?.isVisible==true&&message!=null){
                    runOnUiThread{
                        lbType3Fragment?.acceptMsg(message)
                    }
                }
                if(lbTestFragment?.isVisible==true&&message!=null){
                    runOnUiThread{
                        lbTestFragment?.acceptMsg(message)
                    }
                }
                if(heatFragment?.isVisible==true&&message!=null){
                    runOnUiThread{
                        heatFragment?.acceptMsg(message)
                    }
                }
                if(tarot2Fragment!=null&&message!=null){
                    runOnUiThread{
                        // The reading page is added just before the card goes out, so the reply can come
                        // before that add has run: it is checked here, after it.
                        if(tarot2Fragment?.isVisible==true) tarot2Fragment?.acceptMsg(message)
                    }
                }
                if(tarot3Fragment?.isVisible==true&&message!=null){
                    runOnUiThread{
                        tarot3Fragment?.acceptMsg(message)
                    }
                }
                if(dreamTest2Fragment?.isVisible==true&&message!=null){
                    runOnUiThread{
                        dreamTest2Fragment?.acceptMsg(message)
                    }
                }
                if(dreamTest3Fragment!=null&&message!=null){
                    runOnUiThread{
                        // The interpretation page is added on the first frame of the reply, so the reply can come
                        // before that add has run: it is checked here, after it.
                        if(dreamTest3Fragment?.isVisible==true) dreamTest3Fragment?.acceptMsg(message)
                    }
                }
                if(sandFragment?.isVisible==true&&message!=null){
                    runOnUiThread{
                        sandFragment?.acceptMsg(message)
                    }
                }
                if(sandEndFragment!=null&&message!=null){
                    runOnUiThread{
                        // The analysis page is added on the first frame of the reply, so the reply can come
                        // before that add has run: it is checked here, after it.
                        if(sandEndFragment?.isVisible==true) sandEndFragment?.acceptMsg(message)
                    }
                }
                if(adven2Fragment?.isVisible==true&&message!=null){
                    runOnUiThread{
                        adven2Fragment?.acceptMsg(message)
                    }
                }
                if(adTest1Fragement?.isVisible==true&&message!=null){
                    runOnUiThread{
                        adTest1Fragement?.acceptMsg(message)
                    }
                }
                if(adTest2Fragement?.isVisible==true&&message!=null){
                    runOnUiThread{
                        adTest2Fragement?.acceptMsg(message)
                    }
                }
                if(adTest3Fragement?.isVisible==true&&message!=null){
                    runOnUiThread{
                        adTest3Fragement?.acceptMsg(message)
                    }
                }
                if(adTest4Fragement?.isVisible==true&&message!=null){
                    runOnUiThread{
                        adTest4Fragement?.acceptMsg(message)
                    }
                }
                if(adTest5Fragement?.isVisible==true&&message!=null){
                    runOnUiThread{
                        adTest5Fragement?.acceptMsg(message)
                    }
                }
                if(gameEndFragment?.isVisible==true&&message!=null){
                    runOnUiThread{
                        gameEndFragment?.acceptMsg(message)
                    }
                }
                if(mbitResultFragment!=null&&message!=null){
                    runOnUiThread{
                        // The MBTI result page is added right after the submit, so the reply can
                        // come before that add has run: it is checked here, after it.
                        if(mbitResultFragment?.isVisible==true) mbitResultFragment?.acceptMsg(message)
                    }
                }
            }




            // Closing only logs. Reconnection comes from heartbeat failures, onResume, network
            // changes or the connect* methods.
            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                super.onClose(code, reason, remote)
                Log.d("Jimmy_websocket", "reason:" + reason);
            }

            override fun onError(ex: Exception?) {
                super.onError(ex)
                Log.d("Jimmy_websocket", "ex:" + ex);
            }

            override fun onOpen(handshakedata: ServerHandshake?) {
                super.onOpen(handshakedata)
                Log.d("Jimmy_websocket", "onOpen:");
                // A client replaced, or left by a closed screen, before it opened (close() does
                // nothing then) closes now.
                if (client !== this || isDestroyed) {
                    close()
                    return
                }
                Log.d("Jimmy_websocket", "LYCatApplication.sendErrorList.size:"+LYCatApplication.sendErrorList.size);
                if(LYCatApplication.sendErrorList.size>0){
                    // resend the messages that failed while the socket was down
                    while(LYCatApplication.sendErrorList.size>0){
                        Log.d("Jimmy_websocket", "i:"+0);
                        // Sent on this client, the one that just opened; if it throws, the message
                        // stays at the head of sendErrorList for the next open.
                        send(LYCatApplication.sendErrorList[0])
                        LYCatApplication.sendErrorList.removeAt(0)
                    }
                }
                // The heartbeat starts on each open. sendHeartSocket cancels any pending beat, so
                // repeated opens keep a single chain.
                sendHeartSocket()
            }
        }
        // This websocket library's lost-connection check uses this value, measured in seconds.
        client.connectionLostTimeout = 100
        // connectBlocking waits until the handshake succeeds or fails, so it runs on its own
        // thread and leaves the main thread free. A failure is only logged; a heartbeat chain
        // already running tries again on its next beat.
        object : Thread() {
            override fun run() {
                try {
                    //connectBlocking多出一个等待操作，会先连接再发送，否则未连接发送会报错
                    client.connectBlocking()
                } catch (e: Exception) {
                    Log.d("Jimmy_websocket", "client.connectBlocking() ex:" + e)
                }
            }
        }.start()
    }

    /**
     * Assigned by every initWebSocket. onCreate makes the first one, so later uses find it set.
     */
    private lateinit var client: JWebSocketClient
    /**
     * Every 10 000 ms a Gson-serialised HeartBeen with heartbeat true is sent. The next beat is
     * scheduled after the send, so the chain goes on even when a send fails, and each failed beat
     * rebuilds the connection through sendMsg. closeSocket and onDestroy end the chain by removing
     * the pending beat.
     */
    fun sendHeartSocket(){
        handler.removeMessages(0)
        handler.postDelayed({
            val heart= HeartBeen()
            heart.heartbeat=true
            val gson = Gson()
            val toJson = gson.toJson(heart)

            sendMsg(toJson,true)
            sendHeartSocket()
        },1000*10)
    }

    /**
     * If the client cannot send, for example because it is not open, the exception is caught here.
     * An ordinary message is appended to LYCatApplication.sendErrorList and goes out, in order,
     * after the next onOpen. A heartbeat is not queued; it calls initWebSocket instead.
     */
    fun sendMsg(msg: String,isHeart:Boolean=false) {
        Log.d("Jimmy_websocket", "msg:$msg")
        Log.d("Jimmy_send", "msg:$msg")
        try {
            client.send(msg)
        } catch (e: Exception) {
            Log.d("Jimmy_websocket", "ex:$e")
            if(!isHeart){
                LYCatApplication.sendErrorList.add(msg)
            }
            if(isHeart){
                initWebSocket()
            }
        }
    }


    /**
     * Refreshes user info, so mineFragment, the lobby and testFragment redraw from the new data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(vipEvent: VipEvent) {
        Log.d("Jimmy_log","VipEvent")
        getUserInfo()
    }

    /**
     * connect true switches the socket to the advice endpoint. False closes it and stops the
     * heartbeat, with no reconnect until another initWebSocket.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(adviceEvent: AdviceEvent){
        if(adviceEvent.connect){
            connectAdviceSocket()
        }else{
            closeSocket()
        }
    }

    /**
     * Sent as an ordinary message, so a failed send is queued for the next open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(sendMessageEvent: SendMessageEvent){
        val msg=sendMessageEvent.msg
        sendMsg(msg)
    }
    /**
     * The option page is opened first, then tab 0 is shown. changeFragment only hides and shows
     * the four tabs, so the option page stays above testFragment; the two transactions commit in
     * call order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(mbitEvent: MbitEvent) {
        goMbitOption()
        position=0
        changeFragment()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending heartbeat, closes the socket and stops receiving EventBus events and
        // network changes once the activity is gone.
        handler.removeMessages(0)
        EventBus.getDefault().unregister(this)
        client.close()
        unregisterReceiver(netReceiver)
    }

    /**
     * Each return to the screen rebuilds the socket on the current url and refreshes user info and
     * the coupon count. Coupons are fetched only here.
     */
    override fun onResume() {
        super.onResume()
        initWebSocket()
        getUserInfo()
        getCouponUsed()
    }

    /**
     * The pending beat is removed first, so the heartbeat cannot revive the connection through
     * sendMsg's reconnect.
     */
    fun closeSocket() {
        handler.removeMessages(0)
        try {
            client.close()
        }catch (e:Exception){
            Log.d("Jimmy_websocket","client.closeSocket() ex:"+e);
        }
    }

    /**
     * Only a closed client is replaced. One that is still connecting or open is left as is, and
     * url keeps its last value.
     */
    fun openSocket(){
        if(client.isClosed){
            initWebSocket()
        }
    }

    /**
     * goLoginFragment is detached but kept, so goLoginFragment(args) can add it again.
     */
    fun closeGoLogin(){
        val ft = supportFragmentManager.beginTransaction()
        goLoginFragment?.let { ft.remove(it) }
        ft.commit()
    }

    /**
     * While testFragment reports its dialog open, any key, not only back, closes the dialog and is
     * consumed. On back key-down, five fragments ending in Glide's helper means only the tabs and
     * that helper are attached, so default handling runs. Otherwise more than four fragments pops
     * the top page, plus the page under the helper, refreshes testFragment if it is the shown tab,
     * and consumes the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if(testFragment?.showDialog==true){
            testFragment?.hideDialog()
            return true
        }
        val fragments = supportFragmentManager.fragments
        Log.d("Jimmy_fragment","fragments.size:"+fragments.size)
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            val action = event.action
             // Action 0 is KeyEvent.ACTION_DOWN, so the pop happens once per press and not again
             // on key-up.
             if (action == 0) {
                 if(fragments.size==5&&fragments[fragments.size - 1] is SupportRequestManagerFragment){
                     return super.onKeyDown(keyCode, event)
                 }
                 if(fragments.size>4){
                     val transaction = supportFragmentManager.beginTransaction()
                     Log.d("Jimmy_fragment","fragments[fragments.size - 1]:"+fragments[fragments.size - 1])
                     if(fragments[fragments.size - 1] is SupportRequestManagerFragment){
                         transaction.remove(fragments[fragments.size - 1])
                         transaction.remove(fragments[fragments.size - 2])
                     }else{
                         transaction.remove(fragments[fragments.size - 1])
                     }
                     transaction.commit()
                     if(testFragment?.isVisible == true){
                         Log.d("Jimmy_position","scrollOldPosition")

                         testFragment?.scrollOldPosition()
                         testFragment?.updateLblist()
                     }
                     return true
                 }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Detaches every Glide SupportRequestManagerFragment wherever it sits in the list, leaving
     * none for the size and last-item checks elsewhere to allow for.
     */
    fun removeManagerFragment(){
        val fragments = supportFragmentManager.fragments
        val beginTransaction = supportFragmentManager.beginTransaction()
        for (fm in fragments){
            Log.d("Jimmy_fm","fm:"+fm)
            if(fm is SupportRequestManagerFragment){
                beginTransaction.remove(fm)
            }
        }
        beginTransaction.commitAllowingStateLoss()
    }

    /**
     * When goLoginFragment exists but is not visible, this pops at most one stacked page;
     * otherwise it only detaches goLoginFragment. When Glide's helper is last it is dropped along
     * with the item it covers, but an item of the four listed tab types is always kept. With the
     * tabs, a Tarot2Fragment and the helper attached, the last two go; with only the tabs and the
     * helper, just the helper goes. The list must hold at least one fragment, and two when the
     * helper is last.
     */
    fun removeTop() {
        val fragments = supportFragmentManager.fragments
        if(goLoginFragment!=null&&goLoginFragment?.isVisible==false){
            val transaction = supportFragmentManager.beginTransaction()
            Log.d("Jimmy_fm","fragments[fragments.size - 1]:"+fragments[fragments.size - 1])
            if(fragments[fragments.size - 1] is SupportRequestManagerFragment){
                transaction.remove(fragments[fragments.size - 1])
                if (!(fragments[fragments.size - 2] is NewTestFragment)&&!(fragments[fragments.size - 2] is HeatFragment)&&!(fragments[fragments.size - 2] is NewAdFragment)&&!(fragments[fragments.size - 2] is MineFragment)){
                    transaction.remove(fragments[fragments.size - 2])
                }
                Log.d("Jimmy_fm","fragments[fragments.size - 2]:"+fragments[fragments.size - 2])
            }else{
                if (!(fragments[fragments.size - 1] is NewTestFragment)&&!(fragments[fragments.size - 1] is HeatFragment)&&!(fragments[fragments.size - 1] is NewAdFragment)&&!(fragments[fragments.size - 1] is MineFragment)){
                    transaction.remove(fragments[fragments.size - 1])
                }
            }
            transaction.commitAllowingStateLoss()
            // testFragment restores the position that addFragment saved, and reloads its list,
            // only if it is the tab now shown.
            if(testFragment?.isVisible == true){
                Log.d("Jimmy_position","scrollOldPosition")
                testFragment?.scrollOldPosition()
                testFragment?.updateLblist()
            }
        }else{
            val ft = supportFragmentManager.beginTransaction()
            goLoginFragment?.let { ft.remove(it) }
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Each go* method that calls removeTop first replaces the page on top instead of stacking a
     * second one. The removal and the add are separate transactions, committed in that order.
     */
    fun goTorot(){
        removeTop()
        tarot1Fragment?.let { addFragment(it) }
    }
    fun goTorot2(arg:String){
        removeTop()
        tarot2Fragment?.let { addFragment(it,arg) }
    }
    fun goTorot3(arg:String){
        removeTop()
        tarot3Fragment?.let { addFragment(it,arg) }
    }
    /**
     * goDream and goSand do not call removeTop, so their pages stack on the current top page.
     */
    fun goDream(){
        dreamTest1Fragment?.let { addFragment(it) }
    }
    fun goSand(){
        sandFragment?.let { addFragment(it) }
    }

    fun goSand2(arg:String){
        removeTop()
        sandEndFragment?.let { addFragment(it,arg) }
    }
    fun goDream2(arg:String){
        removeTop()
        dreamTest2Fragment?.let { addFragment(it,arg) }
    }
    fun goDream3(arg:String){
        removeTop()
        dreamTest3Fragment?.let { addFragment(it,arg) }
    }
    /**
     * The new Adven2Fragment is made before removeTop, so from here on getChannelId and getId read
     * the new page, which is not yet shown.
     */
    fun goAdven2(arg: String){
        adven2Fragment= Adven2Fragment()
        removeTop()
        adven2Fragment?.let { addFragment(it,arg) }
    }
    /**
     * A fresh page each time, stacked without removeTop.
     */
    fun goJoinRoom(){
        joinRoomFragment= JoinRoomFragment()
        addFragment(joinRoomFragment)
    }

    fun goToAd(arg: String){
        removeTop()
        adTest1Fragement?.let { addFragment(it,arg) }
    }
    fun goToAd2(arg: String){
        removeTop()
        adTest2Fragement?.let { addFragment(it,arg) }
    }
    fun goToAd3(arg: String){
        removeTop()
        adTest3Fragement?.let { addFragment(it,arg) }
    }
    fun goToAd4(arg: String){
        removeTop()
        adTest4Fragement?.let { addFragment(it,arg) }
    }
    fun goToAd5(arg: String){
        removeTop()
        adTest5Fragement?.let { addFragment(it,arg) }
    }
    fun goToAdEnd(arg: String){
        removeTop()
        gameEndFragment?.let { addFragment(it,arg) }
    }
    /**
     * getLbType reads scaleOptionFragment with !!, so it needs this call first. Each call replaces
     * the instance that getLbType reads.
     */
    fun goScaleOption(){
        scaleOptionFragment=ScaleOptionFragment()
        addFragment(scaleOptionFragment)
    }
    fun goMbit(){
        removeTop()
        mbtiFragment=MbtiFragment()
        addFragment(mbtiFragment)
    }
    fun goMbitOption(){
        mbitOptionFragment=MbitOptionFragment()
        addFragment(mbitOptionFragment)
    }
    fun toCreateRoom(){
        adFragment=AdvenFragment()
        addFragment(adFragment)
    }
    fun goLBtest(arg:String){
        removeTop()
        lbTestFragment= LBTestFragment()
        addFragment(lbTestFragment,arg)
    }
    fun goNewLBtest(arg:String){
        removeTop()
        lbType3Fragment= LbType3Fragment()
        addFragment(lbType3Fragment,arg)
    }

    fun goMbit48Test(arg: String){
        removeTop()
        mbit48Fragment= Mbit48Fragment()
        addFragment(mbit48Fragment,arg)
    }
    fun goMbit93Test(arg: String){
        removeTop()
        mbti93Fragment= Mbti93Fragment()
        addFragment(mbti93Fragment,arg)
    }
    fun goLBResult(arg: String){
        removeTop()
        lbEndFragment= LbEndFragment()
        addFragment(lbEndFragment,arg)
    }

    fun goMbitResult(arg: String){
        removeTop()
        mbitResultFragment= MbitResultFragment()
        addFragment(mbitResultFragment,arg)
    }

    /**
     * Null until goAdven2 has run; after that it reads from the latest Adven2Fragment.
     */
    fun getChannelId():String?{
        return adven2Fragment?.channel_id
    }
    /**
     * adTest5Fragement exists from initFragment on, so this returns its dialogueId even when that
     * page is not attached.
     */
    fun getDialogueId():String?{
        return adTest5Fragement?.dialogueId
    }
    fun getId():String?{
        return adven2Fragment?.roomId
    }
    fun getLbType():Int{
        return scaleOptionFragment!!.type
    }

    /**
     * Shows tab 0 without removing stacked pages, which stay above it.
     */
    fun changeTest(){
        position=0
        changeFragment()
    }
    /**
     * Calls clearData on the six adventure pages that initFragment builds once and reuses. Pages
     * made fresh on each opening are not included.
     */
    fun clearData(){
        adTest1Fragement?.clearData()
        adTest2Fragement?.clearData()
        adTest3Fragement?.clearData()
        adTest4Fragement?.clearData()
        adTest5Fragement?.clearData()
        gameEndFragment?.clearData()
    }

    /**
     * Tab 2 has no bottom bar button set in initEvent; in this class this is its only entry.
     */
    fun goAdGame(){
        position=2
        changeFragment()
    }


    /**
     * Runs once from onCreate and, unlike the other requests, is sent even with an empty token. On
     * code 200 the list field of data is stored as raw text; code 100008 opens OneLoginActivity
     * and finishes this screen.
     */
    private fun getMbti() {
        val token = SpUtil.getToken(LYCatApplication.context)
        val call: Call<String> = HttpManager.init(this).apiRequest.getCustomer(token,"3")
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val body = response.body()
                Log.d("hzy","body:"+body)
                if (!TextUtils.isEmpty(body)) {
                    try {
                        val jsonObject = JSONObject(body!!)
                        val code = jsonObject.optInt("code")
                        if (code == 200) {
                            val data = jsonObject.optJSONObject("data")
                            if (data!=null){
                                val list = data.optString("list")
                                SpUtil.putMbtiInfo(LYCatApplication.context, list)
                            }
                        }else if (code == 100008) {
                            startActivity(Intent(this@MainActivity, OneLoginActivity::class.java))
                            finish()
                        }
                    }catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {

            }
        })
    }

}
