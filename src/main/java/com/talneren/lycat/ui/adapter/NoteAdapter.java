/*
 * Displays a list of plain strings in a RecyclerView, one per row inflated from item_note; setData
 * swaps the list and refreshes every row.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.MyHolder> {

    public Context mContext;
    /**
     * Empty until setData; a null list passed to setData yields zero rows because getItemCount
     * checks for null.
     */
    private List<String> notes = new ArrayList<>();

    public NoteAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(mContext).inflate(R.layout.item_note, parent, false);
        return new MyHolder(holderView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        // The row text comes straight from the list at this index, with no formatting.
        String note = notes.get(position);
        holder.tv_note.setText(note);
    }

    @Override
    public int getItemCount() {
        return (notes == null) ? 0 : notes.size();
    }

    public void setData(List<String> data) {
        this.notes = data;
        this.notifyDataSetChanged();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView tv_note;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            tv_note = itemView.findViewById(R.id.tv_note);
        }
    }
}
