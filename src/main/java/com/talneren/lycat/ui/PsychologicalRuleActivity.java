/*
 * Introduces the rule exercise and decides whether to record a step on the server before opening
 * PsychologicalRule2Activity. initData reads relation_id and substates from the stored advice
 * info. The start button then either calls saveConsult, when substates is 27, or opens the next
 * screen directly. Both paths pass relation_id as the "Relation_id" extra and finish this
 * activity.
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

public class PsychologicalRuleActivity extends BaseActivity {
    private TextView mTv_back;
    private TextView mTv_start;
    /**
     * Holds 0 when the stored JSON fails to parse or has no substates key, which sends the start
     * button straight to the next screen.
     */
    private int mSubstates;
    /**
     * Null if parsing fails and empty if the key is absent; it is forwarded to the next screen as
     * an extra either way.
     */
    private String mRelation_id;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psychological_rule);
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);

        try {
            JSONObject jsonObject = new JSONObject(adviceInfo);
            mRelation_id = jsonObject.optString("relation_id");
            mSubstates = jsonObject.optInt("substates");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        mTv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the second screen, going back here closes the activity at once with no
                // confirmation dialog.
                finish();
            }
        });
        mTv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // Only substates 27 records the step first, sent to the server as substates 30.
                // Any other value, including the default 0, skips the request.
                if (mSubstates == 27) {
                    saveConsult();
                } else {
                    Intent intent = new Intent(PsychologicalRuleActivity.this, PsychologicalRule2Activity.class);
                    intent.putExtra("Relation_id",mRelation_id);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    private void initView() {
        mTv_back = findViewById(R.id.tv_back);
        mTv_start = findViewById(R.id.tv_start);
    }

    /***
     * 保存咨询建议
     */
    private void saveConsult() {
        // Unlike the request on the second screen, no rule value is set here, only the message,
        // relation and state fields.
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 3;
        adviceRequestBeen.substates = 30;
        adviceRequestBeen.relation_id = mRelation_id;
        String requestBody = new Gson().toJson(adviceRequestBeen);
        Log.d("Jimmy_mind", "requestBody:" + requestBody);

        HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()),requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_mind", "body:" + body);
                // With a null or empty body the user stays here and can tap start again.
                if(TextUtils.isEmpty(body)){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Code 200 opens PsychologicalRule2Activity and finishes this screen. Code
                    // 100008 opens OneLoginActivity and calls exitLoginActivity. Any other code,
                    // or an unparsable body, leaves the user here.
                    if(code == 200){
                        Intent intent = new Intent(PsychologicalRuleActivity.this, PsychologicalRule2Activity.class);
                        intent.putExtra("Relation_id",mRelation_id);
                        startActivity(intent);
                        finish();
                    }else if(code == 100008){
                        startActivity(new Intent(PsychologicalRuleActivity.this, OneLoginActivity.class));
                        ActiivtyStack.getScreenManager().exitLoginActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


}
