/*
 * Shows the closing summary screen of a consultation, reading the advice record saved by SpUtil.
 * When that record's substates is 100, every section is filled from it at once; otherwise the
 * summary is requested over EventBus and the screen fills in as replies stream back. The requests
 * run as a chain: the summary reply's end sends the first stage request, whose end sends the
 * second, and only that last end reveals the knowledge, personal, save/share and again sections.
 * Replies are matched against message ids kept in three fields, and three flags stop a finished
 * request from taking more text. Star taps post a score and light the stars once the server
 * answers code 200, and the share button renders the share layout to a PNG that the dialog saves
 * to the gallery or hands to the share SDK.
 */
package com.talneren.lycat.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.AdviceBeen;
import com.talneren.lycat.ui.been.AdviceRequestBeen;
import com.talneren.lycat.ui.been.AdviceSendMsgBeen;
import com.talneren.lycat.ui.event.AcceptEvent;
import com.talneren.lycat.ui.event.SendMessageEvent;
import com.talneren.silent.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.HttpManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.ActiivtyStack;
import util.AntiShakeUtils;
import util.BurialPointUtils;
import util.ProgrssUtil;
import util.RomdomUtils;
import util.SaveBitmap;
import util.SpUtil;
import util.ToastUtil;
import util.UsersManager;

