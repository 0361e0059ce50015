package com.talneren.lycat.ui.dialog;

import android.app.Dialog;
import android.content.Context;

// SKELETON: completed by its issue.
public class LunarDailog extends Dialog {
    public LunarDailog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
