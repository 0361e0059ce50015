/*
 * Shows a strategy step whose labels depend on advice data stored in preferences. onCreate finds
 * the views and attaches listeners, then initData parses the stored JSON into relation_id and
 * paternal; paternal equal to 5 picks the second set of strings for both the underlined tech link
 * and its popup. The go button passes relation_id to Strategy3Activity and closes this screen,
 * while back opens a confirm dialog whose confirm button closes it. Listeners are attached before
 * initData, but they read the parsed fields only when clicked.
 */
package com.talneren.lycat.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talneren.lycat.R;
import com.talneren.silent.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import util.AntiShakeUtils;
import util.SpUtil;

public class Strategy2Activity extends BaseActivity {

    private TextView mTv_back;
    private TextView mTv_go;
    private TextView mTv_tech;
    /**
     * Stays 0 when the JSON lacks "paternal" or fails to parse, which selects the stage1 and
     * str_option texts.
     */
    private int mPaternal;
    private String mRelation_id;
    /**
     * Replaced each time showExitDialog runs; the button listeners read this field at click time,
     * so they act on the most recent dialog.
     */
    private AlertDialog mOptionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy2);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mTv_back = findViewById(R.id.tv_back);
        mTv_go = findViewById(R.id.tv_start);
        mTv_tech = findViewById(R.id.tv_tech);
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
                if (AntiShakeUtils.isInvalidClick(v)) {
                    //防止快速点击
                    return;
                }
                Intent intent = new Intent(Strategy2Activity.this, Strategy3Activity.class);
                // Holds "" if the key is missing, since optString returns that, or null if parsing
                // failed.
                intent.putExtra("Relation_id", mRelation_id);
                startActivity(intent);
                Strategy2Activity.this.finish();
            }
        });
        mTv_tech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopwindows();
            }
        });
    }

    private void initData() {
        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        Log.d("Dev_mind","adviceInfo:"+adviceInfo);
        try {
            // A malformed string throws JSONException, which is caught, leaving the link text and
            // both fields at their defaults.
            JSONObject jsonObject = new JSONObject(adviceInfo);
            mRelation_id = jsonObject.optString("relation_id");
            mPaternal = jsonObject.optInt("paternal");
            if (mPaternal == 5){
                mTv_tech.setText(getString(R.string.stage2));
            }else {
                mTv_tech.setText(getString(R.string.stage1));
            }
            // OR-ing keeps the existing paint flags and adds only the underline.
            mTv_tech.setPaintFlags(mTv_tech.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    private void showPopwindows() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_mao, null);
        TextView tv_content = inflate.findViewById(R.id.tv_content);
        if (mPaternal == 5){
            tv_content.setText(getString(R.string.str_option2));
        }else {
            tv_content.setText(getString(R.string.str_option));
        }
        PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Passing 0 for both specs means UNSPECIFIED, so the content reports its natural size
        // before it is shown; the position math below needs it.
        inflate.measure(0, 0);
        int popupWidth = inflate.getMeasuredWidth();
        int popupHeight = inflate.getMeasuredHeight();

        int[] location = new int[2];
        //1.获取一个控件在屏幕中的位置
        mTv_tech.getLocationOnScreen(location);
        //2.设置透明
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        //触摸popupwindow外部，popupwindow消失
        popupWindow.setOutsideTouchable(true);
        //允许触摸popupwindow
        popupWindow.setTouchable(true);
        // Puts the popup above the link, pulled down by x18 pixels to overlap it: link top 800 and
        // popup height 200 with an 18-pixel offset give y = 618.
        int y = location[1] - popupHeight+getResources().getDimensionPixelOffset(R.dimen.x18);
        // Centres the popup on the link: a link at x 100 with width 300 has midpoint 250, so a
        // popup 200 wide gets x = 150.
        int x = (location[0] + mTv_tech.getWidth() / 2) - popupWidth / 2;
        popupWindow.showAtLocation(mTv_tech, Gravity.NO_GRAVITY, x, y);
    }

    private void showExitDialog() {
        View inflate = LayoutInflater.from(Strategy2Activity.this).inflate(R.layout.dialog_mind_option, null);
        ImageView iv_close = inflate.findViewById(R.id.iv_close);
        TextView tv_know = inflate.findViewById(R.id.tv_know);

        TextView mind_option = inflate.findViewById(R.id.mind_option);
        mind_option.setText(getString(R.string.strage_exit_option1));
        tv_know.setText(getString(R.string.confirmn));
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOptionDialog.isShowing()) {
                    mOptionDialog.dismiss();
                }
                // Confirm dismisses and finishes the activity; the close icon below only
                // dismisses.
                Strategy2Activity.this.finish();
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

        mOptionDialog = new AlertDialog.Builder(Strategy2Activity.this).create();
        if (!mOptionDialog.isShowing()) {
            mOptionDialog.show();
        }
        // The custom layout goes into the window after show, replacing the dialog's default
        // content, and the transparent background lets that layout's own shape show.
        Window window = mOptionDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(inflate);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
