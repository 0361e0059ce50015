package com.talneren.lycat.ui.dialog;

import android.app.Dialog;
import android.content.Context;

// SKELETON: completed by its issue.
public class GetCardDialog extends Dialog {
    public GetCardDialog(Context context, int themeResId, int mipmap) {
        super(context, themeResId);
    }
}
