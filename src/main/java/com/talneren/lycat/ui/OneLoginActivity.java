package com.talneren.lycat.ui;

import android.content.Intent;
import android.os.Bundle;

import com.talneren.lycat.R;
import com.talneren.silent.ui.base.BaseActivity;

import util.AntiShakeUtils;
import util.SpUtil;

/**
 * The login entry: phone login opens LoginActity; a guest goes on to the main screen.
 */
public class OneLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_activity_login);
        findViewById(R.id.tv_phone_login).setOnClickListener(v -> {
            if (AntiShakeUtils.isInvalidClick(v)) {
                return;
            }
            // LoginActity's back button opens a new entry screen, so this one closes.
            startActivity(new Intent(this, LoginActity.class));
            finish();
        });
        findViewById(R.id.tv_guest).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Back and "not now" both go on as a guest. A token that expired on the way here is dropped,
     * or the main screen would send the guest straight back.
     */
    @Override
    public void onBackPressed() {
        SpUtil.putToken(this, "");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }
}
