package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.ui.been.ConfigBeen;

import java.util.ArrayList;

// SKELETON: completed by its issue.
public class ConfigAdapter extends RecyclerView.Adapter<ConfigHolder> {
    public ConfigAdapter(Context context, ArrayList<ConfigBeen> datas) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnClickListener(OnItemClickListener listener) {
    }

    public void setSelectPosition(int position) {
    }

    @NonNull
    @Override
    public ConfigHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ConfigHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
