/*
 * Shows a slider on which the user rates how much they agree with a rule, next to an auto thought
 * read from the stored advice info, and submits that rating to the server. onCreate runs initView,
 * initEvent and initData in that order. initView binds the views and starts a looping pulse
 * animation under an option overlay. initEvent wires up the slider, the back button and the go
 * button, and initData fills in the text and schedules the overlay and animation to stop after 5
 * s. The slider is inverted, so progress 0 means 100 % agreement both on screen and in the rule
 * that saveConsult sends.
 */
package com.talneren.lycat.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import util.SpUtil;

public class PsychologicalRule2Activity extends BaseActivity {
    private ImageView mIv_rule;
    private TextView mTv_back;
    private SeekBar mSeek_rule;
    private TextView mTv_percent;
    private TextView mTv_agree_status;
    private ImageView mIv_animal_rule;
    private LinearLayout mLl_option;

    private LinearLayout mLl_rule1;
    private LinearLayout mLl_rule2;
    private LinearLayout mLl_rule3;
    /**
     * Drives the three scaleY pulses. It is started in initView and cancelled by the 5 s task in
     * initData or by onDestroy, whichever comes first.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Created during construction on the main thread, so the delayed overlay task runs there and
     * may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Replaced on every showExitDialog call; the dialog's click listeners read this field at tap
     * time, not when they are created.
     */
    private AlertDialog mOptionDialog;
    private TextView mTv_go;
    /**
     * Taken from the stored advice info, not from the "Relation_id" extra that the previous screen
     * sends. It stays null if the JSON fails to parse and is empty if the key is missing.
     */
    private String mRelation_id;
    private TextView mAuto_thought;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psychological_rule2);
        // initView must run first, because initEvent and initData use the views and mAnimatorSet
        // that it assigns.
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);

        // If adviceInfo is not valid JSON, the text stays empty; the overlay still hides after 5 s.
        try {
            JSONObject jsonObject = new JSONObject(adviceInfo);
            mRelation_id = jsonObject.optString("relation_id");
            String autoThought = jsonObject.optString("auto_thought");
            mAuto_thought.setText(autoThought);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //5s自动消失
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLl_option.setVisibility(View.GONE);
                mAnimatorSet.cancel();
            }
        },5000);
    }

    private void initEvent() {
        mTv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation instead of finishing at once; only the dialog's confirm
                // button closes the screen.
                showExitDialog();
            }
        });

        mSeek_rule.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The shown percentage is the inverse of progress, so progress 30 displays "70%".
                mTv_percent.setText( 100-progress + "%");
                Drawable thumb = seekBar.getThumb();
                // Each agreement value from 0 to 100 falls into one band: above 80, 61–80, exactly
                // 60, 40–59, 20–39, or below 20. Each band sets its own thumb tint, label and
                // background. For example, progress 30 gives rule 70, which lands in the
                // very_agree band.
                int rule = 100 - progress;
                if(rule > 80){
                    thumb.setTint(Color.parseColor("#F24E1E"));
                    mTv_agree_status.setText(getString(R.string.complete_agree));
                    mTv_agree_status.setBackground(getResources().getDrawable(R.drawable.complete_agree));
                }else if(rule > 60 && rule <= 80){
                    thumb.setTint(Color.parseColor("#F88A0F"));
                    mTv_agree_status.setText(getString(R.string.very_agree));
                    mTv_agree_status.setBackground(getResources().getDrawable(R.drawable.very_agree));
                }else if(rule == 60){
                    thumb.setTint(Color.parseColor("#F8B70F"));
                    mTv_agree_status.setText(getString(R.string.normal_agree));
                    mTv_agree_status.setBackground(getResources().getDrawable(R.drawable.normal_agree));
                }else if(rule < 60 && rule >= 40){
                    thumb.setTint(Color.parseColor("#D0D403"));
                    mTv_agree_status.setText(getString(R.string.middle_agree));
                    mTv_agree_status.setBackground(getResources().getDrawable(R.drawable.middle_agree));
                }else if(rule < 40 && rule >= 20){
                    thumb.setTint(Color.parseColor("#8EC63E"));
                    mTv_agree_status.setText(getString(R.string.little_disagree));
                    mTv_agree_status.setBackground(getResources().getDrawable(R.drawable.little_disagree));
                }else if(rule < 20){
                    thumb.setTint(Color.parseColor("#00CB2D"));
                    mTv_agree_status.setText(getString(R.string.complete_disagree));
                    mTv_agree_status.setBackground(getResources().getDrawable(R.drawable.complete_disagree));
                }
                // Moves the percent label along with the thumb by the ruler image width times the
                // distance from the midpoint, as a percentage. With width 600 and progress 30, the
                // offset is (600 × −20) / 100 = −120 px, to the left. At progress 50 the label
                // stays centred.
                int width = mIv_rule.getWidth();
                int striding = (mSeek_rule.getProgress() - 50);
                mTv_percent.setTranslationX((float) (width * striding) / 100);

                Log.d("Jimmy_width","width:" + width);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mLl_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截点击事件，防止事件穿透
            }
        });
        mTv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips saveConsult when AntiShakeUtils reports the tap as invalid, so quick
                // repeated taps do not each start a request.
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                saveConsult();
            }
        });

        // Posted to the seek bar's queue so it runs after the first layout pass; any
        // onProgressChanged call it triggers then sees a measured mIv_rule width instead of 0.
        mSeek_rule.post(new Runnable() {
            @Override
            public void run() {
                mSeek_rule.setProgress(0);
            }
        });
    }

    private void initView() {
        mTv_go = findViewById(R.id.tv_go);
        mAuto_thought = findViewById(R.id.auto_thought);
        mIv_rule = findViewById(R.id.iv_rule);
        mLl_option = findViewById(R.id.ll_option);
        // The overlay starts out visible and is hidden only by the 5 s task in initData.
        mLl_option.setVisibility(View.VISIBLE);
        mTv_back = findViewById(R.id.tv_back);
        mTv_percent = findViewById(R.id.tv_percent);
        mTv_agree_status = findViewById(R.id.tv_agree_status);
        mSeek_rule = findViewById(R.id.seek_rule);
        mIv_animal_rule = findViewById(R.id.iv_animal_rule);

        mLl_rule1 = findViewById(R.id.ll_rule1);
        mLl_rule2 = findViewById(R.id.ll_rule2);
        mLl_rule3 = findViewById(R.id.ll_rule3);

        // animator1 and animator3 stretch their rows to 1.5× height while animator2 shrinks its
        // row to 0.5×, so the middle row pulses opposite the outer two. A repeat count of -1 loops
        // forever.
        ObjectAnimator animator1 = ObjectAnimator
                .ofFloat(mLl_rule1, "scaleY", 1F,1.5F, 1F);
        animator1.setRepeatCount(-1);

        ObjectAnimator animator2 = ObjectAnimator
                .ofFloat(mLl_rule2, "scaleY", 1F,0.5F, 1F);
        animator2.setRepeatCount(-1);

        ObjectAnimator animator3 = ObjectAnimator
                .ofFloat(mLl_rule3, "scaleY", 1F,1.5F, 1F);

        animator3.setRepeatCount(-1);

        mAnimatorSet = new AnimatorSet();

        mAnimatorSet.play(animator1).with(animator2).with(animator3);
        // A duration set on the AnimatorSet applies to every child, so each pulse cycle lasts 800
        // ms.
        mAnimatorSet.setDuration(800);
        mAnimatorSet.setInterpolator(new DecelerateInterpolator());
        mAnimatorSet.start();
    }

    /**
     * Configures the given animator to loop forever on a 2 s decelerating cycle, then starts it.
     */
    public void startAnimation(ObjectAnimator oa){
        oa.setDuration(2000);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.setRepeatCount(-1);
        oa.start();
    }

    /***
     * 保存咨询建议
     */
    private void saveConsult() {
        // The request carries paternal 3, substates 31 and the stored relation_id. The rule uses
        // the same inversion as the label, so progress 0 sends 100.
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 3;
        adviceRequestBeen.substates = 31;
        adviceRequestBeen.relation_id = mRelation_id;
        adviceRequestBeen.rule = 100 - mSeek_rule.getProgress();
        String requestBody = new Gson().toJson(adviceRequestBeen);
        Log.d("Jimmy_mind", "requestBody:" + requestBody);

        // Sent asynchronously with the stored token. Retrofit delivers the callback on Android's
        // main thread, so the navigation below may touch the UI directly.
        HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()),requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_mind", "body:" + body);
                // A null or empty body ends handling with no navigation, and the user stays on
                // this screen.
                if(TextUtils.isEmpty(body)){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Code 200 opens FinishAnimaActivity with step 3 and closes this screen. Code
                    // 100008 opens OneLoginActivity and calls exitLoginActivity. Any other code
                    // leaves the user here.
                    if(code == 200){
                        Intent intent = new Intent(PsychologicalRule2Activity.this, FinishAnimaActivity.class);
                        intent.putExtra("step", 3);
                        startActivity(intent);
                        finish();
                    }else if(code == 100008){
                        startActivity(new Intent(PsychologicalRule2Activity.this, OneLoginActivity.class));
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

    /**
     * 显示退出dialog
     */
    private void showExitDialog() {
        // A new view and a new dialog are built on every call, so repeated back taps do not reuse
        // an earlier dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mind_option, null);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        TextView tv_know = view.findViewById(R.id.tv_know);
        TextView mind_option = view.findViewById(R.id.mind_option);
        mind_option.setText(getString(R.string.rule_exit_option));
        tv_know.setText(getString(R.string.confirmn));

        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog before finish() so its window is not left attached to an
                // activity that is closing.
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
        // Assigned before show(), and the listeners above can only fire after show(), so
        // mOptionDialog is never null when they read it.
        mOptionDialog = new AlertDialog.Builder(this).create();

        if (!mOptionDialog.isShowing()) {
            mOptionDialog.show();
        }
        // The custom view is set on the window after show(), because AlertDialog installs its own
        // content when it is first shown and would replace a view set earlier.
        Window dialogWindow = mOptionDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        dialogWindow.setContentView(view);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        mOptionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null token removes every callback and message on this handler, including the pending
        // 5 s task, so that task never touches views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if(mAnimatorSet != null){
            mAnimatorSet.cancel();
        }
    }
}
