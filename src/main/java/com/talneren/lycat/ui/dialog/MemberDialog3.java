package com.talneren.lycat.ui.dialog;

import android.content.Context;

/**
 * The sand-tray pack as the home tab offers it; the same sheet as MemberDialog2.
 */
public class MemberDialog3 extends MemberDialog2 {
    public MemberDialog3(Context context, int theme) {
        super(context, theme);
    }
}
