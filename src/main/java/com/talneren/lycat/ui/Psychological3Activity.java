/*
 * Collects the user's free-text story for a help request and submits it to the consult endpoint as
 * substates 13. onCreate finds the views, wires the listeners, reads problem_category, problem and
 * Relation_id from the launching intent, then installs a keyboard listener. If no relation id
 * arrived, all three values come from the JSON stored by SpUtil.getAdviceInfo instead. Sending
 * posts an AdviceRequestBeen through HttpManager: code 200 hands the values plus the story to
 * Psychological4Activity and closes this screen, and 100008 opens OneLoginActivity. A global
 * layout listener slides the content up while the keyboard covers the story field, and the back
 * button asks for confirmation before leaving.
 */
package com.talneren.lycat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import util.ToastUtil;

/**
 * 求助事情
 */
public class Psychological3Activity extends BaseActivity {

    private TextView mTv_back;
    private TextView mTv_go;
    private EditText mEt_user_story;
    private String mProblemCategory;
    private String mProblem;
    private AlertDialog mOptionDialog;
    private String mUser_story;
    private String mRelation_id;
    /**
     * Pixel distance, read from dimen x450 in initKeyListener, by which mLl_content is shifted up
     * while the keyboard is open over the story field.
     */
    private int mMove;
    /**
     * Set when a layout pass detects the keyboard, so that the next pass without it resets the
     * shift once rather than on every layout.
     */
    private boolean isKeyBordVisible = false;
    private LinearLayout mLl_content;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psychological3);
        // Views must be found before initEvent attaches listeners to them and before
        // initKeyListener moves mLl_content.
        initView();
        initEvent();
        initData();
        initKeyListener();
    }

    private void initData() {
        Intent intent = getIntent();
        mProblemCategory = intent.getStringExtra("problem_category");
        mRelation_id = intent.getStringExtra("Relation_id");
        mProblem = intent.getStringExtra("problem");
        // The fallback covers launches with no extras, such as PsychologicalActivity resuming at
        // substates 12. All three fields are then overwritten from the stored JSON, where
        // optString yields "" for a missing key. If the stored text is not valid JSON, the
        // exception is only printed and the fields keep their intent values, which here are null.
        if (TextUtils.isEmpty(mRelation_id)) {
            String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
            Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);
            try {
                JSONObject jsonObject = new JSONObject(adviceInfo);
                mRelation_id = jsonObject.optString("relation_id");
                mProblemCategory = jsonObject.optString("problem_category");
                mProblem = jsonObject.optString("problem");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initEvent() {
        mTv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        mTv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AntiShakeUtils.isInvalidClick returns true the tap is ignored and no
                // request is built.
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // The story is read at click time, so edits made after a failed send go out on the
                // next tap.
                mUser_story = mEt_user_story.getText().toString();
                // An empty field sends nothing and shows no message.
                if (TextUtils.isEmpty(mUser_story)) {
                    return;
                }
                saveConsult();
            }
        });
        // Tapping the content area hides the keyboard. The focus check returns early when no view
        // holds focus, because there is no window token to pass to hideSoftInputFromWindow.
        mLl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                if (getCurrentFocus() == null) {
                    return;
                }
                //隐藏软件盘
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    private void initView() {
        mTv_back = findViewById(R.id.tv_back);
        mTv_go = findViewById(R.id.tv_go);
        mEt_user_story = findViewById(R.id.et_user_story);
        mLl_content = findViewById(R.id.ll_content);
    }

    /**
     * Builds the request for the "story chosen" step: substates 13 plus the relation id, category
     * and problem carried from earlier screens and the typed story.
     */
    private void saveConsult() {
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 1;
        adviceRequestBeen.substates = 13;
        adviceRequestBeen.relation_id = mRelation_id;
        adviceRequestBeen.problem_category = mProblemCategory;
        adviceRequestBeen.problem = mProblem;
        adviceRequestBeen.user_story = mUser_story;
        Gson gson = new Gson();
        String requestBody = gson.toJson(adviceRequestBeen);
        Log.d("Jimmy_py", "requestBody:" + requestBody);

        // The token from SpUtil travels with the JSON body, and enqueue runs the call
        // asynchronously. Retrofit on Android delivers onResponse and onFailure on the main
        // thread, which is why they can touch views and start activities directly.
        HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_py", "body:" + body);
                // A null or empty body is dropped without any feedback; Retrofit's body() is null
                // for unsuccessful HTTP responses.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        jsonObject.optJSONObject("data");
                        // Only code 200 moves forward. The story is passed along with the other
                        // values so that the mood screen can resend the whole record with
                        // substates 14.
                        if (code == 200) {
                            //隐藏键盘
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            Intent intent = new Intent(Psychological3Activity.this, Psychological4Activity.class);
                            intent.putExtra("problem_category", adviceRequestBeen.problem_category);
                            intent.putExtra("problem", adviceRequestBeen.problem);
                            intent.putExtra("Relation_id", mRelation_id);
                            intent.putExtra("user_story", adviceRequestBeen.user_story);
                            startActivity(intent);
                            finish();
                        } else if (code == 100008) {
                            startActivity(new Intent(Psychological3Activity.this, OneLoginActivity.class));
                            ActiivtyStack.getScreenManager().exitLoginActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failure only shows the net_erro toast, and the typed story stays in the
                // field for another try.
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.net_erro));
            }
        });
    }

    /**
     * Builds the exit confirmation from dialog_mind_option. Confirm dismisses the dialog and
     * finishes the activity, while close only dismisses it. Each call creates a new AlertDialog
     * and stores it in mOptionDialog, which both click listeners read when tapped.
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
        mOptionDialog = new AlertDialog.Builder(this).create();
        // A dialog that was just created is not showing yet, so this check always passes and
        // show() runs.
        if (!mOptionDialog.isShowing()) {
            mOptionDialog.show();
        }
        // The custom view is put on the dialog's window after show(), replacing the built-in
        // AlertDialog layout, and the window is centred.
        Window window = mOptionDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(view);
        //去除背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 键盘显示和隐藏的监听
     */
    private void initKeyListener() {
        //后续键盘稍微遮挡输入框的布局需要移动距离
        mMove = getResources().getDimensionPixelOffset(R.dimen.x450);
        // Registered once on the decor view. The listener stays for the life of the window and
        // runs on every layout pass, not only on keyboard changes.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            //当键盘弹出隐藏的时候会 调用此方法。
            @Override
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                //获取当前窗口的显示范围
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // The root view's full height is compared with the bottom of the visible frame.
                // The gap is the part of the screen covered from below, which is the keyboard when
                // it is open.
                final int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                final int heightDifference = screenHeight - rect.bottom;
                // The keyboard is counted as open only when the gap exceeds a third of the screen.
                // For example, with a 2400-pixel root and a visible bottom of 1400, the gap is
                // 1000, which is more than 800, so it counts as open. A 130-pixel navigation bar
                // stays below that limit.
                boolean isKeyboardShowing = heightDifference > screenHeight / 3;
                if (isKeyboardShowing) {
                    Log.d("Jimmy_feedback", "键盘弹出");
                    isKeyBordVisible = true;
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        // Only focus in the story field triggers the shift. Other focused views
                        // leave the layout in place, although isKeyBordVisible is still set.
                        if (currentFocus == mEt_user_story) {
                            mLl_content.setTranslationY(-mMove);
                        }
                    }
                } else {
                    Log.d("Jimmy_feedback", "键盘收起");
                    // The translation is reset only on the first closed pass after an open one, so
                    // ordinary layout passes do not keep calling setTranslationY(0).
                    if (isKeyBordVisible) {
                        mLl_content.setTranslationY(0);
                        isKeyBordVisible = false;
                    }
                }
            }
        });

    }

}
