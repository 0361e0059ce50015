/*
 * Holds four views looked up by id from an item layout, so a RecyclerView adapter can bind a
 * background image, a card container and two titles without repeated lookups.
 */
package com.talneren.lycat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.shape.ShadowLayout;

public class TestCatHolder extends RecyclerView.ViewHolder {
    /**
     * The fields have package access, so adapters in this package can set them directly.
     */
    ImageView pic_bg;
    ShadowLayout root_view;
    TextView tv_one_title, tv_second_title;

    public TestCatHolder(@NonNull View itemView) {
        super(itemView);
        pic_bg = itemView.findViewById(R.id.pic_bg);
        root_view = itemView.findViewById(R.id.root_view);
        tv_one_title = itemView.findViewById(R.id.tv_one_title);
        tv_second_title = itemView.findViewById(R.id.tv_second_title);
    }
}
