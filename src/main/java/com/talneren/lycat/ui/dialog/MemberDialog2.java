package com.talneren.lycat.ui.dialog;

import android.app.Activity;
import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

// SKELETON: completed by its issue.
public class MemberDialog2 extends BottomSheetDialog {
    public MemberDialog2(Context context, int theme) {
        super(context, theme);
    }

    public void show(Activity activity) {
    }
}
