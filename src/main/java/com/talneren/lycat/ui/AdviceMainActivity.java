/*
 * Asks the server for the current consultation record when start is tapped; back closes the
 * screen. On a 200 reply the data string is stored through SpUtil, and PsychologicalActivity opens
 * as this screen closes, so later stages read that stored record. A 100008 code opens
 * OneLoginActivity and then runs ActiivtyStack's exitLoginActivity.
 */
package com.talneren.lycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talneren.lycat.R;
import com.talneren.silent.ui.base.BaseActivity;

import net.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.ActiivtyStack;
import util.AntiShakeUtils;
import util.SpUtil;

/**
 * Start screen of the consultation. Start stores the current record as advice_Info, so stage 1
 * reads a fresh one also after "start over", then opens PsychologicalActivity.
 */
public class AdviceMainActivity extends BaseActivity {

    private TextView mTv_back;
    private TextView mTv_start;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_main);
        initView();
        initEvent();
    }

    private void initView() {
        mTv_back = findViewById(R.id.tv_back);
        mTv_start = findViewById(R.id.tv_start);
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
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                getAdviceResult();
            }
        });
    }

    /**
     * Code 200 stores data and opens stage 1. Code 100008 opens OneLoginActivity. Anything else
     * leaves the user here.
     */
    private void getAdviceResult() {
        // The request carries the token read from SpUtil plus a constant string as its second
        // argument.
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        HttpManager.init(this).getApiRequest().getAdviceResult(token, "KbtYIPRJqw2P4MdkUI2bSVexztrEYXRk").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                // An empty body is dropped, and so is a reply that arrives after the activity
                // began finishing. Either way nothing is stored or opened for a screen that is
                // closing.
                if (TextUtils.isEmpty(body) || isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // The data is stored as raw JSON text; GrowthReviewActivity and
                        // GrowthReview1Activity later parse relation_id and other fields from it.
                        SpUtil.putAdviceInfo(LYCatApplication.Companion.getContext(), jsonObject.optString("data"));
                        startActivity(new Intent(AdviceMainActivity.this, PsychologicalActivity.class));
                        // Finishing here means that pressing back from stage 1 does not return to
                        // this screen.
                        finish();
                    } else if (code == 100008) {
                        startActivity(new Intent(AdviceMainActivity.this, OneLoginActivity.class));
                        ActiivtyStack.getScreenManager().exitLoginActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures show no message, so the user can simply tap start again.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
}
