/*
 * Picks a title and body text from the "type" extra, shows them, and closes on the back icon.
 */
package com.talneren.lycat.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.talneren.lycat.R;
import com.talneren.silent.ui.base.BaseActivity;

import util.Constants;

/**
 * Shows an agreement: "type" 1 is the service agreement, 0 the privacy policy.
 */
public class ProtectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect);
        // A missing extra reads as 0, so any value other than 1 shows the privacy policy.
        boolean service = getIntent().getIntExtra(Constants.TYPE, 0) == 1;
        ((TextView) findViewById(R.id.tv_title)).setText(service ? R.string.aggrement2 : R.string.aggrement4);
        ((TextView) findViewById(R.id.tv_content)).setText(service ? Constants.user_menu : Constants.thrid_sdk);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }
}
