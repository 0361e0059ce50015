/*
 * Lets the user pick a mood emoji and submits the complete help request as substates 14, the last
 * step of the flow. The category, problem, relation id and story come from the intent sent by
 * Psychological3Activity, or otherwise from the advice JSON stored by SpUtil. The mood starts as
 * the tongku string and is replaced by whatever the EmjAdapter reports on each item tap. Sending
 * posts every collected value together. Code 200 opens FinishAnimaActivity with step 1 and closes
 * this screen, and 100008 opens OneLoginActivity. The back button shows the same exit confirmation
 * as the previous screen.
 */
package com.talneren.lycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.adapter.EmjAdapter;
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
import util.NewGridSpacingItemDecoration;
import util.RomdomUtils;
import util.SpUtil;
import util.ToastUtil;

/**
 * 心情
 */
public class Psychological4Activity extends BaseActivity {

    private TextView mTv_back;
    private TextView mTv_go;
    private RecyclerView mRecycle_emj;
    private EmjAdapter mEmjAdapter;
    //emj表情
    private String mEmj = "";
    private String mProblemCategory;
    private String mProblem;
    private AlertDialog mOptionDialog;
    private String mUser_story;
    private String mRelation_id;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psychological4);
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        mProblemCategory = intent.getStringExtra("problem_category");
        mRelation_id = intent.getStringExtra("Relation_id");
        mProblem = intent.getStringExtra("problem");
        mUser_story = intent.getStringExtra("user_story");
        // Resuming from PsychologicalActivity at substates 13 starts this screen with no extras.
        // In that case all four fields are read from the stored JSON, and missing keys become "".
        // On a JSON parse failure the fields keep their intent values.
        if (TextUtils.isEmpty(mRelation_id)&&TextUtils.isEmpty(mRelation_id)) {
            String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
            Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);
            try {
                JSONObject jsonObject = new JSONObject(adviceInfo);
                mRelation_id = jsonObject.optString("relation_id");
                mProblemCategory = jsonObject.optString("problem_category");
                mProblem = jsonObject.optString("problem");
                mUser_story = jsonObject.optString("user_story");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A default mood is set so that a send without any emoji tap still carries a value. It is
        // assigned after the fallback, so it never depends on stored data.
        mEmj = getString(R.string.tongku);
    }

    private void initEvent() {
        mTv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        // The adapter passes back the chosen emoji string with its position. Only the string is
        // kept, and there is no visual selection state here.
        mEmjAdapter.setOnClickListener(new EmjAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String emj) {
                mEmj = emj;
            }
        });
        // The go button sends immediately with the current mEmj, so the request always has a mood
        // because of the default.
        mTv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsult();
            }
        });
    }

    private void initView() {
        mTv_go = findViewById(R.id.tv_go);
        mTv_back = findViewById(R.id.tv_back);
        mRecycle_emj = findViewById(R.id.recycle_emj);
        // A four-column grid. The spacing decoration receives the same span count 4 and a pixel
        // gap from dimen x36, so changing the column count means changing both.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mRecycle_emj.setLayoutManager(layoutManager);
        int spaceX = getResources().getDimensionPixelSize(R.dimen.x36);
        mRecycle_emj.addItemDecoration(new NewGridSpacingItemDecoration(4, spaceX, false));
        // The adapter is created here because initEvent, which runs next, registers its item
        // listener. Reversing the two calls in onCreate would hit a null adapter.
        mEmjAdapter = new EmjAdapter(this);
        mRecycle_emj.setAdapter(mEmjAdapter);
    }

    /**
     * Repeats every value from the story step and adds mood with substates 14, so the server
     * receives the full record in this final request.
     */
    private void saveConsult() {
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 1;
        adviceRequestBeen.substates = 14;
        adviceRequestBeen.relation_id = mRelation_id;
        adviceRequestBeen.problem_category = mProblemCategory;
        adviceRequestBeen.problem = mProblem;
        adviceRequestBeen.user_story = mUser_story;
        adviceRequestBeen.mood = mEmj;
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
                        jsonObject.optJSONObject("data");
                        // On success the flow ends on FinishAnimaActivity with step 1, and this
                        // screen finishes so that back does not return to it.
                        if (code == 200) {
                            Intent intent = new Intent(Psychological4Activity.this, FinishAnimaActivity.class);
                            intent.putExtra("step",1);
                            startActivity(intent);
                            finish();
                        } else if (code == 100008){
                            startActivity(new Intent(Psychological4Activity.this, OneLoginActivity.class));
                            ActiivtyStack.getScreenManager().exitLoginActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failure shows the net_erro toast and keeps the chosen mood, so tapping
                // go again resends the same values.
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.net_erro));
            }
        });
    }

    /**
     * This dialog is the same as the one in Psychological3Activity. Confirm dismisses and
     * finishes, close only dismisses, and a fresh dialog is built on every back tap.
     */
    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mind_option, null);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        TextView tv_know = view.findViewById(R.id.tv_know);
        TextView mind_option = view.findViewById(R.id.mind_option);
        mind_option.setText(getString(R.string.py_exit_option));
        tv_know.setText(getString(R.string.confirmn));
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOptionDialog.isShowing()) {
                    mOptionDialog.dismiss();
                }
                finish();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOptionDialog.isShowing()) {
                    mOptionDialog.dismiss();
                }
            }
        });
        // The dialog has just been created, so it is never already showing, and the custom view is
        // installed on its window after show().
        mOptionDialog = new AlertDialog.Builder(this).create();
        if (!mOptionDialog.isShowing()) {
            mOptionDialog.show();
        }
        Window window = mOptionDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(view);
        //去除背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

}
