/*
 * Gates entry to a consultation flow. On creation it reads the saved advice record, keeps its
 * relation id and sub-state, and posts an AdviceEvent with connect set. Tapping start calls
 * checkPay. When the server reports no remaining times, a MemberDialog is shown. Otherwise the
 * screen moves on to Strategy2Activity, calling saveConsult first when the sub-state is 31. Both
 * requests are asynchronous Retrofit callbacks that parse a JSON body, where code 200 means
 * success and 100008 leads to OneLoginActivity. The two fields are filled during onCreate, before
 * any tap can be handled, and are read inside both callbacks.
 */
package com.talneren.lycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.AdviceRequestBeen;
import com.talneren.lycat.ui.been.UniqueBeen;
import com.talneren.lycat.ui.dialog.MemberDialog;
import com.talneren.lycat.ui.event.AdviceEvent;
import com.talneren.silent.ui.base.BaseActivity;
import com.google.gson.Gson;

import net.HttpManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.ActiivtyStack;
import util.AntiShakeUtils;
import util.RomdomUtils;
import util.SpUtil;

public class StrategyActivity extends BaseActivity {
    private TextView mTv_back;
    private TextView mTv_start;
    /**
     * Sub-state read from the stored advice record. In checkPay, 31 makes saveConsult run first;
     * any other value, including the 0 that optInt returns for a missing key, opens the next
     * screen directly.
     */
    private int mSubstates;
    /**
     * Relation id from the stored record, sent in saveConsult and forwarded as the "Relation_id"
     * extra. It is an empty string if the key is missing, or null if parsing failed.
     */
    private String mRelation_id;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy);
        // initView must come before initEvent, because the listeners are attached to the views it
        // looks up.
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);
        try {
            // If the stored string is not valid JSON, this throws. The fields then keep their
            // defaults of null and 0, and no AdviceEvent is posted.
            JSONObject jsonObject = new JSONObject(adviceInfo);
            mRelation_id = jsonObject.optString("relation_id");
            mSubstates = jsonObject.optInt("substates");
            AdviceEvent adviceEvent = new AdviceEvent();
            adviceEvent.connect = true;
            EventBus.getDefault().post(adviceEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        mTv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that AntiShakeUtils rejects are dropped before any request is sent.
                if (AntiShakeUtils.isInvalidClick(v)){
                    return;
                }
                checkPay("YOUR_OPEN_KF_ID");
            }
        });
    }

    private void initView() {
        mTv_back = findViewById(R.id.tv_back);
        mTv_start = findViewById(R.id.tv_start);
    }

    /**
     * Registers the consultation with a random message id, a fixed paternal value of 4 and
     * substates of 40, plus the current relation id. On code 200 it opens Strategy2Activity. On
     * 100008 it opens login and calls exitLoginActivity. It is only reached from checkPay when the
     * sub-state is 31.
     */
    private void saveConsult() {
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id =RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 4;
        adviceRequestBeen.substates = 40;
        adviceRequestBeen.relation_id = mRelation_id;
        Gson gson = new Gson();
        String requestBody = gson.toJson(adviceRequestBeen);
        Log.d("Jimmy_mind", "requestBody:" + requestBody);
        Call<String> stringCall = HttpManager.init(this).getApiRequest().saveConsult(
                SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody);
        stringCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // body() is null for an unsuccessful HTTP response, and TextUtils.isEmpty treats
                // that the same as an empty body, so nothing happens.
                String body = response.body();
                Log.d("Jimmy_mind", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (code == 200) {
                            Intent intent = new Intent(StrategyActivity.this, Strategy2Activity.class);
                            intent.putExtra("Relation_id", mRelation_id);
                            startActivity(intent);
                            // Finishing removes this screen, so going back from Strategy2Activity
                            // skips it.
                            finish();
                        } else if (code == 100008) {
                            //重新登录
                            startActivity(new Intent(StrategyActivity.this, OneLoginActivity.class));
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
     * open_kf_id is final because the anonymous callback below reads it when comparing against the
     * expected id.
     */
    private void checkPay(final String open_kf_id) {
        UniqueBeen uniqueBeen = new UniqueBeen(open_kf_id);
        Gson gson = new Gson();
        String requestBody = gson.toJson(uniqueBeen);
        Call<String> checkCall = HttpManager.init(this).getApiRequest().checkPay(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody);
        checkCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_advice", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // optInt gives 0 for a missing key, so a response without remain_times
                            // is handled like having no times left and shows the dialog.
                            int remain_times = data.optInt("remain_times");
                            int enabled = data.optInt("enabled");
                            // The response is acted on only for this id; for any other id, a 200
                            // reply changes nothing.
                            if ("YOUR_OPEN_KF_ID".equals(open_kf_id)) {
                                if (remain_times == 0) { //没有免费次数
                                    // Skips the dialog if the reply arrives after the activity has
                                    // started closing, so no dialog is attached to a window that
                                    // is going away.
                                    if (!isFinishing()) {
                                        MemberDialog dialog = new MemberDialog(StrategyActivity.this, R.style.BottomSheetDialog, 1);
                                        dialog.show(StrategyActivity.this);
                                    }
                                } else {
                                    //有免费次数
                                    if (mSubstates == 31) {//没保存过
                                        saveConsult();
                                    } else {
                                        Intent intent = new Intent(StrategyActivity.this, Strategy2Activity.class);
                                        intent.putExtra("Relation_id", mRelation_id);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        } else if (code == 100008) {
                            //重新登录
                            if (!isFinishing()) {
                                Intent intent = new Intent(StrategyActivity.this, OneLoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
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
}
