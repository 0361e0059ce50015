package com.talneren.lycat.ui.dialog;

import android.app.Activity;
import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

// SKELETON: completed by its issue.
public class MemberDialog extends BottomSheetDialog {
    public MemberDialog(Context context, int theme, int type) {
        super(context, theme);
    }

    public void show(Activity activity) {
    }

    public void scrollUp() {
    }

    public void scrollDown() {
    }
}
