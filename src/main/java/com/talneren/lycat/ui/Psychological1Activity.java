/*
 * Shows the first consultation step, where the user picks one of three problem cards (emotion,
 * family, study) and the choice is posted to the consult-save endpoint before the flow moves on.
 * onCreate finds the views, wires the click listeners, then reads the stored advice info for a
 * relation id and preselects the emotion card. The selected index lives in type, and each card
 * listener sets it and moves the stroke highlight to its own card. The go button calls
 * saveConsult; on a 200 code its callback opens Psychological2MainActivity with the index,
 * relation id and category text, and on 100008 it sends the user to login. The back button opens a
 * confirm dialog that can finish the screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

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
import util.ShapeUtils;
import util.SpUtil;
import util.ToastUtil;

/**
 * 心理咨询一级弹框界面
 */
public class Psychological1Activity extends BaseActivity {

    private TextView mTv_back;
    private TextView mTv_go;
    private RelativeLayout mRl_emotion;
    private RelativeLayout mRl_family;
    private RelativeLayout mRl_study;
    private int type = -1;//0-情感问题，1-家庭关系，2-学业
    /**
     * Rebuilt on every back tap; the dialog's listeners read this field at click time, so they act
     * on the latest dialog created.
     */
    private AlertDialog mOptionDialog;
    /**
     * Taken from the stored advice info in initData; stays null if that JSON fails to parse, and
     * is then used as-is in the request and the next screen's extras.
     */
    private String mRelation_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psychological1);
        // Views must be found before initEvent attaches listeners and before initData sets their
        // backgrounds, otherwise those calls would dereference null fields.
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        // The stored value is parsed as JSON; a parse failure is only printed, leaving
        // mRelation_id null, and the card preselection below still runs.
        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);
        try {
            JSONObject jsonObject = new JSONObject(adviceInfo);
            mRelation_id = jsonObject.optString("relation_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Preselects the emotion card so the go button can submit without a tap; this is the same
        // state as tapping mRl_emotion.
        type = 0;
        mRl_emotion.setBackground(ShapeUtils.createStroke(this));
        mRl_family.setBackground(null);
        mRl_study.setBackground(null);

    }

    private void initEvent() {
        mTv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
        mTv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops taps that AntiShakeUtils judges too close together, so one press does not
                // send duplicate save requests.
                if (AntiShakeUtils.isInvalidClick(view)) {
                    return;
                }
                // Guards the -1 starting value; initData sets 0 during onCreate, so a selection
                // already exists by the time this listener can fire.
                if (type == -1) {
                    return;
                }
                saveConsult();
            }
        });
        mRl_emotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each card listener sets its index, gives the stroke to its own card and clears
                // the other two, so exactly one card shows as selected.
                type = 0;
                mRl_emotion.setBackground(ShapeUtils.createStroke(Psychological1Activity.this));
                mRl_family.setBackground(null);
                mRl_study.setBackground(null);
            }
        });
        mRl_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 1;
                mRl_emotion.setBackground(null);
                mRl_family.setBackground(ShapeUtils.createStroke(Psychological1Activity.this));
                mRl_study.setBackground(null);
            }
        });
        mRl_study.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 2;
                mRl_emotion.setBackground(null);
                mRl_family.setBackground(null);
                mRl_study.setBackground(ShapeUtils.createStroke(Psychological1Activity.this));
            }
        });
    }

    private void initView() {
        mTv_back = findViewById(R.id.tv_back);
        mTv_go = findViewById(R.id.tv_go);
        mRl_emotion = findViewById(R.id.rl_emotion);
        mRl_family = findViewById(R.id.rl_family);
        mRl_study = findViewById(R.id.rl_study);
    }

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    /**
     * 保存接口
     */
    private void saveConsult() {
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        // substates 11 marks this first step; the second screen posts 12 to the same endpoint.
        adviceRequestBeen.paternal = 1;
        adviceRequestBeen.substates = 11;
        adviceRequestBeen.relation_id = mRelation_id;
        // Maps the index to a localized category string, e.g. type 1 sends R.string.fami's text;
        // the next screen compares this same text against these resources to choose its default
        // problem.
        if (type == 0) {
            adviceRequestBeen.problem_category = getString(R.string.emotion);
        } else if (type == 1) {
            adviceRequestBeen.problem_category = getString(R.string.fami);
        } else if (type == 2) {
            adviceRequestBeen.problem_category = getString(R.string.carria);
        }
        Gson gson = new Gson();
        String requestBody = gson.toJson(adviceRequestBeen);
        Log.d("Jimmy_py", "requestBody:" + requestBody);
        retrofit2.Call<String> call = HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody);
        // Captured at submission so a card tapped while the request is pending does not change the
        // type handed on; mRelation_id, by contrast, is read when the response arrives.
        final int savedType = type;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_py", "body:" + body);
                // An empty or null body, any other code, or unparseable JSON leaves the user on
                // this screen with no message.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (code == 200) {
                            Intent intent = new Intent(Psychological1Activity.this, Psychological2MainActivity.class);
                            intent.putExtra("type", savedType);
                            intent.putExtra("Relation_id", mRelation_id);
                            intent.putExtra("problem_category", adviceRequestBeen.problem_category);
                            startActivity(intent);
                            // Finishing takes this step out of the back stack once step two has
                            // started.
                            finish();
                        } else if (code == 100008) {
                            //重新登陆
                            startActivity(new Intent(Psychological1Activity.this, OneLoginActivity.class));
                            // Code 100008 starts the login screen and then calls ActiivtyStack's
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
                // Transport failures only show the network-error toast, and the user can tap go
                // again.
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.net_erro));
            }
        });
    }

    private void showExitDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_mind_option, null);
        ImageView iv_close = inflate.findViewById(R.id.iv_close);
        TextView tv_know = inflate.findViewById(R.id.tv_know);
        TextView mind_option = inflate.findViewById(R.id.mind_option);
        mind_option.setText(getString(R.string.py_exit_option));
        tv_know.setText(getString(R.string.confirmn));
        // Confirm dismisses the dialog and finishes the activity without saving anything; the
        // close icon below only dismisses.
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
        // The dialog is shown before its window content is replaced, because an AlertDialog
        // installs its own layout when first shown and would overwrite a view set earlier.
        mOptionDialog = new AlertDialog.Builder(this).create();
        if (!mOptionDialog.isShowing()) {
            mOptionDialog.show();
        }
        Window window = mOptionDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(inflate);
        // The transparent window background leaves the inflated layout's own shape as the only
        // visible frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
