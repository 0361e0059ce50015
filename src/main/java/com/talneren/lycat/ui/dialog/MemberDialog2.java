package com.talneren.lycat.ui.dialog;

import android.content.Context;

/**
 * The sand-tray pack: the purchase sheet of MemberDialog showing the sand-tray pack.
 */
public class MemberDialog2 extends MemberDialog {
    public MemberDialog2(Context context, int theme) {
        super(context, theme, 3);
    }
}
