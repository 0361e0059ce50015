/*
 * Shows a full-screen almanac dialog. onCreate first fills today's date and an optional greeting
 * from local data. getCalendar then asks the server for the lunar date and the suitable and taboo
 * lists and writes them into three views kept as fields. The request is asynchronous, so those
 * views keep their layout text until a valid answer arrives, and they keep it if the request
 * fails. Tapping ll_dialog_out dismisses the dialog.
 */
package com.talneren.lycat.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.UserBeen;

import net.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.Dateutils;
import util.SpUtil;
import util.SuitableUtils;
import util.UsersManager;

/**
 * The daily almanac as a dialog, with the views of the home tab's overlay: today's date, the
 * greeting, and the lunar date with 宜/忌 from api/chinaCalendar. A tap on it closes it.
 */
public class LunarDailog extends Dialog {
    /**
     * Kept as fields because the network callback fills them after onCreate has returned.
     */
    private TextView mTv_dialog_nong_date;
    private TextView mTv_dialog_yi;
    private TextView mTv_dialog_ji;

    public LunarDailog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_lunar);
        // Makes the window fill the screen instead of using the theme's default size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTv_dialog_nong_date = findViewById(R.id.tv_dialog_nong_date);
        mTv_dialog_yi = findViewById(R.id.tv_dialog_yi);
        mTv_dialog_ji = findViewById(R.id.tv_dialog_ji);
        findViewById(R.id.iv_dialog_down).setRotation(180);
        TextView tv_dialog_date = findViewById(R.id.tv_dialog_date);
        tv_dialog_date.setText(getContext().getString(R.string.today_is) + Dateutils.getYMDate());

        // As on the home tab: the greeting only for a signed-in user with a name.
        UserBeen userInfo = UsersManager.getInstance().getUserInfo(getContext());
        if (!TextUtils.isEmpty(SpUtil.getToken(getContext())) && userInfo != null && !TextUtils.isEmpty(userInfo.name)) {
            TextView tv_dialog_user_name = findViewById(R.id.tv_dialog_user_name);
            // When the condition fails, the greeting view keeps whatever text the layout gives it.
            tv_dialog_user_name.setText("Hello, " + userInfo.name);
        }

        findViewById(R.id.ll_dialog_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Started last, once the three target views have been found.
        getCalendar();
    }

    private void getCalendar() {
        String token = SpUtil.getToken(getContext());
        HttpManager.init(getContext()).getApiRequest().chinaCalendar(token).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                // An empty or missing body leaves the views unchanged.
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Only code 200 together with a data object updates the views; any other code
                    // is ignored without a message. A missing key gives an empty string through
                    // optString.
                    if (jsonObject.optInt("code") == 200 && data != null) {
                        mTv_dialog_nong_date.setText(data.optString("china_date"));
                        // The suitable and taboo strings go through the same formatter.
                        mTv_dialog_yi.setText(SuitableUtils.getSuitableTaboo(data.optString("suitable")));
                        mTv_dialog_ji.setText(SuitableUtils.getSuitableTaboo(data.optString("taboo")));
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
}
