/*
 * Shows the dialog_tips layout in a dialog that closes when tv_know is tapped.
 */
package com.talneren.lycat.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.talneren.lycat.R;

/**
 * The rules of the invitation activity.
 */
public class TipsDialog extends Dialog {
    public TipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that findViewById below can find tv_know.
        setContentView(R.layout.dialog_tips);
        findViewById(R.id.tv_know).setOnClickListener(v -> dismiss());
    }
}
