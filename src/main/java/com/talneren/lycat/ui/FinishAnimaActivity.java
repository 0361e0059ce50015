/*
 * The step number comes from the "step" extra and defaults to 1. The picture grows and the label
 * fades in over one second. A Runnable posted on mHandler then does the hand-off after two
 * seconds, and onDestroy removes it, so leaving early opens nothing.
 */
package com.talneren.lycat.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneren.lycat.R;
import com.talneren.silent.ui.base.BaseActivity;

/**
 * Step-done screen. It shows the finished step for 2 s, then opens the progress map on that step
 * with IS_FINISH, which animates it and moves on to the next stage.
 */
public class FinishAnimaActivity extends BaseActivity {

    /**
     * Indexed by step minus one, with one picture for each of steps 1 to 5.
     */
    private static final int[] STEP_PICS = {R.mipmap.big_step1, R.mipmap.big_step2, R.mipmap.big_step3, R.mipmap.big_step4, R.mipmap.big_step5};
    private int mStep;
    private Handler mHandler = new Handler();

    private final Runnable toMap = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(FinishAnimaActivity.this, AiAnimalMainActivity.class);
            intent.putExtra("step", mStep);
            intent.putExtra("IS_FINISH", true);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_anima);
        mStep = getIntent().getIntExtra("step", 1);
        ImageView ivFinish = findViewById(R.id.iv_finish);
        TextView tvFinish = findViewById(R.id.tv_finish);
        // The step is clamped into the array. Step 7 uses index 4 and step 0 or below uses index
        // 0, while the label still shows the raw number.
        ivFinish.setImageResource(STEP_PICS[Math.max(0, Math.min(mStep, 5) - 1)]);
        tvFinish.setText(getString(R.string.finish_step, mStep));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(ivFinish, "scaleX", 0.5f, 1.0f))
                .with(ObjectAnimator.ofFloat(ivFinish, "scaleY", 0.5f, 1.0f))
                .with(ObjectAnimator.ofFloat(tvFinish, "alpha", 0f, 1.0f));
        animatorSet.setDuration(1000);
        animatorSet.start();
        // The delay runs one second past the animation, so the finished state stays visible before
        // the map opens.
        mHandler.postDelayed(toMap, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, backing out within the two seconds would still open the map from an
        // activity that has already gone.
        mHandler.removeCallbacks(toMap);
    }
}
