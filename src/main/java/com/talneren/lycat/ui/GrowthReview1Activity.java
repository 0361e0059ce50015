/*
 * Saves the user's free-text summary in one saveConsult request, tied to the relation_id read from
 * the stored consultation record. A 200 reply hides the keyboard and opens FinishAnimaActivity for
 * step 5; a 100008 code opens OneLoginActivity and runs ActiivtyStack's exitLoginActivity. Back
 * does not leave directly. It opens a confirm dialog, and only that dialog's confirm button
 * finishes the screen.
 */
package com.talneren.lycat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * Stage 5, the user's own summary (self_summarize). Saving it with substates 63 ends the stage,
 * and the step animation (step 5) leads on to the summary.
 */
public class GrowthReview1Activity extends BaseActivity {
    private EditText mEt_self_summarize;
    private String mRelation_id;
    /**
     * Kept in a field so the dialog's own buttons can dismiss it. Each back tap builds and shows a
     * new dialog.
     */
    private Dialog mOptionDialog;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_review1);
        mEt_self_summarize = findViewById(R.id.et_self_summarize);
        findViewById(R.id.tv_back).setOnClickListener(v -> showExitDialog());
        // Tapping the content container hides the keyboard.
        findViewById(R.id.ll_content).setOnClickListener(v -> hideSoftKeyboard());
        findViewById(R.id.tv_go).setOnClickListener(v -> {
            if (AntiShakeUtils.isInvalidClick(v)) return;
            String self_summarize = mEt_self_summarize.getText().toString();
            // Nothing is sent while the summary is empty.
            if (TextUtils.isEmpty(self_summarize)) return;
            saveConsult(self_summarize);
        });
        // relation_id links this save to the record stored by AdviceMainActivity. If that record
        // does not parse as JSON, the exception is only logged and mRelation_id stays null.
        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        try {
            mRelation_id = new JSONObject(adviceInfo).optString("relation_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    private void hideSoftKeyboard() {
        if (getCurrentFocus() == null) {
            return;
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds the summary request with paternal 6 and substates 63, the stored relation_id and the
     * typed text. message_id comes from RomdomUtils.getUser.
     */
    private void saveConsult(String self_summarize) {
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceRequestBeen.paternal = 6;
        adviceRequestBeen.substates = 63;
        adviceRequestBeen.relation_id = mRelation_id;
        adviceRequestBeen.self_summarize = self_summarize;
        String requestBody = new Gson().toJson(adviceRequestBeen);
        Log.d("Jimmy_mind", "requestBody:" + requestBody);
        HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_mind", "body:" + body);
                // An empty body, a non-JSON body or any code other than 200 and 100008 leaves the
                // user on this screen with the text kept.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        int code = new JSONObject(body).optInt("code");
                        if (code == 200) {
                            // The keyboard is hidden before this screen finishes and the animation
                            // screen opens.
                            hideSoftKeyboard();
                            Intent intent = new Intent(GrowthReview1Activity.this, FinishAnimaActivity.class);
                            intent.putExtra("step", 5);
                            startActivity(intent);
                            finish();
                        } else if (code == 100008) {
                            startActivity(new Intent(GrowthReview1Activity.this, OneLoginActivity.class));
                            ActiivtyStack.getScreenManager().exitLoginActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failures show nothing, so the user can tap go again.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Inflates dialog_mind_option with the exit text and a confirm label. Confirm closes both the
     * dialog and this screen, while the close icon only dismisses the dialog.
     */
    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mind_option, null);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        TextView tvKnow = view.findViewById(R.id.tv_know);
        TextView tvOption = view.findViewById(R.id.mind_option);
        tvOption.setText(getString(R.string.py_exit_option));
        tvKnow.setText(getString(R.string.confirmn));
        tvKnow.setOnClickListener(v -> {
            mOptionDialog.dismiss();
            finish();
        });
        ivClose.setOnClickListener(v -> mOptionDialog.dismiss());
        mOptionDialog = new AlertDialog.Builder(this).create();
        mOptionDialog.show();
        // Set after show(), which installs the AlertDialog's own layout.
        Window window = mOptionDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(view);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
