/*
 * Shows a coupon image passed in at construction and closes when tv_know is tapped. The resource
 * id is held until onCreate inflates the layout.
 */
package com.talneren.lycat.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.talneren.lycat.R;

/**
 * Tells that a coupon was received, showing the coupon's picture.
 */
public class GetCardDialog extends Dialog {
    private final int mipmap;

    public GetCardDialog(Context context, int themeResId, int mipmap) {
        super(context, themeResId);
        this.mipmap = mipmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_card);
        ImageView iv_card = findViewById(R.id.iv_card);
        // Set after setContentView, because iv_card only exists once the layout is inflated.
        iv_card.setImageResource(mipmap);
        findViewById(R.id.tv_know).setOnClickListener(v -> dismiss());
    }
}