public class SummaryActivity extends BaseActivity {
    private NestedScrollView mNest_root;
    private TextView mTv_stage_option;
    private TextView mTv_stage_title1;
    private TextView mTv_stage_title2;
    private LinearLayout mLl_emotion_compare;
    private LinearLayout mLl_rule_compare;
    private LinearLayout mLl_stage;
    private LinearLayout mLl_konwage;
    private LinearLayout mLl_my;
    private TextView mTv_stage;
    private TextView mTv_stage2;
    private TextView mTv_rule;
    private TextView mTv_second_rule;
    private TextView mTv_question;
    private TextView mTv_summary;
    private TextView mTv_emotion_compare;
    private TextView mTv_emotion;
    private TextView mTv_second_emotion;
    private ImageView mIv_emotion;
    private ImageView mIv_second_emotion;
    private TextView mTv_rule1;
    private TextView mTv_rule2;
    private TextView mTv_rule_compare;
    private TextView mTv_download_share;
    private TextView mTv_once;
    private LinearLayout mLl_share_content;
    /**
     * Bitmap of mLl_share_content made by createFile; the dialog's save option compresses this
     * same object, so createFile has to run before that option is usable.
     */
    private Bitmap mBitmap;
    /**
     * PNG written by the latest createFile call under the app's files directory; each of the four
     * share options builds its UMImage from this file.
     */
    private File mNewFile;
    /**
     * Replaced by every showShareDialog call; the cancel, save and share handlers all dismiss
     * through this field, so it has to point at the dialog currently on screen.
     */
    private AlertDialog mShareDialog;
    private ImageView mIv_star1;
    private ImageView mIv_star2;
    private ImageView mIv_star3;
    private ImageView mIv_star4;
    private ImageView mIv_star5;
    private AdviceBeen mAdviceBeen;
    /**
     * Ids of the three streamed requests, stored just before each is posted so onEventMainThread
     * can match replies to them. While a field is still null nothing matches it, because optString
     * returns a String and String.equals(null) is false.
     */
    private String mSummay_messsage_id;
    private String mStage1_messsage_id;
    private String mStage2_messsage_id;
    /**
     * Each flag turns true on its request's is_end reply and stays true, so a later reply carrying
     * the same id neither appends to nor replaces the finished text.
     */
    private boolean summaryEnded = false;
    private boolean stage1Ended = false;
    private boolean stage2Ended = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        initView();
        initEvent();
        // Registration is required for onEventMainThread to receive replies, so it comes before
        // initData sends the summary request; onDestroy undoes it so the bus stops holding this
        // activity.
        EventBus.getDefault().register(this);
        initData();
    }

    private void initData() {
        // The advice record decoded here supplies relation_id to the three send methods and to
        // saveConsult, so this has to run before any request is built.
        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        Gson gson = new Gson();
        mAdviceBeen = gson.fromJson(adviceInfo, AdviceBeen.class);
        // The question line is the category and the problem joined by a dash, for example
        // "Work-Overtime".
        String title = mAdviceBeen.problem_category + "-" + mAdviceBeen.problem;
        mTv_question.setText(title);
        // Sets the stage header from the two strategy results. If both are empty, the stage titles
        // and texts are hidden and no_stage_option is shown. If both are present, both titles are
        // shown and accpt_stage_option gets 2 as its format argument. If only one is present, the
        // first title is shown with 1 and the second text is hidden.
        if (TextUtils.isEmpty(mAdviceBeen.first_strategy_result) && TextUtils.isEmpty(mAdviceBeen.second_strategy_result)) {
            mTv_stage_title1.setVisibility(View.GONE);
            mTv_stage_title2.setVisibility(View.GONE);
            mTv_stage_option.setText(getString(R.string.no_stage_option));
            mTv_stage2.setVisibility(View.GONE);
            mTv_stage.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(mAdviceBeen.first_strategy_result) && !TextUtils.isEmpty(mAdviceBeen.second_strategy_result)) {
            mTv_stage_option.setText(getString(R.string.accpt_stage_option, 2));
            mTv_stage_title1.setVisibility(View.VISIBLE);
            mTv_stage_title2.setVisibility(View.VISIBLE);
        } else {
            mTv_stage_title1.setVisibility(View.VISIBLE);
            mTv_stage_title2.setVisibility(View.GONE);
            mTv_stage2.setVisibility(View.GONE);
            mTv_stage_option.setText(getString(R.string.accpt_stage_option, 1));
        }

        // With substates 100 the whole result is already stored, so the screen is filled straight
        // from mAdviceBeen and no request is sent; any other value starts the streamed chain in
        // the else branch.
        if (mAdviceBeen.substates == 100) {
            mTv_summary.setText(mAdviceBeen.summarize);
            showEmj(mAdviceBeen.mood, mAdviceBeen.second_mood);
            showRule(mAdviceBeen.rule, mAdviceBeen.second_rule);

            //5 颗星星
            initSatr();
            // A score of n lights stars 1 through n after initSatr has emptied all five. A score
            // outside 1 to 5, such as 0, matches no case and leaves every star empty. Example:
            // score 3 lights star1, star2 and star3.
            switch (mAdviceBeen.score) {
                case 1:
                    mIv_star1.setImageResource(R.mipmap.click_star);
                    break;
                case 2:
                    mIv_star1.setImageResource(R.mipmap.click_star);
                    mIv_star2.setImageResource(R.mipmap.click_star);
                    break;
                case 3:
                    mIv_star1.setImageResource(R.mipmap.click_star);
                    mIv_star2.setImageResource(R.mipmap.click_star);
                    mIv_star3.setImageResource(R.mipmap.click_star);
                    break;
                case 4:
                    mIv_star1.setImageResource(R.mipmap.click_star);
                    mIv_star2.setImageResource(R.mipmap.click_star);
                    mIv_star3.setImageResource(R.mipmap.click_star);
                    mIv_star4.setImageResource(R.mipmap.click_star);
                    break;
                case 5:
                    mIv_star1.setImageResource(R.mipmap.click_star);
                    mIv_star2.setImageResource(R.mipmap.click_star);
                    mIv_star3.setImageResource(R.mipmap.click_star);
                    mIv_star4.setImageResource(R.mipmap.click_star);
                    mIv_star5.setImageResource(R.mipmap.click_star);
                    break;
            }

            // Runs after the header block above and overrides it. This time the choice rests on
            // the stored stage summaries rather than the strategy results, and the stage texts are
            // filled as well.
            if (TextUtils.isEmpty(mAdviceBeen.first_strategy_summarize) && TextUtils.isEmpty(mAdviceBeen.second_strategy_summarize)) {
                mTv_stage_title1.setVisibility(View.GONE);
                mTv_stage_title2.setVisibility(View.GONE);
                mTv_stage_option.setText(getString(R.string.no_stage_option));
                mTv_stage2.setVisibility(View.GONE);
                mTv_stage.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(mAdviceBeen.first_strategy_summarize) && !TextUtils.isEmpty(mAdviceBeen.second_strategy_summarize)) {
                mTv_stage_option.setText(getString(R.string.accpt_stage_option, 2));
                mTv_stage_title1.setVisibility(View.VISIBLE);
                mTv_stage_title2.setVisibility(View.VISIBLE);
                mTv_stage.setVisibility(View.VISIBLE);
                mTv_stage.setText(mAdviceBeen.first_strategy_summarize);
                mTv_stage2.setVisibility(View.VISIBLE);
                mTv_stage2.setText(mAdviceBeen.second_strategy_summarize);
            } else {
                mTv_stage_option.setText(getString(R.string.accpt_stage_option, 1));
                // With exactly one summary present, whichever one it is goes into the first stage
                // view under the first title. Example: first empty and second "B" puts "B" in
                // mTv_stage, and mTv_stage2 is hidden.
                String content = TextUtils.isEmpty(mAdviceBeen.first_strategy_summarize) ? mAdviceBeen.second_strategy_summarize : mAdviceBeen.first_strategy_summarize;
                mTv_stage_title1.setVisibility(View.VISIBLE);
                mTv_stage_title2.setVisibility(View.GONE);
                mTv_stage.setVisibility(View.VISIBLE);
                mTv_stage.setText(content);
                mTv_stage2.setVisibility(View.GONE);
            }

        } else {
            //发送summarize
            sendSumerize();
            // Everything after the summary starts hidden. onEventMainThread shows the emotion,
            // rule and stage parts when the summary ends, and the rest when the second stage ends.
            mLl_emotion_compare.setVisibility(View.GONE);
            mLl_rule_compare.setVisibility(View.GONE);
            mLl_stage.setVisibility(View.GONE);
            mLl_konwage.setVisibility(View.GONE);
            mLl_my.setVisibility(View.GONE);
            mTv_download_share.setVisibility(View.GONE);
            mTv_once.setVisibility(View.GONE);
        }
    }

    /**
     * Fills both percentage texts, lets the TextView overload choose each agreement label, and
     * words the comparison by which value is larger. Example: 70 and 50 show "70%" and "50%",
     * labels very_agree and middle_agree, and rule_compare formatted with both; equal values use
     * rule_compare3, which takes no arguments.
     */
    private void showRule(int rule, int second_rule) {
        Log.d("Jimmy_rule", "rule:" + rule);
        Log.d("Jimmy_rule", "second_rule:" + second_rule);
        mTv_rule1.setText(rule + "%");
        mTv_rule2.setText(second_rule + "%");
        showRule(mTv_rule, rule);
        showRule(mTv_second_rule, second_rule);
        String title = "";
        if (rule > second_rule) {
            title = getString(R.string.rule_compare, rule + "%", second_rule + "%");
        } else if (rule == second_rule) {
            title = getString(R.string.rule_compare3);
        } else {
            title = getString(R.string.rule_compare2, rule + "%", second_rule + "%");
        }
        mTv_rule_compare.setText(title);
    }

    /**
     * Each mood is looked up in the application's emoji map. A mood missing from the map,
     * including the empty string optString gives for an absent field, leaves that ImageView with
     * its current image, while both texts are still set.
     */
    private void showEmj(String mood, String secondMood) {
        String title = getString(R.string.emotion_compare, mood, secondMood);
        mTv_emotion_compare.setText(title);
        mTv_emotion.setText(mood);
        mTv_second_emotion.setText(secondMood);
        Integer imageId = LYCatApplication.Companion.getEmjMap().get(mood);
        if (imageId != null) {
            mIv_emotion.setImageResource(imageId);
        }
        Integer secondImageId = LYCatApplication.Companion.getEmjMap().get(secondMood);
        if (secondImageId != null) {
            mIv_second_emotion.setImageResource(secondImageId);
        }
    }

    /**
     * Builds the first request of the chain and posts it on EventBus as a SendMessageEvent
     * carrying the JSON. The id is stored before posting so the reply can be matched in
     * onEventMainThread. sendStage1 and sendStage2 differ only in substates and in which id field
     * they fill.
     */
    private void sendSumerize() {
        Gson gson = new Gson();
        mSummay_messsage_id = RomdomUtils.getUser();
        AdviceSendMsgBeen adviceSendMsgBeen = new AdviceSendMsgBeen();
        adviceSendMsgBeen.isUser = true;
        adviceSendMsgBeen.message = "";
        adviceSendMsgBeen.message_id = mSummay_messsage_id;
        adviceSendMsgBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceSendMsgBeen.user = SpUtil.getUseId(LYCatApplication.Companion.getContext());
        adviceSendMsgBeen.relation_id = mAdviceBeen.relation_id;
        adviceSendMsgBeen.substates = 70;
        adviceSendMsgBeen.paternal = 7;
        SendMessageEvent sendMessageEvent = new SendMessageEvent(gson.toJson(adviceSendMsgBeen));
        EventBus.getDefault().post(sendMessageEvent);
    }

    /**
     * Second request of the chain, posted from onEventMainThread only after the summary reply has
     * ended.
     */
    private void sendStage1() {
        Gson gson = new Gson();
        mStage1_messsage_id = RomdomUtils.getUser();
        AdviceSendMsgBeen adviceSendMsgBeen = new AdviceSendMsgBeen();
        adviceSendMsgBeen.isUser = true;
        adviceSendMsgBeen.message = "";
        adviceSendMsgBeen.message_id = mStage1_messsage_id;
        adviceSendMsgBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceSendMsgBeen.user = SpUtil.getUseId(LYCatApplication.Companion.getContext());
        adviceSendMsgBeen.relation_id = mAdviceBeen.relation_id;
        adviceSendMsgBeen.substates = 71;
        adviceSendMsgBeen.paternal = 7;
        SendMessageEvent sendMessageEvent = new SendMessageEvent(gson.toJson(adviceSendMsgBeen));
        EventBus.getDefault().post(sendMessageEvent);
    }

    /**
     * Last request of the chain, posted only after the first stage reply has ended; its own end
     * reveals the closing sections.
     */
    private void sendStage2() {
        Gson gson = new Gson();
        mStage2_messsage_id = RomdomUtils.getUser();
        AdviceSendMsgBeen adviceSendMsgBeen = new AdviceSendMsgBeen();
        adviceSendMsgBeen.isUser = true;
        adviceSendMsgBeen.message = "";
        adviceSendMsgBeen.message_id = mStage2_messsage_id;
        adviceSendMsgBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceSendMsgBeen.user = SpUtil.getUseId(LYCatApplication.Companion.getContext());
        adviceSendMsgBeen.relation_id = mAdviceBeen.relation_id;
        adviceSendMsgBeen.substates = 72;
        adviceSendMsgBeen.paternal = 7;
        SendMessageEvent sendMessageEvent = new SendMessageEvent(gson.toJson(adviceSendMsgBeen));
        EventBus.getDefault().post(sendMessageEvent);
    }

    /**
     * Every int falls into exactly one branch. 81 and above give complete_agree, 61 to 80 give
     * very_agree, exactly 60 gives normal_agree, and 40 to 59 give middle_agree. 20 to 39 give
     * little_disagree, and 19 or below, negatives included, give complete_disagree. Example: 80
     * gives very_agree and 81 gives complete_agree.
     */
    public void showRule(TextView label, int rule) {
        //complete_agree       80-100       完全同意
        //very_agree           60-80        非常同意
        //normal_agree         60           一般同意
        //middle_agree         40-60        一般不同意
        //little_disagree      20-40        不太同意
        //complete_disagree    20以下           完全不同意

        if (rule > 80) {
            label.setText(getString(R.string.complete_agree));
            label.setBackground(getResources().getDrawable(R.drawable.complete_agree));
        } else if (rule > 60 && rule <= 80) {
            label.setText(getString(R.string.very_agree));
            label.setBackground(getResources().getDrawable(R.drawable.very_agree));
        } else if (rule == 60) {
            label.setText(getString(R.string.normal_agree));
            label.setBackground(getResources().getDrawable(R.drawable.normal_agree));
        } else if (rule < 60 && rule >= 40) {
            label.setText(getString(R.string.middle_agree));
            label.setBackground(getResources().getDrawable(R.drawable.middle_agree));
        } else if (rule < 40 && rule >= 20) {
            label.setText(getString(R.string.little_disagree));
            label.setBackground(getResources().getDrawable(R.drawable.little_disagree));
        } else if (rule < 20) {
            label.setText(getString(R.string.complete_disagree));
            label.setBackground(getResources().getDrawable(R.drawable.complete_disagree));
        }
    }


    /**
     * Wires the again button, the save-and-share button and the five stars. These handlers run
     * only on later taps, after initData has set mAdviceBeen, which saveConsult reads.
     */
    private void initEvent() {
        mTv_once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(), "consultation_with_Meow", "repeat");
                // The progress indicator is dismissed in both callbacks, so it closes whether the
                // call answers or fails.
                ProgrssUtil.show(SummaryActivity.this);
                // The stored token goes with the onceAgain call. The body comes back as a raw
                // String and is parsed with JSONObject.
                HttpManager.init(SummaryActivity.this).getApiRequest().onceAgain(SpUtil.getToken(LYCatApplication.Companion.getContext())).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        ProgrssUtil.dismass();
                        String body = response.body();
                        // An empty body, a code other than 200 or 100008, or unparsable JSON
                        // leaves the user on this screen with no message.
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                JSONObject obj = new JSONObject(body);
                                int code = obj.optInt("code");
                                // Code 200 opens AdviceMainActivity and finishes this screen. Code
                                // 100008 opens OneLoginActivity and calls exitLoginActivity on the
                                // activity stack.
                                if (code == 200) {
                                    startActivity(new Intent(SummaryActivity.this, AdviceMainActivity.class));
                                    finish();
                                } else if (code == 100008) {
                                    startActivity(new Intent(SummaryActivity.this, OneLoginActivity.class));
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
        });
        mTv_download_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AntiShakeUtils.isInvalidClick rejects the click, nothing is rendered and no
                // dialog opens.
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // Both buttons are set GONE only while createFile runs and made VISIBLE again once
                // it returns. createFile must come before showShareDialog, because the dialog's
                // save option uses mBitmap and its share options use mNewFile.
                mTv_download_share.setVisibility(View.GONE);
                mTv_once.setVisibility(View.GONE);
                createFile();
                mTv_download_share.setVisibility(View.VISIBLE);
                mTv_once.setVisibility(View.VISIBLE);
                showShareDialog();
                BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(), "consultation_with_Meow", "save_share");
            }
        });

        // Each star sends its own position as the score; the star images change only once the
        // server accepts it.
        mIv_star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsult(1);
            }
        });

        mIv_star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsult(2);
            }
        });

        mIv_star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsult(3);
            }
        });

        mIv_star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsult(4);
            }
        });

        mIv_star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsult(5);
            }
        });
    }

    /**
     * Resets all five stars to the empty image; callers then light the first n.
     */
    private void initSatr() {
        mIv_star1.setImageResource(R.mipmap.no_star);
        mIv_star2.setImageResource(R.mipmap.no_star);
        mIv_star3.setImageResource(R.mipmap.no_star);
        mIv_star4.setImageResource(R.mipmap.no_star);
        mIv_star5.setImageResource(R.mipmap.no_star);
    }

    /**
     * Sends the chosen score with a message id from RomdomUtils.getUser() that is not stored,
     * since no streamed reply is matched for it. A failed call, and any code other than 200 or
     * 100008, leaves the stars as they were.
     */
    private void saveConsult(int star) {
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 100;
        adviceRequestBeen.substates = 100;
        adviceRequestBeen.relation_id = mAdviceBeen.relation_id;
        adviceRequestBeen.score = star;
        Gson gson = new Gson();
        String requestBody = gson.toJson(adviceRequestBeen);
        Log.d("Jimmy_mind", "requestBody:" + requestBody);
        HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_mind", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject obj = new JSONObject(body);
                        int code = obj.optInt("code");
                        JSONObject data = obj.optJSONObject("data");
                        if (code == 200) {
                            // Cases 1 to 4 clear all stars, then light the first ones. The default
                            // case lights all five without clearing, since every star ends lit
                            // anyway. Example: tapping 2 after an earlier 4 clears all and lights
                            // only star1 and star2.
                            switch (star) {
                                case 1:
                                    initSatr();
                                    mIv_star1.setImageResource(R.mipmap.click_star);
                                    break;
                                case 2:
                                    initSatr();
                                    mIv_star1.setImageResource(R.mipmap.click_star);
                                    mIv_star2.setImageResource(R.mipmap.click_star);
                                    break;
                                case 3:
                                    initSatr();
                                    mIv_star1.setImageResource(R.mipmap.click_star);
                                    mIv_star2.setImageResource(R.mipmap.click_star);
                                    mIv_star3.setImageResource(R.mipmap.click_star);
                                    break;
                                case 4:
                                    initSatr();
                                    mIv_star1.setImageResource(R.mipmap.click_star);
                                    mIv_star2.setImageResource(R.mipmap.click_star);
                                    mIv_star3.setImageResource(R.mipmap.click_star);
                                    mIv_star4.setImageResource(R.mipmap.click_star);
                                    break;
                                default:
                                    mIv_star1.setImageResource(R.mipmap.click_star);
                                    mIv_star2.setImageResource(R.mipmap.click_star);
                                    mIv_star3.setImageResource(R.mipmap.click_star);
                                    mIv_star4.setImageResource(R.mipmap.click_star);
                                    mIv_star5.setImageResource(R.mipmap.click_star);
                                    break;
                            }
                        } else if (code == 100008) {
                            startActivity(new Intent(SummaryActivity.this, OneLoginActivity.class));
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

    /**
     * Looks up every view this activity uses. It has to run before initEvent and initData, which
     * both dereference these fields. The name label is set once here from UsersManager and is not
     * kept in a field.
     */
    private void initView() {
        mNest_root = findViewById(R.id.nest_root);
        mTv_stage_option = findViewById(R.id.tv_stage_option);
        mTv_stage_title1 = findViewById(R.id.tv_stage_title1);
        mTv_stage_title2 = findViewById(R.id.tv_stage_title2);
        mLl_emotion_compare = findViewById(R.id.ll_emotion_compare);
        mLl_rule_compare = findViewById(R.id.ll_rule_compare);
        mLl_stage = findViewById(R.id.ll_stage);
        mLl_konwage = findViewById(R.id.ll_konwage);
        mLl_my = findViewById(R.id.ll_my);
        mTv_stage = findViewById(R.id.tv_stage);
        mTv_stage2 = findViewById(R.id.tv_stage2);
        mTv_rule = findViewById(R.id.tv_rule);
        mTv_second_rule = findViewById(R.id.tv_second_rule);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText(UsersManager.getInstance().getUserInfo(LYCatApplication.Companion.getContext()).name);
        mTv_question = findViewById(R.id.tv_question);
        mTv_summary = findViewById(R.id.tv_summary);
        mTv_emotion_compare = findViewById(R.id.tv_emotion_compare);
        mTv_emotion = findViewById(R.id.tv_emotion);
        mTv_second_emotion = findViewById(R.id.tv_second_emotion);
        mIv_emotion = findViewById(R.id.iv_emotion);
        mIv_second_emotion = findViewById(R.id.iv_second_emotion);
        mTv_rule1 = findViewById(R.id.tv_rule1);
        mTv_rule2 = findViewById(R.id.tv_rule2);
        mTv_rule_compare = findViewById(R.id.tv_rule_compare);
        mTv_download_share = findViewById(R.id.tv_download_share);
        mTv_once = findViewById(R.id.tv_once);
        mLl_share_content = findViewById(R.id.ll_share_content);
        mIv_star1 = findViewById(R.id.iv_star1);
        mIv_star2 = findViewById(R.id.iv_star2);
        mIv_star3 = findViewById(R.id.iv_star3);
        mIv_star4 = findViewById(R.id.iv_star4);
        mIv_star5 = findViewById(R.id.iv_star5);
    }

    /**
     * Renders mLl_share_content into mBitmap and writes it as a PNG under filesDir/lycat/pic,
     * creating the folder when it is missing. Each call makes a new random UUID name and points
     * mNewFile at it. IO errors are only printed, so mNewFile is set even when nothing was
     * written.
     */
    private void createFile() {
        mBitmap = SaveBitmap.createBitmapByView(mLl_share_content);
        String rootpath = getFilesDir().getAbsolutePath() + "/lycat/pic";
        File file = new File(rootpath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String uuid = UUID.randomUUID().toString();
        mNewFile = new File(file, uuid + ".png");
        if (!mNewFile.exists()) {
            try {
                mNewFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // try-with-resources closes the stream on every path, including after a failed compress or
        // flush. The quality 100 has no effect on PNG, which is lossless.
        try (FileOutputStream fileOutputStream = new FileOutputStream(mNewFile)) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on every call and wires cancel, save and four share options on the same
     * contentView; each option dismisses through mShareDialog.
     */
    private void showShareDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        TextView tv_cancle = contentView.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareDialog.dismiss();
            }
        });

        LinearLayout ll_share_wechat = contentView.findViewById(R.id.ll_share_wechat);
        LinearLayout ll_share_circle = contentView.findViewById(R.id.ll_share_wechat_circle);
        LinearLayout ll_download = contentView.findViewById(R.id.ll_download);
        LinearLayout ll_qqzone = contentView.findViewById(R.id.ll_qqzone);
        LinearLayout ll_qq = contentView.findViewById(R.id.ll_qq);


        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // Before Android Q the save writes to the public Pictures directory and needs
                // WRITE_EXTERNAL_STORAGE; from Q on MediaStore takes it without a permission.
                OnPermissionCallback save = new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        Log.d("Jimmy_sdk", "allGranted:" + allGranted);
                        if (allGranted) {
                            Uri saved;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // A UUID with its dashes stripped names the gallery file, so
                                // repeated saves get distinct names.
                                saved = saveBitmapToGallery(SummaryActivity.this, mBitmap, UUID.randomUUID().toString().replaceAll("-", ""));
                            } else {
                                saved = saveBitmapToGalleryOld(SummaryActivity.this, mBitmap, UUID.randomUUID().toString().replaceAll("-", ""));
                            }
                            // The toast and dismiss run only when every permission was
                            // granted. A denial leaves the dialog open and shows nothing.
                            ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(saved != null ? R.string.save_pic_to_gralley : R.string.save_pic_failed));
                            mShareDialog.dismiss();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                    }
                };
                // From Q on the callback is invoked directly with an empty list and allGranted
                // true, so both branches share one save path. Below Q, XXPermissions asks for the
                // permission and then calls the same callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    save.onGranted(new ArrayList<>(), true);
                } else {
                    XXPermissions.with(SummaryActivity.this)
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .request(save);
                }
            }
        });

        ll_share_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // All four share options build the UMImage the same way, using createFile's PNG as
                // both image and thumbnail; only the SHARE_MEDIA platform differs.
                ShareAction shareAction = new ShareAction(SummaryActivity.this);
                UMImage image = new UMImage(SummaryActivity.this, mNewFile);
                image.setThumb(new UMImage(SummaryActivity.this, mNewFile));
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN).withMedia(image);
                shareAction.setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Log.d("Jimmy_share", "throwable:" + throwable);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
                // The dialog is dismissed as soon as share() is called, without waiting for the
                // listener. Of the four listeners, only this one logs errors; the others ignore
                // every callback.
                shareAction.share();
                mShareDialog.dismiss();
            }
        });

        ll_share_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                ShareAction shareAction = new ShareAction(SummaryActivity.this);
                UMImage image = new UMImage(SummaryActivity.this, mNewFile);
                image.setThumb(new UMImage(SummaryActivity.this, mNewFile));
                // Same as the WEIXIN option above, with the WEIXIN_CIRCLE platform.
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image);
                shareAction.setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
                shareAction.share();
                mShareDialog.dismiss();
            }
        });

        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                ShareAction shareAction = new ShareAction(SummaryActivity.this);
                UMImage image = new UMImage(SummaryActivity.this, mNewFile);
                image.setThumb(new UMImage(SummaryActivity.this, mNewFile));
                // Same as the WEIXIN option, with the QQ platform.
                shareAction.setPlatform(SHARE_MEDIA.QQ).withMedia(image);
                shareAction.setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
                shareAction.share();
                mShareDialog.dismiss();
            }
        });

        ll_qqzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                ShareAction shareAction = new ShareAction(SummaryActivity.this);
                UMImage image = new UMImage(SummaryActivity.this, mNewFile);
                image.setThumb(new UMImage(SummaryActivity.this, mNewFile));
                // Same as the WEIXIN option, with the QZONE platform.
                shareAction.setPlatform(SHARE_MEDIA.QZONE).withMedia(image);
                shareAction.setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
                shareAction.share();
                mShareDialog.dismiss();
            }
        });

        // The window is configured after show() because AlertDialog installs its own layout when
        // first shown; calling setContentView afterwards replaces that layout with contentView.
        mShareDialog = new AlertDialog.Builder(this, R.style.MyUsualDialog).create();
        if (!mShareDialog.isShowing()) {
            mShareDialog.show();
        }
        Window window = mShareDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity with full width and wrapped height pins the panel to the bottom edge. The
        // transparent background lets contentView's own drawables form the visible frame.
        window.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(contentView);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    //保存bitmap到本地
    public Uri saveBitmapToGallery(Context context, Bitmap bitmap, String displayName) {
        // MediaStore path used from Q on. It inserts a row under external_primary Pictures, writes
        // the PNG into it, then clears the pending flag. It returns the new content Uri, or null
        // when insert returns null or writing throws.
        OutputStream out = null;
        Uri uri = null;
        String fileNames = displayName + ".png";
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNames);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // IS_PENDING 1 keeps the entry hidden from other apps while its bytes are still being
        // written.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        uri = resolver.insert(MediaStore.Images.Media.getContentUri("external_primary"), contentValues);
        try {
            if (uri != null) {
                out = resolver.openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // Reusing contentValues resends name, type and path with IS_PENDING now 0; of the
                // columns, only the pending flag actually changes.
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, contentValues, null, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (uri != null) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(uri, null, null);
                // Setting uri to null makes the method return null, and the caller then shows
                // save_pic_failed.
                uri = null;
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return uri;
    }

    /**
     * Path used below Q. It writes the PNG straight into the public Pictures directory, asks the
     * media scanner to index it, and returns a file Uri; an IOException returns null instead.
     */
    public Uri saveBitmapToGalleryOld(Context activity, Bitmap bitmap, String displayName) {
        FileOutputStream fos = null;
        Uri uri = null;
        String fileNames = displayName + ".png";
        try {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, fileNames);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The scanner calls back after indexing with its own Uri, and that Uri, not the file
            // Uri returned below, is what openImageWithGallery receives.
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, (path, imageUri) -> {
                openImageWithGallery(activity, imageUri);
            });
            uri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return uri;

    }


    public void openImageWithGallery(Context activity, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(imageUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }


    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    /**
     * 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AcceptEvent event) {
        // Runs on the main thread, so views are updated directly. While a matched request is open,
        // each reply's message is appended to its view. The is_end reply replaces the text with
        // the full field and sends the next request. Example: chunks "Hel" and "lo" show "Hello",
        // then an is_end reply with summarize "Hello." shows "Hello." and posts sendStage1.
        try {
            JSONObject jsonObject = new JSONObject(event.msg);
            int paternal = jsonObject.optInt("paternal");
            String message = jsonObject.optString("message");
            String message_id = jsonObject.optString("message_id");
            String summarize = jsonObject.optString("summarize");
            String firstStage = jsonObject.optString("first_strategy_summarize");
            String secondStage = jsonObject.optString("second_strategy_summarize");
            boolean is_end = jsonObject.optBoolean("is_end");
            boolean isStageEnd = jsonObject.optBoolean("is_state_end");

            int rule = jsonObject.optInt("rule");
            int second_rule = jsonObject.optInt("second_rule");
            String mood = jsonObject.optString("mood");
            String second_mood = jsonObject.optString("second_mood");
            String first_strategy_result = jsonObject.optString("first_strategy_result");
            String second_strategy_result = jsonObject.optString("second_strategy_result");
            int substates = jsonObject.optInt("substates");

            // The summary's end also reveals the emotion, rule and stage sections. It fills them
            // from this same reply's rule and mood fields before chaining to stage one.
            if (message_id.equals(mSummay_messsage_id) && !summaryEnded) {
                if (is_end) {
                    mTv_summary.setText(summarize);
                    summaryEnded = true;
                    mLl_emotion_compare.setVisibility(View.VISIBLE);
                    mLl_rule_compare.setVisibility(View.VISIBLE);
                    mLl_stage.setVisibility(View.VISIBLE);
                    showRule(rule, second_rule);
                    showEmj(mood, second_mood);
                    sendStage1();
                } else {
                    String newStr = mTv_summary.getText().toString() + message;
                    mTv_summary.setText(newStr);
                }
            }

            // Stage one's end fills mTv_stage from first_strategy_summarize and posts the second
            // stage request.
            if (message_id.equals(mStage1_messsage_id) && !stage1Ended) {
                if (is_end) {
                    mTv_stage.setText(firstStage);
                    stage1Ended = true;
                    sendStage2();
                } else {
                    String newStr = mTv_stage.getText().toString() + message;
                    mTv_stage.setText(newStr);
                }
            }

            // Only the second stage's end reveals the closing sections and the save, share and
            // again buttons, so these appear after all three streams have finished.
            if (message_id.equals(mStage2_messsage_id) && !stage2Ended) {
                if (is_end) {
                    mTv_stage2.setText(secondStage);
                    stage2Ended = true;
                    mLl_konwage.setVisibility(View.VISIBLE);
                    mLl_my.setVisibility(View.VISIBLE);
                    mTv_download_share.setVisibility(View.VISIBLE);
                    mTv_once.setVisibility(View.VISIBLE);
                } else {
                    String newStr = mTv_stage2.getText().toString() + message;
                    mTv_stage2.setText(newStr);
                }
            }

            // Runs for every parsed event, matched or not, so each reply queues one scroll.
            scrollToEnd();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The 500 ms delay lets the view lay out the text just set before fullScroll moves to the
     * bottom; scrolling immediately could stop at the old end.
     */
    private void scrollToEnd() {
        mNest_root.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNest_root.fullScroll(View.FOCUS_DOWN);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
