/*
 * Reads the stored consultation record for relation_id, the automatic thought and the earlier
 * rule. It shows the thought and preloads the bar with that rule. Moving the bar updates
 * mSecondRule through showRule, and tapping a mood in EmjAdapter2 updates mSecondMood; go sends
 * both in one saveConsult request. A 200 reply opens GrowthReview1Activity and closes this screen,
 * 100008 leads to login, and any other reply or a failure leaves the user here.
 */
package com.talneren.lycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.adapter.EmjAdapter2;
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
import util.NewGridSpacingItemDecoration;
import util.RomdomUtils;
import util.SpUtil;

/**
 * Stage 5 entry (growth review): the user rates the automatic thought again (second_rule, starting
 * from the stage-3 rating, on a bar inverted as stage 3's is) and picks the mood felt now
 * (second_mood, from EmjAdapter2). Both are saved with substates 61, then GrowthReview1Activity
 * asks for the user's own summary.
 */
public class GrowthReviewActivity extends BaseActivity {
    private TextView mTv_percent;
    private TextView mTv_agree_status;
    private String mRelation_id;
    /**
     * Written only by showRule, so the saved rating always matches the percentage on screen.
     */
    private int mSecondRule;
    /**
     * Sent as second_mood. Each tapped item replaces it with that item's emoji string, so only the
     * last pick counts.
     */
    private String mSecondMood;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_review);
        mTv_percent = findViewById(R.id.tv_percent);
        mTv_agree_status = findViewById(R.id.tv_agree_status);
        TextView auto_thought = findViewById(R.id.auto_thought);
        SeekBar seek_rule = findViewById(R.id.seek_rule);
        RecyclerView recycle_emj = findViewById(R.id.recycle_emj);
        // Four moods per row, spaced by the x36 dimension.
        recycle_emj.setLayoutManager(new GridLayoutManager(this, 4));
        recycle_emj.addItemDecoration(new NewGridSpacingItemDecoration(4, getResources().getDimensionPixelSize(R.dimen.x36), false));
        EmjAdapter2 emjAdapter2 = new EmjAdapter2(this);
        recycle_emj.setAdapter(emjAdapter2);
        // The adapter highlights its first mood before any tap.
        mSecondMood = getString(R.string.dw);
        emjAdapter2.setOnClickListener((view, position, emjStr) -> mSecondMood = emjStr);
        seek_rule.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverted as in stage 3: progress 0 means 100% agreement.
                showRule(100 - progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_go).setOnClickListener(v -> {
            if (AntiShakeUtils.isInvalidClick(v)) return;
            saveConsult();
        });

        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);
        // rule stays 0 if the record fails to parse or has no rule, which puts the bar at progress
        // 100 and shows 0%.
        int rule = 0;
        try {
            JSONObject jsonObject = new JSONObject(adviceInfo);
            mRelation_id = jsonObject.optString("relation_id");
            auto_thought.setText(jsonObject.optString("auto_thought"));
            rule = jsonObject.optInt("rule");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The bar is inverted: a stored rule of 70 sets progress 30, which the listener turns back
        // into 70%. The listener is attached above, so this call also reaches it whenever the
        // progress actually changes.
        seek_rule.setProgress(100 - rule);
        // Called directly because setProgress does not call the listener when the bar already
        // holds that progress. For example, a rule of 100 gives progress 0, which may already be
        // the bar's value.
        showRule(rule);
    }

    /**
     * The same bands as the stage-3 rating: >80, 61-80, 60, 40-59, 20-39, <20.
     */
    private void showRule(int rule) {
        // Worked bands: 85 shows complete agreement, 61 very, exactly 60 normal, 59 down to 40
        // middle, 39 down to 20 a little disagree, and 19 or less complete disagreement.
        mSecondRule = rule;
        mTv_percent.setText(rule + "%");
        int status;
        if (rule > 80) {
            status = R.string.complete_agree;
            mTv_agree_status.setBackgroundResource(R.drawable.complete_agree);
        } else if (rule > 60) {
            status = R.string.very_agree;
            mTv_agree_status.setBackgroundResource(R.drawable.very_agree);
        } else if (rule == 60) {
            status = R.string.normal_agree;
            mTv_agree_status.setBackgroundResource(R.drawable.normal_agree);
        } else if (rule >= 40) {
            status = R.string.middle_agree;
            mTv_agree_status.setBackgroundResource(R.drawable.middle_agree);
        } else if (rule >= 20) {
            status = R.string.little_disagree;
            mTv_agree_status.setBackgroundResource(R.drawable.little_disagree);
        } else {
            status = R.string.complete_disagree;
            mTv_agree_status.setBackgroundResource(R.drawable.complete_disagree);
        }
        mTv_agree_status.setText(getString(status));
    }

    /**
     * Builds the stage-5 entry request with paternal 6 and substates 61, the stored relation_id,
     * and the current rating and mood.
     */
    private void saveConsult() {
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 6;
        adviceRequestBeen.substates = 61;
        adviceRequestBeen.relation_id = mRelation_id;
        adviceRequestBeen.second_rule = mSecondRule;
        adviceRequestBeen.second_mood = mSecondMood;
        String requestBody = new Gson().toJson(adviceRequestBeen);
        Log.d("Jimmy_mind", "requestBody:" + requestBody);
        HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_mind", "body:" + body);
                // Empty bodies, non-JSON bodies and codes other than 200 and 100008 are ignored,
                // so the user can tap go again.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        int code = new JSONObject(body).optInt("code");
                        if (code == 200) {
                            startActivity(new Intent(GrowthReviewActivity.this, GrowthReview1Activity.class));
                            // Finishing here means back from the summary screen does not return to
                            // this rating.
                            finish();
                        } else if (code == 100008) {
                            startActivity(new Intent(GrowthReviewActivity.this, OneLoginActivity.class));
                            ActiivtyStack.getScreenManager().exitLoginActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failures show no message, and the screen keeps its rating and mood.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
}
