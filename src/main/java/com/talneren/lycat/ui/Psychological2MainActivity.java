/*
 * Shows the second consultation step: a two-column grid of specific problems for the category
 * chosen on the first screen, then posts the choice to the same save endpoint and opens
 * Psychological3Activity. onCreate resolves the category index, relation id, category text and a
 * default problem from the intent, or from stored advice info when no relation id arrived. Only
 * then does it build the views, since the titles and grid depend on mType. A grid tap overwrites
 * mType and mProblem through the adapter listener. saveConsult sends them with substate 12; a 200
 * code forwards them to the third screen and 100008 goes to login. Back opens a confirm dialog
 * that can finish the screen.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.adapter.Step2Adapter;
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
import util.ToastUtil;

/**
 * 心理咨询二次弹框界面
 */
public class Psychological2MainActivity extends BaseActivity {
    private TextView mTv_back;
    /**
     * Category index (0 emotion, 1 family, 2 study) until a grid tap replaces it with the tapped
     * position; initView reads it for titles and adapter, and it is forwarded as the "type" extra.
     */
    private int mType;
    private TextView mTv_one_title;
    private TextView mTv_second_title;
    private Step2Adapter mStep2Adapter;
    private TextView mTv_go;
    private AlertDialog mOptionDialog;
    private String mRelation_id;
    private String mProblemCategory;
    /**
     * Problem text sent in the request; it starts as the category default set in onCreate and
     * becomes the tapped item's text, and stays null if the category text matches none of the
     * three resources.
     */
    private String mProblem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psychological2_main);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, which initView treats as emotion.
        mType = intent.getIntExtra("type", 0);
        mProblemCategory = intent.getStringExtra("problem_category");
        mRelation_id = intent.getStringExtra("Relation_id");
        Log.d("Jimmy_py2", "mProblemCategory:" + mProblemCategory);
        Log.d("Jimmy_py2", "mRelation_id:" + mRelation_id);
        // A null or empty relation id means step one's extras did not arrive, so the category and
        // relation id are reloaded from stored advice info instead of the intent.
        if (TextUtils.isEmpty(mRelation_id)) {
            String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
            Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);
            try {
                // A parse failure is only printed: mProblem stays null and mType keeps the intent
                // value.
                JSONObject jsonObject = new JSONObject(adviceInfo);
                mRelation_id = jsonObject.optString("relation_id");
                mProblemCategory = jsonObject.optString("problem_category");
                // Default problem text per category: emotion gives love, fami gives family, carria
                // gives study1. A grid tap later replaces it. The grid and titles follow the
                // stored category too.
                if (mProblemCategory.equals(getString(R.string.emotion))) {
                    // The emotion branch leaves mType untouched, so it stays at the intent value,
                    // which is 0 when the extra was missing.
                    mProblem = getResources().getString(R.string.love);
                } else if (mProblemCategory.equals(getString(R.string.fami))) {
                    mProblem = getResources().getString(R.string.family);
                    mType = 1;
                } else if (mProblemCategory.equals(getString(R.string.carria))) {
                    mProblem = getResources().getString(R.string.study1);
                    mType = 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With extras present, mType is taken from the intent and only the default problem is
            // derived, e.g. step one's type 1 arrives with R.string.fami's text, giving
            // R.string.family.
            if (mProblemCategory.equals(getString(R.string.emotion))) {
                mProblem = getResources().getString(R.string.love);
            } else if (mProblemCategory.equals(getString(R.string.fami))) {
                mProblem = getResources().getString(R.string.family);
            } else if (mProblemCategory.equals(getString(R.string.carria))) {
                mProblem = getResources().getString(R.string.study1);
            }
        }
        // Runs after the extras are resolved because initView reads mType for titles and the
        // adapter, and initEvent needs the adapter initView creates.
        initView();
        initEvent();
        initData();
    }

    private void initData() {
    }

    private void initEvent() {
        mTv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
        mStep2Adapter.setOnClickListener(new Step2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String entity) {
                // The position replaces the category index, so from this tap on, the "type" sent
                // to the next screen is the grid position, while the titles already set are not
                // redrawn.
                mType = position;
                mProblem = entity;
            }
        });
        mTv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps AntiShakeUtils treats as repeats, so one press sends one request.
                if (AntiShakeUtils.isInvalidClick(view)) {
                    return;
                }
                saveConsult();
            }
        });
    }

    /**
     * 保存接口
     */
    private void saveConsult() {
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 1;
        // Substate 12 marks this second step; unlike step one's request, this one also carries the
        // chosen problem.
        adviceRequestBeen.substates = 12;
        adviceRequestBeen.relation_id = mRelation_id;
        adviceRequestBeen.problem_category = mProblemCategory;
        adviceRequestBeen.problem = mProblem;
        Gson gson = new Gson();
        String requestBody = gson.toJson(adviceRequestBeen);
        Log.d("Jimmy_py", "requestBody:" + requestBody);
        retrofit2.Call<String> call = HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody);
        // The callback reads mType and mRelation_id when the response arrives, so a grid tap while
        // the request is pending changes the forwarded type but not the problem already copied
        // into adviceRequestBeen.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_py", "body:" + body);
                // An empty body, unexpected codes and bad JSON are ignored with no message, and
                // the user stays on this screen.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (code == 200) {
                            Intent intent = new Intent(Psychological2MainActivity.this, Psychological3Activity.class);
                            intent.putExtra("type", mType);
                            intent.putExtra("problem_category", adviceRequestBeen.problem_category);
                            intent.putExtra("problem", adviceRequestBeen.problem);
                            intent.putExtra("Relation_id", mRelation_id);
                            startActivity(intent);
                            finish();
                        } else if (code == 100008) {
                            //重新登陆
                            startActivity(new Intent(Psychological2MainActivity.this, OneLoginActivity.class));
                            // Code 100008 opens the login screen and then calls ActiivtyStack's
                            // exitLoginActivity.
                            ActiivtyStack.getScreenManager().exitLoginActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only network failures reach here; they show a toast and keep the selection in
                // place for a retry.
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.net_erro));
            }
        });
    }

    private void initView() {
        mTv_go = findViewById(R.id.tv_go);
        mTv_one_title = findViewById(R.id.tv_one_title);
        mTv_second_title = findViewById(R.id.tv_second_title);
        // Any index other than 0 or 1 falls to the study titles, so every value still gets a full
        // header.
        if (mType == 0) {
            mTv_one_title.setText(getString(R.string.emotion_title));
            mTv_second_title.setText(getString(R.string.emotion_second));
        } else if (mType == 1) {
            mTv_one_title.setText(getString(R.string.family_title));
            mTv_second_title.setText(getString(R.string.family_second));
        } else {
            mTv_one_title.setText(getString(R.string.study_title));
            mTv_second_title.setText(getString(R.string.study_second));
        }
        mTv_back = findViewById(R.id.tv_back);
        RecyclerView recycle_step2 = findViewById(R.id.recycle_step2);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recycle_step2.setLayoutManager(gridLayoutManager);
        // Spacing comes from the x45 dimension resource in pixels; the decoration gets the same
        // column count of 2 as the layout manager so the gaps line up.
        int spacingItemPx45 = getResources().getDimensionPixelSize(R.dimen.x45);
        recycle_step2.addItemDecoration(new NewGridSpacingItemDecoration(2, spacingItemPx45, false));
        // The adapter receives the resolved mType, and initEvent attaches its item listener later,
        // so it must exist before initEvent runs.
        mStep2Adapter = new Step2Adapter(this, mType);
        recycle_step2.setAdapter(mStep2Adapter);
    }

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    private void showExitDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_mind_option, null);
        ImageView iv_close = inflate.findViewById(R.id.iv_close);
        TextView tv_know = inflate.findViewById(R.id.tv_know);
        TextView mind_option = inflate.findViewById(R.id.mind_option);
        mind_option.setText(getString(R.string.py_exit_option));
        tv_know.setText(getString(R.string.confirmn));
        // Confirm closes the dialog and finishes this screen without saving; the close icon below
        // only dismisses.
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOptionDialog.isShowing()) {
                    mOptionDialog.dismiss();
                }
                finish();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOptionDialog.isShowing()) {
                    mOptionDialog.dismiss();
                }
            }
        });
        // A fresh dialog is built on each call; the listeners above read mOptionDialog at click
        // time, so they act on this latest instance.
        mOptionDialog = new AlertDialog.Builder(this).create();
        if (!mOptionDialog.isShowing()) {
            mOptionDialog.show();
        }
        // Content is replaced after show() because AlertDialog sets up its own layout on first
        // show; the transparent background then leaves only the inflated layout visible.
        Window window = mOptionDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(inflate);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
