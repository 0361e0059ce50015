/*
 * Shows a five-step progress screen and moves the user to the screen for the next step. onCreate
 * binds the views, wires the two buttons, and then reads the intent extras "step", "IS_END" and
 * "IS_FINISH". Steps up to mStep get their selected images. When IS_FINISH is true, which is the
 * default, the current step plays a chain of animations: it grows, a sunshine image fades out, and
 * it shrinks back. The end of that chain calls getAdviceResult, which saves the returned advice
 * data and opens the next activity. When IS_FINISH is false the bottom buttons stay visible, and
 * the start button picks a screen from the substates value in the saved advice JSON.
 */
package com.talneren.lycat.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.AdviceBeen;
import com.talneren.lycat.ui.event.AdviceEvent;
import com.talneren.silent.ui.base.BaseActivity;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import net.HttpManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.ActiivtyStack;
import util.AntiShakeUtils;
import util.ProgrssUtil;
import util.SpUtil;
import util.ToastUtil;

public class AiAnimalMainActivity extends BaseActivity {

    private TextView mTv_once;
    private TextView mTv_start;
    private LinearLayout mLl_bottom;
    /**
     * mIv_sunshine is only ever made visible, moved and faded inside startAnimation's chain.
     */
    private ImageView mIv_step1, mIv_sunshine;
    private ClipDrawable mClipDrawable;
    private ImageView mIv_clip;
    private ImageView mIv_step2;
    private ImageView mIv_step3;
    private ImageView mIv_step4;
    private ImageView mIv_step5;
    private ImageView mIv_red_line;
    /**
     * Holds the "step" extra. Only the values 1 to 5 match a branch; any other value, including
     * the default 0, selects no image, starts no animation and makes the start button do nothing.
     */
    private int mStep;
    private Disposable mDisposable;
    private LinearLayout mLl_step5;
    private TextView mTv_step5;
    /**
     * Taken from the "IS_END" extra. When it is true the start button shows the finish string, and
     * at step 5 the button opens SummaryActivity instead of GrowthReviewActivity.
     */
    private boolean mChangeFinish;
    /**
     * Taken from the "IS_FINISH" extra, which defaults to true. When it is true the bottom bar is
     * hidden and the animation chain leads to an automatic request; when it is false the user
     * drives navigation through the bottom buttons.
     */
    private boolean mIsFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters because initEvent and initData both dereference the view fields that
        // initView assigns, and initData may start an animation on those views at once.
        setContentView(R.layout.activity_ai_animal_main);
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        mStep = intent.getIntExtra("step", 0);
        // When it is true, an AdviceEvent with connect set is posted on the default EventBus
        // before the step is handled, so any subscriber hears it regardless of mStep.
        mChangeFinish = intent.getBooleanExtra("IS_END", false);
        if (mChangeFinish) {
            AdviceEvent adviceEvent = new AdviceEvent();
            adviceEvent.connect = true;
            EventBus.getDefault().post(adviceEvent);
            mTv_start.setText(getString(R.string.finish));
        }
        // The default of true means a caller that omits this extra gets the hidden bar and the
        // animated, automatic path.
        mIsFinish = intent.getBooleanExtra("IS_FINISH", true);
        if (mIsFinish) {
            mLl_bottom.setVisibility(View.GONE);
        } else {
            mLl_bottom.setVisibility(View.VISIBLE);
        }
        // The branches mark steps cumulatively. For example, step 3 sets the selected images for
        // steps 1, 2 and 3 and animates only mIv_step3. Step 5 animates the whole mLl_step5 layout
        // rather than its image, and also posts the AdviceEvent.
        if (mStep == 1) {
            mIv_step1.setImageDrawable(getResources().getDrawable(R.drawable.step1_selected));
            if (mIsFinish) {
                startAnimation(mIv_step1);
            }
        } else if (mStep == 2) {
            mIv_step1.setImageDrawable(getResources().getDrawable(R.drawable.step1_selected));
            mIv_step2.setImageDrawable(getResources().getDrawable(R.drawable.step2_selected));
            if (mIsFinish) {
                startAnimation(mIv_step2);
            }
        } else if (mStep == 3) {
            mIv_step1.setImageDrawable(getResources().getDrawable(R.drawable.step1_selected));
            mIv_step2.setImageDrawable(getResources().getDrawable(R.drawable.step2_selected));
            mIv_step3.setImageDrawable(getResources().getDrawable(R.drawable.step3_selected));
            if (mIsFinish) {
                startAnimation(mIv_step3);
            }
        } else if (mStep == 4) {
            mIv_step1.setImageDrawable(getResources().getDrawable(R.drawable.step1_selected));
            mIv_step2.setImageDrawable(getResources().getDrawable(R.drawable.step2_selected));
            mIv_step3.setImageDrawable(getResources().getDrawable(R.drawable.step3_selected));
            mIv_step4.setImageDrawable(getResources().getDrawable(R.drawable.step4_selected));
            if (mIsFinish) {
                startAnimation(mIv_step4);
            }
        } else if (mStep == 5) {
            mIv_step1.setImageDrawable(getResources().getDrawable(R.drawable.step1_selected));
            mIv_step2.setImageDrawable(getResources().getDrawable(R.drawable.step2_selected));
            mIv_step3.setImageDrawable(getResources().getDrawable(R.drawable.step3_selected));
            mIv_step4.setImageDrawable(getResources().getDrawable(R.drawable.step4_selected));
            // Step 5 is highlighted with a mipmap image and a text colour instead of a selected
            // drawable; the same pair is applied again in both places that advance from step 4.
            mIv_step5.setImageResource(R.mipmap.step5_red);
            mTv_step5.setTextColor(Color.parseColor("#881652"));
            if (mIsFinish) {
                AdviceEvent adviceEvent = new AdviceEvent();
                adviceEvent.connect = true;
                EventBus.getDefault().post(adviceEvent);
                startAnimation(mLl_step5);
            }
        }
    }

    private void initEvent() {
        mTv_once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that AntiShakeUtils.isInvalidClick flags are dropped before any request
                // or navigation happens.
                if (AntiShakeUtils.isInvalidClick(v))
                    return;
                repeat();
            }
        });

        mTv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v))
                    return;
                // This reads the advice JSON that getAdviceResult stores. If parsing throws, or
                // the key is absent (optInt returns 0), substates stays 0 and every step takes its
                // else branch.
                String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
                int substates = 0;
                Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);
                try {
                    JSONObject jsonObject = new JSONObject(adviceInfo);
                    substates = jsonObject.optInt("substates");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For steps 1 to 4, a matching substates value opens the next screen; any other
                // value reopens a fixed screen for the current step. For example, at mStep 2 a
                // substates of 27 opens PsychologicalRuleActivity, while 0 or any other value
                // opens MindFogActivity. The values are 14, 27, 31 and 49 for steps 1 to 4. Each
                // branch finishes this activity.
                if (mStep == 1) {
                    if (substates == 14) {
                        mIv_step2.setImageDrawable(getResources().getDrawable(R.drawable.step2_selected));
                        Intent intent = new Intent(AiAnimalMainActivity.this, MindFogActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AiAnimalMainActivity.this, PsychologicalActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else if (mStep == 2) {
                    if (substates == 27) {
                        mIv_step3.setImageDrawable(getResources().getDrawable(R.drawable.step3_selected));
                        Intent intent = new Intent(AiAnimalMainActivity.this, PsychologicalRuleActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AiAnimalMainActivity.this, MindFogActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else if (mStep == 3) {
                    if (substates == 31) {
                        mIv_step4.setImageDrawable(getResources().getDrawable(R.drawable.step4_selected));
                        Intent intent = new Intent(AiAnimalMainActivity.this, StrategyActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AiAnimalMainActivity.this, PsychologicalRuleActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else if (mStep == 4) {
                    if (substates == 49) {
                        mIv_step5.setImageResource(R.mipmap.step5_red);
                        mTv_step5.setTextColor(Color.parseColor("#881652"));
                        Intent intent = new Intent(AiAnimalMainActivity.this, GrowthReviewActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AiAnimalMainActivity.this, StrategyActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else if (mStep == 5) {
                    // Step 5 ignores substates and branches only on the "IS_END" extra.
                    if (mChangeFinish) {
                        Intent intent = new Intent(AiAnimalMainActivity.this, SummaryActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AiAnimalMainActivity.this, GrowthReviewActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        });
    }

    private void repeat() {
        // The progress dialog is dismissed as the first action of both onResponse and onFailure,
        // so every completed call clears it.
        ProgrssUtil.show(AiAnimalMainActivity.this);
        // Sends the stored token to onceAgain asynchronously; Retrofit delivers the callbacks
        // later, after this method has returned.
        HttpManager.init(AiAnimalMainActivity.this).getApiRequest().onceAgain(SpUtil.getToken(LYCatApplication.Companion.getContext())).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ProgrssUtil.dismass();
                String body = response.body();
                // A null or empty body, which Retrofit gives for unsuccessful HTTP responses, ends
                // the callback silently with the user left on this screen.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        // Code 200 returns to AdviceMainActivity and closes this screen. Code
                        // 100008 opens OneLoginActivity and calls ActiivtyStack's
                        // exitLoginActivity. Any other code, or a body that is not JSON, changes
                        // nothing.
                        if (code == 200) {
                            Intent intent = new Intent(AiAnimalMainActivity.this, AdviceMainActivity.class);
                            AiAnimalMainActivity.this.startActivity(intent);
                            AiAnimalMainActivity.this.finish();
                        }else if (code == 100008){
                            Intent intent = new Intent(AiAnimalMainActivity.this, OneLoginActivity.class);
                            AiAnimalMainActivity.this.startActivity(intent);
                            ActiivtyStack.getScreenManager().exitLoginActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ProgrssUtil.dismass();
            }
        });
    }
    private void initView() {
        mTv_once = findViewById(R.id.tv_once);
        mTv_start = findViewById(R.id.tv_start);
        mLl_bottom = findViewById(R.id.ll_bottom);
        // The bar starts hidden here; initData then sets its final visibility from "IS_FINISH".
        mLl_bottom.setVisibility(View.GONE);
        mIv_step1 = findViewById(R.id.iv_step1);
        mIv_sunshine = findViewById(R.id.iv_sunshine);
        mIv_step2 = findViewById(R.id.iv_step2);
        mIv_step3 = findViewById(R.id.iv_step3);
        mIv_step4 = findViewById(R.id.iv_step4);
        mIv_step5 = findViewById(R.id.iv_step5);
        mLl_step5 = findViewById(R.id.ll_step5);
        mTv_step5 = findViewById(R.id.tv_step5);
    }

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    /**
     * Runs three animations one after another, each started from the end callback of the one
     * before, and then requests the advice result. The view scales up over 1000 ms, the sunshine
     * image fades over 2000 ms, and the view scales back over 1500 ms, so the request goes out
     * about 4.5 seconds after the start.
     */
    private void startAnimation(final View view) {
        //属性动画
        AnimatorSet animatorSet = new AnimatorSet();
        // scaleX and scaleY run together from 1.0 to 1.5, scaling about the view's pivot, which
        // defaults to its centre; they leave its layout bounds unchanged.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.5f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.5f);

        animatorSet.setDuration(1000);// 设置时间
        animatorSet.setInterpolator(new DecelerateInterpolator());//设置动画效果
        animatorSet.play(animator1).with(animator2);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Place the sunshine image over the enlarged view, then fade it out
                int left = view.getLeft();
                int top = view.getTop();
                if (mStep == 5) {
                    // getLeft and getTop are layout positions and are not changed by the scale, so
                    // the offsets are worked out from them. With a width of 100 and left of 200, x
                    // becomes 200 - 25 plus the x60 dimension, and y becomes top - 75 plus x30.
                    // Integer division truncates, so width/4 of 102 is 25. Step 5 targets the
                    // wider mLl_step5 layout and adds its own offsets.
                    mIv_sunshine.setX(left - view.getWidth() / 4 + getResources().getDimensionPixelOffset(R.dimen.x60));
                    mIv_sunshine.setY(top - (view.getWidth() * 3) / 4 + getResources().getDimensionPixelOffset(R.dimen.x30));
                } else {
                    mIv_sunshine.setX(left - view.getWidth() / 4 + getResources().getDimensionPixelOffset(R.dimen.x15));
                    // The vertical offset also uses the width, not the height, for both branches.
                    mIv_sunshine.setY(top - (view.getWidth() * 3) / 4);
                }
                mIv_sunshine.setVisibility(View.VISIBLE);

                // Alpha runs from 1 to 0, so the sunshine image is left transparent but still
                // VISIBLE after the fade.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(mIv_sunshine, "alpha", 1.0f, 0.0f);
                animator1.setDuration(2000);// 设置时间
                animator1.setInterpolator(new DecelerateInterpolator());//设置动画效果
                animator1.start();
                animator1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        // The scale returns from 1.5 to 1.0, restoring the size the first
                        // animation changed.
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1.5f, 1.0f);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1.5f, 1.0f);

                        animatorSet.setDuration(1500);// 设置时间
                        animatorSet.setInterpolator(new DecelerateInterpolator());//设置动画效果
                        animatorSet.play(animator1).with(animator2);
                        animatorSet.start();
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // runOnUiThread runs the action at once when called on the UI
                                // thread and otherwise posts it there, so getAdviceResult and its
                                // view work start from the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getAdviceResult();
                                    }
                                });
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unlike repeat, this shows no progress dialog. Codes other than 200 and 100008 leave the user
     * on this screen; a failure says so and shows the bottom buttons.
     */
    private void getAdviceResult() {
        // Sends the stored token and a fixed key string to getAdviceResult. Unlike the start
        // button, a code-200 reply advances every step unconditionally and does not look at
        // substates.
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        HttpManager.init(this).getApiRequest().getAdviceResult(token, "YOUR_ADVICE_API_KEY").
                enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String body = response.body();
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    String data = jsonObject.optString("data");
                                    // The data is saved before the isFinishing check, so it is
                                    // stored even when navigation is skipped; the start button
                                    // later reads substates from this stored string.
                                    SpUtil.putAdviceInfo(LYCatApplication.Companion.getContext(), data);
                                    Gson gson = new Gson();
                                    AdviceBeen adviceBeen = gson.fromJson(data, AdviceBeen.class);
                                    // If the activity is already finishing when the reply arrives,
                                    // nothing is opened, so a closed screen cannot start another
                                    // activity.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    // Each step opens the same screen the start button opens on a
                                    // matching substates. Step 5 always opens SummaryActivity
                                    // here, whatever the "IS_END" extra was.
                                    if (mStep == 1) {
                                        mIv_step2.setImageDrawable(getResources().getDrawable(R.drawable.step2_selected));
                                        Intent intent = new Intent(AiAnimalMainActivity.this, MindFogActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (mStep == 2) {
                                        mIv_step3.setImageDrawable(getResources().getDrawable(R.drawable.step3_selected));
                                        Intent intent = new Intent(AiAnimalMainActivity.this, PsychologicalRuleActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (mStep == 3) {
                                        mIv_step4.setImageDrawable(getResources().getDrawable(R.drawable.step4_selected));
                                        Intent intent = new Intent(AiAnimalMainActivity.this, StrategyActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (mStep == 4) {
                                        mIv_step5.setImageResource(R.mipmap.step5_red);
                                        mTv_step5.setTextColor(Color.parseColor("#881652"));
                                        Intent intent = new Intent(AiAnimalMainActivity.this, GrowthReviewActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (mStep == 5) {
                                        Intent intent = new Intent(AiAnimalMainActivity.this, SummaryActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }else if (code == 100008){
                                    Intent intent = new Intent(AiAnimalMainActivity.this, OneLoginActivity.class);
                                    AiAnimalMainActivity.this.startActivity(intent);
                                    ActiivtyStack.getScreenManager().exitLoginActivity();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // On a network failure the user sees the net_erro toast, and the bottom
                        // bar is shown so the again and start buttons can be used by hand.
                        ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.net_erro));
                        mLl_bottom.setVisibility(View.VISIBLE);
                    }
                });
    }
}
