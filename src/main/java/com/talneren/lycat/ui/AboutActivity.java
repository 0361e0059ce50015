/*
 * Shows the about screen. Back closes it, and each agreement row opens ProtectActivity with the
 * type that picks the document. Both rows are debounced so that a double tap opens only one
 * screen.
 */
package com.talneren.lycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talneren.lycat.R;
import com.talneren.silent.ui.base.BaseActivity;

import util.AntiShakeUtils;
import util.Constants;

/**
 * About the app: its name and the two agreements (ProtectActivity "type" 1 service, 0 privacy).
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.rl_protect).setOnClickListener(v -> openProtect(v, 1));
        findViewById(R.id.rl_personal).setOnClickListener(v -> openProtect(v, 0));
    }

    /**
     * Both rows share this method and differ only in type. A click that AntiShakeUtils reports as
     * invalid does nothing.
     */
    private void openProtect(View view, int type) {
        if (AntiShakeUtils.isInvalidClick(view)) {
            return;
        }
        startActivity(new Intent(this, ProtectActivity.class).putExtra(Constants.TYPE, type));
    }

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }
}
