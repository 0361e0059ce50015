package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.ui.been.TestBeen;

import java.util.ArrayList;

// SKELETON: completed by its issue.
public class TestAdapter extends RecyclerView.Adapter<TestCatHolder> {
    public TestAdapter(Context context, ArrayList<TestBeen> datas) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnClickListener(OnItemClickListener listener) {
    }


    @NonNull
    @Override
    public TestCatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull TestCatHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
