package com.talneren.lycat.ui.dialog;

import android.app.Dialog;
import android.content.Context;

// SKELETON: completed by its issue.
public class TipsDialog extends Dialog {
    public TipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
