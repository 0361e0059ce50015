/*
 * Runs a membership purchase screen. Tapping the monthly or annual plan sets member_method, and
 * tapping a payment row sets pay_method; each tap also swaps highlight colours, radio icons and
 * backgrounds between the paired views. The open button hides the plan card and shows the payment
 * panel with the amount for the chosen plan. The pay button posts an order request with the saved
 * token. A code 200 reply sends data.url to the Alipay SDK on a worker thread, and a "9000" result
 * posts a VipEvent and closes the screen. A protocol link opens a bottom dialog holding the
 * membership agreement text.
 */
package com.talneren.lycat.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.OrderInfoResponBeen;
import com.talneren.lycat.ui.been.UserBeen;
import com.talneren.lycat.ui.event.VipEvent;
import com.talneren.silent.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import net.HttpManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.ActiivtyStack;
import util.AntiShakeUtils;
import util.BurialPointUtils;
import util.PayResult;
import util.RomdomUtils;
import util.SpUtil;
import util.UsersManager;

/**
 * Implements IWXAPIEventHandler so that WeChat SDK requests and responses can be delivered to
 * onReq and onResp.
 */
public class MemberActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Plan labels, price texts, payment-row labels and the name view, all bound in initView; every
     * listener and onCreate dereference them, so initView must run first.
     */
    private TextView mTv_protocl,mTv_yuan1,mTv_yuan2,mTv_month,mTv_year1,mTv_year2,mTv_price1,mTv_price2,mTv_im_open,mTv_wechat,mTv_pay_num,mTv_ls,mTv_im_pay,mTv_alipay,mTv_name;
    private ImageView mIv_close,mIv_radio28,mIv_year_radio,mIv_wechat,mIv_wechat_radio,mIv_alipay,mIv_alipay_radio;
    private RelativeLayout mRl_select_card,mRl_mem228,mRl_mem28,mRl_pay228;
    private LinearLayout mLl_pay;
    /**
     * Replaced with a new dialog on every showAgrementDialog call; the dialog's back and close
     * listeners dismiss through this field, so they always act on the latest dialog.
     */
    private AlertDialog mAgrementDialog;
    // 会员类型,1月会员,2年会员
    private int member_method = 0;
    // 支付方式,1微信,2支付宝
    private int pay_method = 0;
    /**
     * Payment-channel rows; tapping one highlights it and dims the other, so only one row looks
     * selected at a time.
     */
    private RelativeLayout mRl_wechat;
    private RelativeLayout mRl_alipay;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        // initView must come before initEvent and before the styling below, because both read the
        // view fields it fills; reversing the order would throw a NullPointerException.
        initView();
        initEvent();
        //默认选中月会员
        member_method = 1;
        // Applies the same selected-monthly styling as the monthly row's click listener, except
        // for the mTv_ls background. In "#CC000000" the first byte is alpha, so 0xCC = 204/255
        // gives 80% opaque black; "#99000000" (153/255) gives 60%, which is the dimmed state.
        mTv_yuan1.setTextColor(Color.parseColor("#CC000000"));
        mTv_yuan2.setTextColor(Color.parseColor("#CC000000"));
        mTv_month.setTextColor(Color.parseColor("#000000"));
        mIv_radio28.setImageResource(R.mipmap.radio2);
        mRl_mem28.setBackground(getResources().getDrawable(R.drawable.pay_bg2));

        // Dims every view of the annual card so that only the monthly card reads as selected.
        mTv_year1.setTextColor(Color.parseColor("#99000000"));
        mTv_year2.setTextColor(Color.parseColor("#99000000"));
        mTv_price1.setTextColor(Color.parseColor("#99000000"));
        mTv_price2.setTextColor(Color.parseColor("#99000000"));
        mIv_year_radio.setImageResource(R.mipmap.radio1);
        mRl_pay228.setBackground(getResources().getDrawable(R.drawable.pay_bg1));
        //默认支付方式
        pay_method = 2;
        mRl_alipay.setBackground(getResources().getDrawable(R.drawable.pay_bg2));
        mIv_alipay.setImageResource(R.mipmap.alipay_select);
        mTv_alipay.setTextColor(Color.parseColor("#CC000000"));
        mIv_alipay_radio.setImageResource(R.mipmap.radio2);

        mRl_wechat.setBackground(getResources().getDrawable(R.drawable.pay_bg1));
        mIv_wechat.setImageResource(R.mipmap.weixin);
        mTv_wechat.setTextColor(Color.parseColor("#99000000"));
         mIv_wechat_radio.setImageResource(R.mipmap.radio1);

    }


    /**
     * Attaches all click listeners. Every selection handler writes its state field first and then
     * restyles both options of its pair, so the screen and the fields stay in step.
     */
    private void initEvent() {
        mIv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Selecting the monthly plan sets member_method to 1. getOrderInfo later turns that into
        // pay_type 2, and the open button shows "28".
        mRl_mem28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选中月会员
                member_method = 1;
                mTv_yuan1.setTextColor(Color.parseColor("#CC000000"));
                mTv_yuan2.setTextColor(Color.parseColor("#CC000000"));
                mTv_month.setTextColor(Color.parseColor("#000000"));
                mIv_radio28.setImageResource(R.mipmap.radio2);
                mRl_mem28.setBackground(getResources().getDrawable(R.drawable.pay_bg2));

                mTv_year1.setTextColor(Color.parseColor("#99000000"));
                mTv_year2.setTextColor(Color.parseColor("#99000000"));
                mTv_price1.setTextColor(Color.parseColor("#99000000"));
                mTv_price2.setTextColor(Color.parseColor("#99000000"));
                mIv_year_radio.setImageResource(R.mipmap.radio1);
                mRl_pay228.setBackground(getResources().getDrawable(R.drawable.pay_bg1));
                // Only the plan listeners set mTv_ls's background: ls_u for monthly and ls_bg for
                // annual.
                mTv_ls.setBackgroundResource(R.mipmap.ls_u);
                //埋点
                BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(),"activate_membership","monthly_membership");

            }
        });
        // Selecting the annual plan sets member_method to 2, which getOrderInfo maps to pay_type 3
        // and the open button shows as "228".
        mRl_mem228.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            //选中年会员
                member_method = 2;
                mTv_yuan1.setTextColor(Color.parseColor("#99000000"));
                mTv_yuan2.setTextColor(Color.parseColor("#99000000"));
                mTv_month.setTextColor(Color.parseColor("#99000000"));
                mIv_radio28.setImageResource(R.mipmap.radio1);
                mRl_mem28.setBackground(getResources().getDrawable(R.drawable.pay_bg1));

                mTv_year1.setTextColor(Color.parseColor("#CC000000"));
                mTv_year2.setTextColor(Color.parseColor("#CC000000"));
                mTv_price1.setTextColor(Color.parseColor("#000000"));
                mTv_price2.setTextColor(Color.parseColor("#000000"));
                mIv_year_radio.setImageResource(R.mipmap.radio2);
                mRl_pay228.setBackground(getResources().getDrawable(R.drawable.pay_bg2));
                mTv_ls.setBackgroundResource(R.mipmap.ls_bg);
                //埋点
                BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(),"activate_membership","annual_membership");
            }
        });
        //立即开通
        mTv_im_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the plan card for the payment panel. The amount text depends on
                // member_method: 1 gives "28" and 2 gives "228". Because onCreate sets 1 and only
                // the plan listeners change it, one branch always matches.
                mRl_select_card.setVisibility(View.GONE);
                if(member_method==1){
                    mTv_pay_num.setText("28");
                }else if(member_method==2){
                    mTv_pay_num.setText("228");
                }
                mLl_pay.setVisibility(View.VISIBLE);
            }
        });
        //立即支付
        mTv_im_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速连击
                if (AntiShakeUtils.isInvalidClick(v)) {
                    // AntiShakeUtils rejects repeated taps on this view in quick succession, so a
                    // fast double tap cannot start two order requests.
                    return;
                }
                // getOrderInfo only queues the network call and returns at once, so the "pay"
                // analytics event below is logged before, and whatever the outcome of, the order
                // request.
                getOrderInfo();
                //埋点
                BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(),"activate_membership","pay");
            }
        });
        //选择微信
        mRl_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat row sets pay_method to 1 and takes the selected styling; the Alipay
                // row reverts to its unselected icon and 60% text.
                pay_method = 1;
                mRl_wechat.setBackground(getResources().getDrawable(R.drawable.pay_bg2));
                mIv_wechat.setImageResource(R.mipmap.weixin_select);
                mTv_wechat.setTextColor(Color.parseColor("#CC000000"));
                mIv_wechat_radio.setImageResource(R.mipmap.radio2);

                mRl_alipay.setBackground(getResources().getDrawable(R.drawable.pay_bg1));
                mIv_alipay.setImageResource(R.mipmap.alipay);
                mTv_alipay.setTextColor(Color.parseColor("#99000000"));
                mIv_alipay_radio.setImageResource(R.mipmap.radio1);
            }
        });
        //选中支付宝
        mRl_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Alipay row sets pay_method to 2, mirroring the WeChat listener with the
                // roles swapped.
                pay_method = 2;
                mRl_alipay.setBackground(getResources().getDrawable(R.drawable.pay_bg2));
                mIv_alipay.setImageResource(R.mipmap.alipay_select);
                mTv_alipay.setTextColor(Color.parseColor("#CC000000"));
                mIv_alipay_radio.setImageResource(R.mipmap.radio2);

                mRl_wechat.setBackground(getResources().getDrawable(R.drawable.pay_bg1));
                mIv_wechat.setImageResource(R.mipmap.weixin);
                mTv_wechat.setTextColor(Color.parseColor("#99000000"));
                mIv_wechat_radio.setImageResource(R.mipmap.radio1);
            }
        });
        //会员协议
        mTv_protocl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速连击
                if (AntiShakeUtils.isInvalidClick(v)) {
                // Debounced like the pay button, so rapid taps cannot stack several agreement
                // dialogs.
                return;
                }
        // The agreement text is built as one string on each tap and handed to showAgrementDialog,
        // which puts it in a TextView; the "\n" and "\n\n" breaks alone form its paragraphs and
        // sections.
        String protect="欢迎使用白小喵的产品及/或服务！\n"+
                "《白小喵服务协议》（以下亦称“本协议”）由您（以下亦称“用户”）和蓝湾示例软件集团（以下亦称“我们”）进行缔结，对双方具有同等法律效力。我们建议您仔细阅读本协议的全部内容，在确保您已经理解、接受了加粗条款的前提下，继续使用白蓝湾示例软件集团的产品及/或服务（具体定义见第一节，以下亦称“我们的产品及/或服务”）。\n"+
                "您使用我们的产品及/或服务（“使用”行为指包括但不限于下载、安装、启动、浏览、注册、登录等行为中的一种或多种，下同）即表示您已确认理解并同意本协议。如果您不接受本协议的任何条款，您应立即停止使用我们的产品及/或服务。\n"+
                "蓝湾示例的平台（以下亦称“我们平台”或“平台”）上出现的相关操作提示、答疑指南、使用帮助或我们以其他方式向您展示的规则、流程等均构成您使用我们的产品与/或服务的相关规则的一部分，亦同时是本协议的一部分。\n"+
                "本《白小喵服务协议》将帮助您了解以下内容\n"+
                "- 协议的定义及服务说明\n"+
                "- 您的白小喵账号\n"+
                "- 服务使用的基本原则\n"+
                "- 白小喵VIP会员内容\n"+
                "- 白小喵VIP会员服务的费用\n"+
                "- 您的行为规范\n"+
                "- 您的个人信息保护\n"+
                "- 产品责任与免责\n"+
                "- 服务的变更和中断/终止\n"+
                "- 通知和联系方式\n"+
                "- 关于本协议\n\n" +
                "协议定义及服务说明\n"+
                "1.1 白小喵的产品及/或服务由蓝湾示例软件集团向您提供。\n"+
                "1.2 本协议适用于白小喵的所有产品及/或服务。白小喵产品及/或服务，包括但不限于心理测试、机器人聊天、深入解析、文字冒险游戏、会员服务及/或其他由白小喵提供的产品及/或服务。\n"+
                "1.3 本协议所称“用户”，包括注册用户及未注册用户。凡未注册我们的产品及/或服务的用户，自开始使用我们的产品及/或服务时即成为我们的“非注册用户”，在使用过程中须遵循本协议中除注册用户专属约定以外的其他所有条款。\n"+
                "\n"+
                "您的白小喵账号\n"+
                "2.1 您可以创建一个白小喵账号来使用我们平台的某些功能和服务。您可以直接在我们平台注册，亦可通过白小喵平台所支持的第三方账号（如QQ/微信/微博/百度等账号）授权登录方式登录。\n"+
                "2.2 为保证您能顺利使用我们的产品及/或服务，您知悉并同意，您在使用白小喵账号时（包括通过第三方账号授权登录）应遵守以下规则：\n"+
                "- 2.2.1 您在注册白小喵账号时（包括您通过第三方账号授权登录），应根据页面提示向我们提供完整、真实、准确、最新的必要注册信息，不得使用他人邮箱、手机号码或以其他冒用他人身份的方式进行账号注册。在提交注册信息后，如果上述信息发生变化，您应及时更改。且，您提交的名称、头像和简介等注册信息中不得出现违法和不良信息；\n"+
                "- 2.2.2 除通过第三方账号授权登录外，您仅可通过我们的官方渠道注册成为我们的注册用户。您不得通过包括但不限于购买、租用、借用、分享、利用或破坏我们的注册系统及/或其他未经我们许可的方式获得白小喵账号；\n"+
                "- 2.2.3 您享有白小喵账号的有限使用权，您的白小喵账号仅可为个人出于非商业目的进行使用，不得以转让、出租、出借、售卖、分享或其他任何方式交由他人使用（但法律另有规定或双方另有明确约定的除外）。\n"+
                "2.3 您的账号管理及安全\n"+
                "- 2.3.1 您需对您享有使用权的白小喵账号下所从事的所有行为及/或通过该账号所从事的所有行为承担责任。因此，您应自行负责并妥善、正确地保管、使用、维护您的白小喵账号和密码，并对您的账号和密码采取必要和有效的保密措施。非因我们法定过错导致的任何遗失、泄露、被篡改、被盗以及其他因保管、使用、维护不当而造成的损失，您应自行承担；\n"+
                "- 2.3.2 如果您发现有人未经您的授权使用了您的账号，或您的账号存在其他异常情况导致无法正常登录使用，您需要按照我们官方公布的账号找回流程进行账号找回。在找回过程中，我们可能会要求您提供相应信息及/或证明资料，请确保您所提供的内容真实有效，否则将可能无法通过我们的验证而导致找回失败；\n"+
                "- 2.3.3 为保护账号安全，防止账号被盗等情况发生，我们可能会不时或定期采用一种或多种方式对注册用户进行用户身份验证（如短信验证、邮件验证等），如用户未成功通过验证，我们有合理理由怀疑该账号出现被盗等不安全情况，并可能视情节严重情况而单方决定是否中止或终止向该账号继续提供我们的产品及/或服务及/或采取进一步措施。您同意，我们采取前述措施是为了保护用户账号安全，我们无需因此承担任何责任。\n"+
                "2.4 若您有以下行为，我们有权暂时中止或永久终止您对账号的使用或收回您的白小喵账号，中断或终止向您继续提供我们的产品及/或服务，且无需承担任何责任：\n"+
                "- 2.4.1 根据您的主动申请；\n"+
                "- 2.4.2 您违反本协议的内容的；\n"+
                "- 2.4.3 根据我们必须遵守的法律法规、监管政策；\n"+
                "- 2.4.4我们有理由认为您的使用行为对我们及/或他人的合法权益造成（或可能造成）侵害的；\n"+
                "- 2.4.5 您的账号连续180天未进行使用的。\n"+
                "2.5 账号注销\n"+
                "我们为您提供白小喵账号注销功能，您可以通过我们平台提供的在线注销方式、联系我们的客服或通过其他我们提供的方式注销您的账号。\n"+
                "\n"+
                "服务使用的基本原则\n"+
                "- 3.1.1 您在使用我们的产品及/或服务的过程中，应遵守相关法律法规及其他规范性文件；应遵守公共秩序，尊重社会公德，不得危害网络安全，不得利用网络从事危害国家安全、荣誉和利益，煽动颠覆国家政权、推翻社会主义制度，煽动分裂国家、破坏国家统一，宣扬恐怖主义、极端主义，宣扬民族仇恨、民族歧视，传播暴力、淫秽色情信息，编造、传播虚假信息扰乱经济秩序和社会秩序，以及侵害他人名誉、隐私、知识产权和其他合法权益等活动。在任何情况下，我们一旦合理地认为您存在或可能存在上述行为的，可以在任何时候，不经事先通知中止或终止向您提供我们的产品及/或服务。\n"+
                "- 3.1.2 我们的产品及/或服务，均仅限于您在我们平台或我们明确授权的其他平台上进行使用，任何以破解、转译、转录等非法或未经我们明确允许的手段将我们的产品及/或服务与我们平台或其他我们授权的平台相分离的行为，均不属于本协议中约定的白小喵集团的产品及/或服务。我们保留追究侵权行为人的法律责任及索赔的权利。\n"+
                "- 3.1.3 除法律另有规定或双方另有约定外，我们授予您对我们的产品及/或服务一项个人的、非独家的、不可转让的、非商业用途的、可撤销的、有期限的使用许可。即：您仅可出于个人、非商业的目的使用我们的产品及/或服务。\n"+
                "3.2 您知悉并同意，受限于网络连接问题，我们在提供产品及/或服务的过程中可能会出现卡顿或其他类似的情况，此类情况并非我们的过错，我们无需就此类情况向用户承担责任。且为了减少甚至避免上述情况的出现，从而进一步提升用户的服务体验，您确认我们可采取一系列技术手段对产品及/或服务进行优化，包括改进CDN节点分布调度、使用专有HCDN对等网络等提升视频分发质量的技术措施等。\n"+
                "3.3 您知悉并同意，我们提供的产品及/或服务需接入互联网方可使用，因此您需自行承担使用产品及/或服务过程中所产生的上行和下行的网络通信及流量费用，上述费用将由网络运营商收取。您亦可通过产品或终端的相关设置页面对网络使用信息进行相关设置。\n"+
                "3.4 您可以向我们提出咨询和获得我们的产品及/或服务的合理技术支持，我们的此项义务不应超过蓝湾示例软件的合理承受限度。\n"+
                "3.5 VIP会员服务使用规则\n"+
                "- 3.6.1 “VIP会员服务”是指我们的某些产品及/或服务为VIP会员提供的会员权益；“VIP会员”或“会员”是指完成了成为白小喵相关会员的所有程序且在会员服务期限内遵守相关服务使用规则下享受VIP会员服务的自然人；\n"+
                "- 3.6.2 我们为不同类型的VIP会员提供了丰富的VIP会员权益，具体以平台上VIP特权页面的说明或我们实际提供为准；\n"+
                "- 3.6.3 VIP会员服务仅限于申请账号自行使用；VIP会员服务系网络商品和虚拟商品，采用先收费后服务的方式，会员费用是您所购买的会员服务所对应的网络商品价格，而非预付款或者存款、定金、储蓄卡等性质，VIP会员服务一经开通后不可转让或退款（如因VIP会员服务存在重大瑕疵导致您完全无法使用等我们违约情形、本协议另有约定、法律法规要求必须退款的或经我们判断后认为可以退款等除外）；\n"+
                "- 3.6.4 VIP会员服务为收费服务，您可通过我们实际接受的付费方式完成VIP会员费用的支付。VIP会员服务、其他各种形式的付费等服务的收费方式、收费标准由白小喵根据公司的运营成本、运营策略等综合考虑后独立决定（调整包括但不限于促销、涨价等），并在相关的产品服务宣传及支付页面向您展示；若您在购买和续费时，相关收费方式发生变化的，以白小喵实际接受的收费方式为准；相关服务的价格发生了调整的，应以白小喵平台上公示的现时有效的价格为准（但白小喵与您另有约定的情形除外）。变更后您选择购买或续费会员服务的，即视为您知悉并同意变更后的收费方式、收费标准；\n\n" +
                "白小喵VIP会员内容：\n"+
                "4.1 白小喵为用户特别推出VIP会员服务，您可以根据您的需要自行选择是否购买并使用白小喵提供的VIP会员服务。\n"+
                "VIP会员服务的内容（会员有效期内）\n"+
                "聊愈喵：每日25条内容；\n"+
                "测试喵：解锁所有付费测试\n"+
                "冒险喵：每日5次冒险游戏\n"+
                "尊贵标识：VIP会员专享身份标识；\n"+
                "其他由白小喵开发，不时推出的，由VIP会员享有的权益。\n"+
                "4.2 您知悉并同意，上述服务内容的名称和说明可能与实际页面显示的名称或说明不一致，但并不影响您正常使用VIP服务，VIP会员服务的内容以VIP会员页面最终展示的内容为准。当法律法规或主管部门的要求发生变更时，白小喵可能对本服务的内容做出变更。同时，为了提升和改进您的服务体验，白小喵可能对VIP会员服务的内容作出不时的改进和调整。\n"+
                "4.3 VIP会员服务无法在不同帐号之间进行赠送、转让或进行其他帐号间的交易。\n"+
                "\n"+
                "\n"+
                "白小喵VIP会员服务的费用\n"+
                "5.1 VIP会员服务的费用将按照您订阅的时长来计算，具体的价格和计算方式以VIP会员页面最终展示的为准。为了给您提供更优质的服务，白小喵有权自行决定不时调整服务费用和优惠政策，但不影响您已经完成订阅并支付成功的VIP会员服务的使用。\n"+
                "5.2 您知悉并同意，当您处在不同的国家或地区时，本服务的费用可能有所差别，具体的服务费用以VIP会员页面最终展示的为准。\n"+
                "5.3 当您通过不同的移动终端或支付方式进行购买会员时，支付渠道可能会扣取相应的服务费用，此费用需要由您自行承担，因此白小喵特别提示您注意不同支付方式可能导致的会员价格的不同。\n"+
                "5.4 价格说明\n"+
                "划线价格：是指白小喵会员商品销售标价；非连续订阅会员划线价为月单价乘以对应月份；连续订阅会员划线价为非连续订阅会员价格。\n"+
                "5.5 VIP会员服务费用的支付\n"+
                "5.5.1 您可以通过您名下的银行卡、经白小喵认可的第三方支付账户（如支付宝、微信支付等）或者其他经白小喵认可的方式支付服务费用。您知悉并同意，当您的VIP会员服务费用支付成功后，您无权要求退还。\n"+
                "5.5.2 您应当确保您是上一款列明的支付账户的所有人，且您的支付行为不违反任何法律法规，不侵犯他人的合法权益。 您知悉并同意，白小喵不为您的支付账户和支付行为提供任何担保，因非白小喵原因导致的支付账户的损失和风险将由您个人承担。\n"+
                "5.5.3 当您通过单次订阅的方式购买VIP会员服务时，您应当通过本协议约定的方式一次性足额支付服务费用。\n"+
                "5.5.4 当您通过连续订阅的方式购买VIP会员服务时，除非您取消自动续费订阅或白小喵依照法律法规或本协议暂停或终止自动续费服务，白小喵将在您订阅时向您收取服务费用；并且，将在当前及之后的订阅服务周期截止的一定时间（苹果手机为提前1日，安卓手机为提前3日）通过您的支付账户自动向您收取下一订阅周期的订阅费。\n"+
                "5.5.5 当您通过连续订阅的方式购买VIP会员服务时，您知悉并同意，您授权白小喵在当前及之后的订阅周期的最后期限内，使用您在当前订阅周期到期前选定的支付账户，从您的支付账户中自动收取下一订阅周期的订阅费。 您应当确保白小喵可以从您的支付账户中扣款成功，如因账户可扣款余额不足等其他由于您自身原因导致的续费失败，将由您自行承担责任。\n"+
                "5.5.6 您可自主选择取消连续订阅。若您需要取消连续订阅，您应当在订阅周期到期前一定时间（苹果手机至少24小时，安卓手机至少3日）操作取消自动续费功能，关闭后不再扣费。\n"+
                "5.5.7 通过如下流程，即可关闭连续订阅：若您使用苹果设备，打开苹果手机“设置”，点击“Apple ID”，进入 “Itunes Store 与 App Store”，点击“订阅”，选择“白小喵会员”，取消订阅即可。若您使用安卓设备的支付宝开通自动续费的，请在相应的支付平台进行取消：打开“支付宝 APP”点击“我的”，选择“设置”，点击“支付设置”，选择“免密支付/自动扣款”，点击“白小喵会员”，关闭服务即可。打开“微信 APP”点击“我的”，选择“钱包”，点击“自动续费”，选择“白小喵会员”，关闭服务即可。\n\n\n" +
                "您的行为规范\n"+
                "6.1. 使用真实、准确的个人信息进行注册和使用，不得提供虚假或误导性信息。\n"+
                "6.2. 不得利用本产品进行任何违法活动，如诽谤、侵权、欺诈等。\n"+
                "6.3. 严禁恶意干扰、破坏、篡改或攻击本产品的正常运作。\n"+
                "6.4. 尊重与保护自己和他人的隐私。未经他人同意，不得在产品中公开他人的私密信息。\n"+
                "6.5. 使用本产品时，应有自己的独立判断。本产品所提供的建议仅供参考，具体情况还需结合实际情况进行考虑。6.6. 若出现紧急或严重的心理健康问题，请立即寻求专业医疗机构或专业医生的帮助，不要依赖本产品。\n"+
                "6.7. 不得将本产品用于商业目的，或为其他未经授权的用途。\n"+
                "6.8. 不得复制、传播、修改或进行任何非法利用本产品的内容。\n"+
                "6.9. 严禁散播与本产品相关的误导性、不准确或有害的信息。\n\n" +
                "产品责任与免责\n"+
                "7.1 您充分了解并同意，本产品致力于为用户提供合理的心理健康建议，但不保证结果的完全准确性或适用性，我们提供的人工智能服务，其中人工智能输出的内容并不代表专业的医学、心理学、脑科学等专业学科的观点或政策，我们对此不承担任何责任。同时，您应对人工智能提供的内容自行加以判断，并承担因使用该内容而引起的所有风险，包括因对内容的正确性、完整性或实用性的依赖而产生的风险，我们对此不承担任何法律责任。\n"+
                "7.2 用户理解并同意，对于由于使用或依赖本产品所产生的任何损失、伤害或其他问题，产品开发者和提供者不承担任何法律责任。\n"+
                "7.3 您知悉并同意，我们对您上传和发布内容无储存义务，如您有需要记录内容，您应自行备份；\n"+
                "7.4 本协议中的任何内容均不影响您作为用户始终有权享有的不能以协议约定方式同意改变或放弃的任何法定权利。本协议及本协议中包含的所有免责和责任限制条款仅适用于法律法规允许的最大限度内。\n"+
                "7.5 您知悉并同意，除本协议另有约定或法律法规另有规定外，我们的产品及/或服务乃按“现状”提供，我们不对提供的产品及/或服务（含技术和信息）作出任何明示或暗示的承诺或保证，包括但不限于质量、稳定、正确、及时、完整、连贯、安全，但我们承诺将不断提升产品及/或服务质量及服务水平，为用户提供更加优质的产品及/或服务。\n"+
                "7.6 除法律法规另有规定外，不论是否预见，我们仅对我们提供的产品及/或服务承担法律允许的最大范围的责任，我们亦不对任何第三方的诽谤、犯罪或其他非法行为承担责任，亦不赔偿因此造成的您的损失，但因我们对您遭受的损失负有法定过错的除外。\n\n" +
                "您的个人信息保护\n"+
                "8.1 我们深知个人信息对您的重要性，因此我们非常重视保护您的隐私和个人信息，亦将您的个人信息以高度审慎的义务对待和处理。在您使用我们的产品及/或服务的过程中，我们将采用相关技术措施及其他安全措施来保护您的个人信息以及隐私。\n"+
                "8.2 我们非常注重未成年人的保护\n"+
                "- 8.2.1 若您为未成年人，应在监护人监护、指导下阅读本协议，并且使用我们的产品及/或服务已经得到监护人的同意；\n"+
                "- 8.2.2 监护人应指导子女上网应该注意的安全问题，防患于未然。若监护人同意未成年人使用我们的产品及/或服务，必须以监护人名义申请消费（如涉及），并对未成年人使用我们的产品及/或服务进行正确引导、监督。未成年人使用我们的产品及/或服务，以及行使和履行本协议项下的权利和义务即视为已获得了监护人的认可；\n"+
                "- 8.2.3 我们提醒未成年人在使用我们的产品与服务时，要善于网上学习，认清网络世界与现实世界的区别，避免沉迷于网络，影响日常的学习生活。\n"+
                "8.3 更多关于个人信息处理和保护规则、用户对个人信息的控制权等内容，您在注册成功时，已同意白小喵产品的隐私条款，如需查阅产品隐私政策的全文（例如：网页端白小喵的查询路径为：个人中心-设置-隐私，点击“隐私政策”）。\n\n" +
                "\n" +
                "服务的变更和中断/终止\n"+
                "9.1 在法律法规允许的最大限度内，我们有权根据我们的业务发展情况，暂时或永久地变更或终止我们的产品及/或服务（或任何一部分），该等变更或终止对您和任何第三人不承担违约责任，因该等变更或终止导致您合法权益遭受损失的，在您提出申请后，我们将根据确认的实际损失情况给予您适当的补偿。\n"+
                "9.2 除前述10.1条所述的情形外，在发生如下情况时，我们有权中断或终止向您提供产品及/或服务：\n"+
                "- 9.2.1 您主动提出要求的；\n"+
                "- 9.2.2 您存在或我们经独立判断后认为您存在任何违反国家法律法规或监管政策、违反本协议或有损害我们声誉、权益的行为的；\n"+
                "- 9.2.3 根据法律法规、监管政策的规定或有权机关的要求；\n"+
                "- 9.2.4 为维护账号与系统安全等紧急情况之需要；\n"+
                "- 9.2.5 不可抗力（不可抗力是指不能预见、不能避免且不能克服的客观情况，鉴于互联网之特殊性质，本协议所称不可抗力亦包括黑客攻击、电信部门技术调整导致之重大影响、因政府管制而造成之暂时关闭、病毒侵袭等影响互联网正常运行之情形）；\n"+
                "- 9.2.6 其他无法抗拒的情况。\n"+
                "9.3 发生前述10.2条所述之终止的情况时，您与我们均认可如下处理方式：\n"+
                "- 9.3.1 您的账号下已经产生但未使用的权益自动清除且不折现；\n"+
                "- 9.3.2 如您在我们平台内有正在进行中的交易，我们届时将视情况进行合理处理；\n"+
                "- 9.3.3 除法律法规另有规定或我们另有说明外，我们已收取的相关费用不予退还；\n"+
                "- 9.3.4 如因您违反本协议导致终止，我们有权视情况要求您承担相应的违约责任；\n"+
                "- 9.3.5 除法律法规另有规定或我们另有说明外，我们无需向您和第三人承担任何责任。\n\n" +
                "通知和联系方式\n"+
                "10.1 本协议项下我们对于用户所有的通知均可通过网页公告、站内信、电子邮件、手机短信或常规的信件传送等方式进行，该等通知于发送之日视为已送达您。\n"+
                "10.2 如您对本协议或使用我们的产品与/或服务相关的事宜有任何问题（包括问题咨询、投诉等），我们专门为您提供了多种反馈通道，希望为您提供满意的解决方案：\n"+
                "- 在线客服/其他在线意见反馈通道：您可与我们平台个人主页页面的问题与反馈页面在线提交意见反馈；\n"+
                "- 人工客服通道：您可以拨打我们的客服电话与我们联系；\n"+
                "- 其他方式：我们提供的其他反馈通道。\n"+
                "     我们会在收到您的反馈后尽快向您答复。\n\n" +
                "关于本协议\n"+
                "11.1 我们可能会随时更新本《白小喵服务协议》的内容，该等更新构成本《白小喵服务协议》的一部分。我们将在本协议生效前通过发布页面通知、弹窗、站内信或以其他方式通知您，在您继续使用我们的产品及/或服务前，请仔细阅读本协议的更新版本。若您不同意变更后的内容，您可以选择停止使用我们的产品/或服务，若您继续使用我们的产品及/或服务，即表示您充分阅读、理解并同意接受经修订的《白小喵服务协议》的约束。更新后的协议于协议首页约定生效之日起生效。\n"+
                "11.2 本协议的解释及争议解决均应适用中华人民共和国大陆地区法律。如就本协议的签订、履行等发生任何争议的，双方应尽量友好协商解决；协商不成时，任何一方均可向被告住所地享有管辖权的人民法院提起诉讼。\n"+
                "11.3 本协议的标题仅为方便阅读而设，不影响本协议任何条款的含义或解释。\n"+
                "11.4 在任何情况下，本协议中包含的任何一个或多个条款被认为无效、非法或不可执行，不影响其余条款的有效性、合法性和可执行性。\n\n";
                // Opens a new bottom dialog on each tap; earlier dialogs are not reused.
                showAgrementDialog(protect);
            }
        });
    }

    private void WetchatPay(){
        IWXAPI api=WXAPIFactory.createWXAPI(this,"WECHAT_APP_ID",false);
        PayReq request=new PayReq();


        request.appId="WECHAT_APP_ID";
        request.partnerId="1900000109";
        request.prepayId="1101000000140415649af9fc314aa427";
        request.packageValue="Sign=WXPay";
        request.nonceStr="1101000000140429eb40476f8896f4c9";
        request.timeStamp="1398746574";
        request.sign="7FFECB600D7157C5AA49810D2D8F28BC2811827B";

        api.sendReq(request);
    }
    private void pay(String orderInfo){
        Log.d("Member_pay","orderInfo:"+orderInfo);
        // PayTask.payV2 blocks until the user leaves the Alipay flow, so it runs on a fresh
        // Thread. The result is then passed back with runOnUiThread, because posting the event and
        // calling finish must happen on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MemberActivity.this);
                // orderInfo is the "url" string from the order reply, passed as-is. The returned
                // map is the SDK's raw result, which PayResult unpacks below.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // PayResult turns the raw map into a status code and a result string. Only
                        // the status decides what happens here; the result string is only logged.
                        PayResult payResult = new PayResult(result);
                        /**对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。*/
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        Log.d("Member_pay","resultInfo:"+resultInfo);
                        Log.d("Member_pay","resultStatus:"+resultStatus);

                        // Any status other than "9000", such as a cancelled or failed payment,
                        // leaves the screen open with no message, so the user can pay again.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 判断resultStatus 为9000则代表支付成功
                            VipEvent vipEvent=new VipEvent();
                            EventBus.getDefault().post(vipEvent);
                            // Closes the screen only after the event is posted.
                            finish();
                        }
                    }
                });
            }
        };

        new Thread(payRunnable).start();
    }

    /**
     * Binds every view field and sets their starting state. onCreate and initEvent depend on these
     * fields being set.
     */
    private void initView(){
        mTv_protocl=(TextView) findViewById(R.id.tv_protocl);
        mIv_close=(ImageView)findViewById(R.id.iv_close);
        mRl_mem28=(RelativeLayout)findViewById(R.id.rl_mem28);
        mRl_mem228=(RelativeLayout)findViewById(R.id.rl_mem228);
        mTv_yuan1=(TextView) findViewById(R.id.tv_yuan1);
        mTv_yuan2=(TextView) findViewById(R.id.tv_yuan2);
        mTv_month=(TextView) findViewById(R.id.tv_month);
        mIv_radio28=(ImageView)findViewById(R.id.iv_radio28);
        mRl_pay228=(RelativeLayout)findViewById(R.id.rl_pay228);
        mTv_year1=(TextView) findViewById(R.id.tv_year1);
        mTv_year2=(TextView) findViewById(R.id.tv_year2);
        mTv_price1=(TextView)findViewById(R.id.tv_price1);
        mTv_price2=(TextView) findViewById(R.id.tv_price2);
        // Strikes through the whole original-price string: the span runs from 0 to its full
        // length. SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either end later is not struck.
        String origal=getString(R.string.origal);
        SpannableString s1= new SpannableString(origal);
        s1.setSpan(new StrikethroughSpan(),0,s1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_price2.setText(s1);
        mIv_year_radio=(ImageView) findViewById(R.id.iv_year_radio);
        mTv_im_open=(TextView)findViewById(R.id.tv_im_open);

        mRl_wechat=(RelativeLayout) findViewById(R.id.rl_wechat);
        mIv_wechat=(ImageView) findViewById(R.id.iv_wechat);
        mTv_wechat=(TextView) findViewById(R.id.tv_wechat);
        mIv_wechat_radio=(ImageView) findViewById(R.id.iv_wechat_radio);

        mRl_alipay=(RelativeLayout) findViewById(R.id.rl_alipay);
        mIv_alipay=(ImageView) findViewById(R.id.iv_alipay);
        mTv_alipay=(TextView) findViewById(R.id.tv_alipay);
        mIv_alipay_radio=(ImageView) findViewById(R.id.iv_alipay_radio);

        mRl_select_card=(RelativeLayout) findViewById(R.id.rl_select_card);
        // Starting state: the plan card is visible and the payment panel hidden; only the open
        // button reverses this.
        mRl_select_card.setVisibility(View.VISIBLE);

        mLl_pay=(LinearLayout) findViewById(R.id.ll_pay);
        mLl_pay.setVisibility(View.GONE);

        mTv_pay_num=(TextView) findViewById(R.id.tv_pay_num);
        mTv_ls=(TextView) findViewById(R.id.tv_ls);
        mTv_im_pay=(TextView) findViewById(R.id.tv_im_pay);

        mTv_name=(TextView) findViewById(R.id.tv_name);

        // Shows the stored user's name. When getUserInfo returns null, mTv_name keeps the text it
        // already had.
        UsersManager userManager=UsersManager.getInstance();
        UserBeen userBeen=userManager.getUserInfo(LYCatApplication.Companion.getContext());
        if(userBeen!=null){
            mTv_name.setText(userBeen.name);
        }

    }
    /**
     * Builds the order request from member_method, sends it with the saved token through
     * Retrofit's async enqueue, and reacts to the reply code inside the callback. It is called
     * only from the debounced pay button.
     */
    private void getOrderInfo(){
        OrderInfoResponBeen param=new OrderInfoResponBeen();
        param.message_id= RomdomUtils.getUser();
        param.pay_method=1;
        // Maps the plan to the server's pay_type: member_method 2 (annual) gives 3, and anything
        // else, including the default monthly 1, gives 2.
        if(member_method==2){
            param.pay_type=3;
        }else{
            param.pay_type=2;
        }
        param.source=4;
        param.open_kf_id="";
        Gson gson=new Gson();
        // Gson serialises every field of param, so the body carries message_id, pay_method 1,
        // pay_type, source 4 and an empty open_kf_id.
        String requestBody=gson.toJson(param);
        Log.d("Member_pay","requestBody:"+requestBody);
        HttpManager.init(MemberActivity.this).getApiRequest().getOrderInfo(SpUtil.getToken(LYCatApplication.Companion.getContext()),requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit returns a null body for non-2xx responses; TextUtils.isEmpty treats
                // null and "" alike, so both skip all handling.
                String body=response.body();
                Log.d("Member_pay","body:"+body);
                if(!TextUtils.isEmpty(body)){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(body);
                        // optInt gives 0 when "code" is absent or not a number, so such a reply
                        // matches neither branch and nothing happens.
                        int code=jsonObject.optInt("code");
                        if(code==200){
                            JSONObject dataObject=jsonObject.optJSONObject("data");
                            // The "url" field of data is passed whole as the Alipay order string;
                            // optString gives "" when the key is absent.
                            String url=dataObject.optString("url");
                            //请求支付宝的支付
                            pay(url);
                        }else if(code==100008){
                            // Code 100008 opens OneLoginActivity and then calls ActiivtyStack's
                            // exitLoginActivity; this screen stays in place.
                            Intent intent=new Intent(MemberActivity.this,OneLoginActivity.class);
                            startActivity(intent);
                            ActiivtyStack.getScreenManager().exitLoginActivity();
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON only prints a stack trace; the user sees
                        // no change.
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });

    }
    /**
     * Inflates the agreement layout, fills the title from R.string.member_protect and the body
     * from protect, and shows it as a full-width bottom dialog. Both the back and close icons
     * dismiss it.
     */
    private void showAgrementDialog(String protect){
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_agrement2, null);
        TextView tv_protect=(TextView) view.findViewById(R.id.tv_protect);
        ImageView iv_back=(ImageView) view.findViewById(R.id.iv_back);
        ImageView iv_close=(ImageView) view.findViewById(R.id.iv_close);
        TextView mTv_title=(TextView) view.findViewById(R.id.tv_title);
        mTv_title.setText(getString(R.string.member_protect));
        tv_protect.setText(protect);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgrementDialog.dismiss();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgrementDialog.dismiss();
            }
        });
        // A fresh dialog is created on every call and stored in the field the icon listeners read.
        mAgrementDialog = new AlertDialog.Builder(this,R.style.MyUsualDialog).create();
        if (!mAgrementDialog.isShowing()) {
            mAgrementDialog.show();
        }
        // The window settings are applied after show(), because setContentView on the dialog's
        // window then replaces the default AlertDialog content with the inflated view.
        Window window = mAgrementDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM); //设置对话框显示在底部
        window.setWindowAnimations(R.style.main_menu_animStyle); //添加动画
        // MATCH_PARENT width together with BOTTOM gravity makes the dialog span the screen and sit
        // at its bottom edge; WRAP_CONTENT lets its height follow the agreement view.
        params.width = WindowManager.LayoutParams.MATCH_PARENT; //设置对话框在X轴的宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置对话框在Y轴的高度
        window.setAttributes(params);
        //设置对话框
        window.setContentView(view);
        // A transparent window background removes the default dialog frame, so only the inflated
        // view's own background shows.
        window.setBackgroundDrawableResource(android.R.color.transparent);

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only payment responses are handled, and only by logging errCode; no membership state or
        // view changes here.
        if(baseResp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX){
            Log.d("Member_pay","onPayFinish,errCode="+baseResp.errCode);
        }
    }
}
