/*
 * Offers the choice at the end of the strategy chat. It reads the stored advice info for
 * `relation_id` and hides the change button when `paternal` is 5. Accept sends a save with
 * paternal 4 and substates 49, and on code 200 opens `FinishAnimaActivity` with `step` 4. Change
 * sends paternal 5 and substates 50; on code 200 it rewrites the stored advice info to those
 * values and opens `StrategyActivity`. In both requests code 100008 leads to the login screen, and
 * failures are left unhandled.
 */
package com.talneren.lycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.AdviceBeen;
import com.talneren.lycat.ui.been.AdviceRequestBeen;
import com.talneren.silent.ui.base.BaseActivity;
import com.google.gson.Gson;

import net.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.ActiivtyStack;
import util.AntiShakeUtils;
import util.RomdomUtils;
import util.SpUtil;

public class Strategy4Activity extends BaseActivity {

    private TextView mTv_accept;
    private TextView mTv_change;
    private String mRelation_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy4);
        // `initView` comes first, because `initData` sets the visibility of `mTv_change`.
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);
        // On a parse failure, `mRelation_id` stays null and the change button keeps its layout
        // visibility.
        try {
            JSONObject jsonObject = new JSONObject(adviceInfo);
            mRelation_id = jsonObject.optString("relation_id");
            int paternal = jsonObject.optInt("paternal");
            if (paternal == 5) {//是换位之后都不显示换位思考这个按钮
                mTv_change.setVisibility(View.GONE);
            } else {
                mTv_change.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initEvent() {
        mTv_accept.setOnClickListener(view -> {
            // `AntiShakeUtils` drops repeated taps, so one tap sends one request.
            if (AntiShakeUtils.isInvalidClick(view)) return;
            saveConsult();
        });
        mTv_change.setOnClickListener(view -> {
            if (AntiShakeUtils.isInvalidClick(view)) return;
            changeStage();
        });
    }

    private void initView() {
        mTv_accept = findViewById(R.id.tv_accept);
        mTv_change = findViewById(R.id.tv_change);
    }

    /**
     * Moves the consultation to the paternal 5 stage (substates 50) on the server. Nothing happens
     * on failure, an empty body or another code.
     */
    private void changeStage() {
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 5;
        adviceRequestBeen.substates = 50;
        adviceRequestBeen.relation_id = mRelation_id;
        Gson gson = new Gson();
        String requestBody = gson.toJson(adviceRequestBeen);
        Log.d("Jimmy_mind", "requestBody:" + requestBody);
        HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_mind", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        jsonObject.optJSONObject("data");
                        if (code == 200) {
                            // The stored JSON is read again and only `substates` and `paternal`
                            // are overwritten, so other fields survive. Later readers of the
                            // stored info, such as `Strategy3Activity` and this screen's
                            // `initData`, then take the paternal 5 branch.
                            String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
                            // Uses the `gson` instance captured from the enclosing method.
                            AdviceBeen adviceBeen = gson.fromJson(adviceInfo, AdviceBeen.class);
                            adviceBeen.substates=50;
                            adviceBeen.paternal=5;
                            String newAdviceInfo = gson.toJson(adviceBeen);
                            SpUtil.putAdviceInfo(LYCatApplication.Companion.getContext(), newAdviceInfo);
                            Intent intent = new Intent(Strategy4Activity.this, StrategyActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (code == 100008) {
                            Intent intent = new Intent(Strategy4Activity.this, OneLoginActivity.class);
                            startActivity(intent);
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
     * Saves acceptance of the current strategy with fixed values (paternal 4, substates 49),
     * whatever the stored paternal is. A failure or an unexpected code leaves the screen as it is.
     */
    private void saveConsult() {
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 4;
        adviceRequestBeen.substates = 49;
        adviceRequestBeen.relation_id = mRelation_id;
        Gson gson = new Gson();
        String requestBody = gson.toJson(adviceRequestBeen);
        Log.d("Jimmy_mind", "requestBody:" + requestBody);
        HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_mind", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        jsonObject.optJSONObject("data");
                        if (code == 200) {
                            Intent intent = new Intent(Strategy4Activity.this, FinishAnimaActivity.class);
                            // The `step` extra is set to 4 for `FinishAnimaActivity`.
                            intent.putExtra("step", 4);
                            startActivity(intent);
                            finish();
                        } else if (code == 100008) {
                            Intent intent = new Intent(Strategy4Activity.this, OneLoginActivity.class);
                            startActivity(intent);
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
}
