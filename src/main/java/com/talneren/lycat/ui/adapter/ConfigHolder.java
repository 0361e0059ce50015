/*
 * Row holder that finds its tv_name TextView once at creation, so binding code can set the name
 * without repeated view lookups.
 */
package com.talneren.lycat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;

public class ConfigHolder extends RecyclerView.ViewHolder {
    /**
     * Package-private so adapters in this package can set its text directly.
     */
    TextView tv_name;
    public ConfigHolder(@NonNull View itemView) {
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
    }
}
