/*
 * Entry screen of the help-request flow. It reads the last saved substates from the stored advice
 * JSON and uses it on the start tap. With 0 it opens a new consultation by posting substates 10.
 * With 10 to 13 it resumes at Psychological1Activity, Psychological2MainActivity,
 * Psychological3Activity or Psychological4Activity, each started without extras so that it reads
 * the stored JSON itself. The new-consultation response writes the returned relation_id back into
 * the stored JSON. On code 200 it then opens Psychological1Activity with that id.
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

/**
 * 智能陌生人社交开始页面
 */
public class PsychologicalActivity extends BaseActivity {

    private TextView mTv_back;
    private TextView mTv_start;
    /**
     * Stays 0 when the stored JSON lacks a substates key, because optInt returns 0, or when it
     * fails to parse, because the field default is 0. Either way the start button begins a new
     * consultation.
     */
    private int mSubstates;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psychological);
        initView();
        initEvent();
        initData();
    }

    private void initEvent() {
        mTv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply closes this screen with no confirmation, unlike the later steps.
                PsychologicalActivity.this.finish();
            }
        });

        mTv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that AntiShakeUtils.isInvalidClick rejects does nothing, which keeps a
                // double tap from posting two substates 10 requests.
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // Any other value, such as 14 once the final step has been saved, matches no
                // branch, so the tap does nothing.
                if (mSubstates == 0) {//0-第一次进入页面
                    saveConsult();
                } else if (mSubstates == 10) {
                    Intent intent = new Intent(PsychologicalActivity.this, Psychological1Activity.class);
                    startActivity(intent);
                    finish();
                } else if (mSubstates == 11) {
                    Intent intent = new Intent(PsychologicalActivity.this, Psychological2MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (mSubstates == 12) {
                    Intent intent = new Intent(PsychologicalActivity.this, Psychological3Activity.class);
                    startActivity(intent);
                    finish();
                } else if (mSubstates == 13) {
                    //mSubstates == 13-选择完了求助事情
                    Intent intent = new Intent(PsychologicalActivity.this, Psychological4Activity.class);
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

    /**
     * The stored state is read once in onCreate and is not refreshed while this screen stays open.
     */
    private void initData() {
        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);
        try {
            JSONObject jsonObject = new JSONObject(adviceInfo);
            mSubstates = jsonObject.optInt("substates");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the identifying fields and substates 10 are sent, because no relation id exists before
     * the server assigns one in the response.
     */
    private void saveConsult() {
//        substates	状态对话顺序;10：开始对话 11：选中关系 12：选中了求助问题 13：选中了求助事情 14：选中了emj

        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 1;
        adviceRequestBeen.substates = 10;
        Gson gson = new Gson();
        String requestBody = gson.toJson(adviceRequestBeen);
        Log.d("Jimmy_py", "requestBody:" + requestBody);

        HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_py", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        JSONObject data = jsonObject.optJSONObject("data");
                        // relation_id is null only when data is absent. A data object without the
                        // key gives "" from optString, which is not null, so that empty string
                        // would be stored and passed on.
                        String relation_id = data != null ? data.optString("relation_id") : null;
                        //保存关系id
                        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
                        // Gson returns null for a null or empty stored string, and the write-back
                        // below is then skipped.
                        AdviceBeen adviceBeen = gson.fromJson(adviceInfo, AdviceBeen.class);
                        // The relation id is saved before the code is checked, so a response
                        // carrying data updates the stored JSON even when the code is not 200.
                        if (relation_id != null && adviceBeen != null) {
                            adviceBeen.relation_id = relation_id;
                            SpUtil.putAdviceInfo(LYCatApplication.Companion.getContext(), gson.toJson(adviceBeen));
                        }
                        // Only code 200 advances. The new relation id also travels as an extra, so
                        // Psychological1Activity does not depend on the stored copy alone.
                        if (code == 200) {
                            Intent intent = new Intent(PsychologicalActivity.this, Psychological1Activity.class);
                            intent.putExtra("Relation_id",relation_id);
                            startActivity(intent);
                            finish();
                        } else if (code == 100008) {
                            startActivity(new Intent(PsychologicalActivity.this, OneLoginActivity.class));
                            ActiivtyStack.getScreenManager().exitLoginActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed call shows nothing and changes nothing, so the user stays here and can tap
            // start again.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


}
