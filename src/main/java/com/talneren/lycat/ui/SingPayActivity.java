/*
 * Shows a single-payment screen where the user picks one of two payment rows, requests an order
 * from the server and hands the returned order string to the Alipay SDK. onCreate builds the
 * views, wires the listeners, preselects the Alipay row and reads the "kf_id" extra that later
 * goes into the order request. The pay button runs getOrderInfo, whose Retrofit callback calls pay
 * on code 200. pay runs the blocking SDK call on a new thread, then returns to the UI thread to
 * close the screen when the status is "9000". The open-VIP row leaves for the membership screen
 * instead.
 */
package com.talneren.lycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.OrderInfoResponBeen;
import com.talneren.silent.ui.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.Map;

import net.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.ActiivtyStack;
import util.AntiShakeUtils;
import util.PayResult;
import util.RomdomUtils;
import util.SpUtil;

public class SingPayActivity extends BaseActivity {

    private RelativeLayout mRl_wechat;
    private ImageView mIv_wechat_choose;
    private ImageView mIv_alipay_choose;
    private RelativeLayout mRl_alipay;
    /**
     * pay_method 1  为支付宝支付
     * pay_method 2  为微信支付
     */
    private int pay_method=0;
    private ImageView mIv_close;
    private ImageView mIv_single_pay_bg;
    private TextView mTv_im_pay;
    /**
     * Read once from the launching intent's "kf_id" extra in onCreate; it stays null if the extra
     * is absent and is sent as open_kf_id.
     */
    private String mKf_id;
    private LinearLayout mLl_open_vip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_pay);
        initView();
        initEvent();
        // Preselects the Alipay row on every creation, the same state its click listener sets; a
        // selected row uses pat_singe_bg2 and pay_choose2, an unselected one pat_singe_bg and
        // pay_choose.
        pay_method=1;
        mRl_alipay.setBackground(getResources().getDrawable(R.drawable.pat_singe_bg2));
        mIv_alipay_choose.setImageResource(R.mipmap.pay_choose2);

        mRl_wechat.setBackground(getResources().getDrawable(R.drawable.pat_singe_bg));
        mIv_wechat_choose.setImageResource(R.mipmap.pay_choose);

        mKf_id = getIntent().getStringExtra("kf_id");
    }

    private void initEvent() {
        mIv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingPayActivity.this.finish();
            }
        });
        mRl_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's click sets pay_method and swaps both rows' backgrounds and check
                // icons, so only one row ever looks selected.
                pay_method=2;
                mRl_wechat.setBackground(getResources().getDrawable(R.drawable.pat_singe_bg2));
                mIv_wechat_choose.setImageResource(R.mipmap.pay_choose2);

                mRl_alipay.setBackground(getResources().getDrawable(R.drawable.pat_singe_bg));
                mIv_alipay_choose.setImageResource(R.mipmap.pay_choose);
            }
        });

        mRl_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_method=1;
                mRl_alipay.setBackground(getResources().getDrawable(R.drawable.pat_singe_bg2));
                mIv_alipay_choose.setImageResource(R.mipmap.pay_choose2);

                mRl_wechat.setBackground(getResources().getDrawable(R.drawable.pat_singe_bg));
                mIv_wechat_choose.setImageResource(R.mipmap.pay_choose);
            }
        });

        mTv_im_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    //防止快速点击
                    return;
                }
                getOrderInfo();
            }
        });

        mLl_open_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AntiShakeUtils.isInvalidClick(v)) {
                    //防止快速点击
                    return;
                }

                // finish follows the start, so the membership screen replaces this one rather than
                // stacking above it.
                startActivity(new Intent(SingPayActivity.this, MemberActivity.class));
                finish();
            }
        });

    }

    private void initView() {
        mLl_open_vip = findViewById(R.id.ll_open_vip);
        mIv_close = findViewById(R.id.iv_close);
        mIv_single_pay_bg = findViewById(R.id.iv_single_pay_bg);
        // The x60 dimension becomes the corner radius in pixels; CenterCrop runs before
        // RoundedCorners, so the corners are cut from the already cropped image.
        int surplus=getResources().getDimensionPixelOffset(R.dimen.x60);
        RoundedCorners roundedCorners = new RoundedCorners(surplus);
        RequestOptions options = new RequestOptions().transforms(new CenterCrop(), roundedCorners);
        Glide.with(this)
                .load(R.mipmap.pay_nine)
                .apply(options)
                .into(mIv_single_pay_bg);
        mRl_wechat = findViewById(R.id.rl_wechat);
        mIv_wechat_choose = findViewById(R.id.iv_wechat_choose);
        mRl_alipay = findViewById(R.id.rl_alipay);
        mIv_alipay_choose = findViewById(R.id.iv_alipay_choose);

        mTv_im_pay = findViewById(R.id.tv_im_pay);

    }

    /**
     * 获取订单信息
     */
    private void getOrderInfo(){
        // Builds the request body as JSON; pay_method here is the literal 1, not the pay_method
        // field, and message_id comes from RomdomUtils.getUser().
        OrderInfoResponBeen orderInfoResponBeen = new OrderInfoResponBeen();
        orderInfoResponBeen.message_id = RomdomUtils.getUser();
        orderInfoResponBeen.pay_method = 1;//支付方式  1支付宝 2微信
        orderInfoResponBeen.pay_type = 1;
        orderInfoResponBeen.source = 4;
        orderInfoResponBeen.open_kf_id = mKf_id;
        String requestBody = new Gson().toJson(orderInfoResponBeen);
        Log.d("Dev_pay","requestBody:"+requestBody);
        // The stored token travels with the JSON body; enqueue is asynchronous and Retrofit
        // delivers Android callbacks on the main thread, so pay and startActivity can be called
        // directly from them.
        HttpManager.init(this).getApiRequest().getOrderInfo(SpUtil.getToken(LYCatApplication.Companion.getContext()),requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Dev_pay","body:"+body);
                // A null or empty body, as body() gives for a non-2xx response, is ignored; codes
                // other than 200 and 100008 also do nothing.
                if (!TextUtils.isEmpty(body)){
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        if (code == 200){
                            JSONObject data = jsonObject.optJSONObject("data");
                            // The "url" field of data is passed unchanged to the SDK as the order
                            // string.
                            String url = data.optString("url");
                            pay(url);
                        }else if (code==100008){
                            //重新登录
                            startActivity(new Intent(SingPayActivity.this,OneLoginActivity.class));
                            ActiivtyStack.getScreenManager().exitLoginActivity();
                        }
                    } catch (JSONException e) {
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
     * 调用支付宝支付
     */
    private void pay(final String orderInfo ) {
        Log.d("Dev_pay","orderInfo:"+orderInfo);
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread; the true argument
        // lets the SDK show its loading view.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(SingPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // The result map is parsed back on the UI thread because finish has to run there.
                runOnUiThread( new Runnable() {

                    public void run() {
                        PayResult payResult = new PayResult(result);
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付宝支付成功
                        Log.d("Dev_pay","resultInfo:"+resultInfo);
                        Log.d("Dev_pay","resultStatus:"+ resultStatus);
                        // Any other status, including cancellation, leaves this screen open.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            SingPayActivity.this.finish();
                        }
                    }
                });
            }
        };

        // A new thread is started on each pay call and nothing waits for it.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
