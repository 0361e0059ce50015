/*
 * Reads relation_id and substates from the saved advice info, posts an AdviceEvent with connect
 * true and waits for the start tap. The tap either opens MindFog1Activity at once or first sends
 * saveConsult, whose code 200 then opens it. Both paths finish this screen, so back from the chat
 * does not return here.
 */
package com.talneren.lycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.AdviceRequestBeen;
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

/**
 * Stage 2 entry (mind fog). It opens the consultation socket for the chat that follows. Coming
 * straight from stage 1 (substates 14), start saves the stage's beginning (20) first; otherwise it
 * opens the chat at once.
 */
public class MindFogActivity extends BaseActivity {
    private TextView mTv_back;
    private TextView mTv_start;
    /**
     * Read once in initData and compared with 14 on each start tap.
     */
    private int mSubstates;
    private String mRelation_id;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mind_fog);
        mTv_back = findViewById(R.id.tv_back);
        mTv_start = findViewById(R.id.tv_start);
        mTv_back.setOnClickListener(v -> finish());
        mTv_start.setOnClickListener(v -> {
            if (AntiShakeUtils.isInvalidClick(v)) return;
            // Only 14 makes a server call; every other value, including 0 when substates is
            // missing, opens the chat directly.
            if (mSubstates == 14) {
                saveConsult();
            } else {
                goChat();
            }
        });
        initData();
    }

    private void initData() {
        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);
        try {
            JSONObject jsonObject = new JSONObject(adviceInfo);
            mRelation_id = jsonObject.optString("relation_id");
            mSubstates = jsonObject.optInt("substates");
            AdviceEvent adviceEvent = new AdviceEvent();
            adviceEvent.connect = true;
            // The connect request is posted only when the advice info parses; a parse error leaves
            // it unsent and the fields at their defaults.
            EventBus.getDefault().post(adviceEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goChat() {
        Intent intent = new Intent(this, MindFog1Activity.class);
        intent.putExtra("Relation_id", mRelation_id);
        startActivity(intent);
        // finish() takes this screen off the back stack.
        finish();
    }

    private void saveConsult() {
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 2;
        // The stage's beginning is saved as substates 20 with a fresh message_id and this
        // consultation's relation_id.
        adviceRequestBeen.substates = 20;
        adviceRequestBeen.relation_id = mRelation_id;
        String requestBody = new Gson().toJson(adviceRequestBeen);
        Log.d("Jimmy_mind", "requestBody:" + requestBody);
        // The chat opens only on code 200; an empty body, a failure or any other code leaves the
        // user here to tap start again.
        HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_mind", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        int code = new JSONObject(body).optInt("code");
                        if (code == 200) {
                            goChat();
                        } else if (code == 100008) {
                            startActivity(new Intent(MindFogActivity.this, OneLoginActivity.class));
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
