/*
 * Shows a fixed set of six number labels in a RecyclerView, 0 to 100 in steps of 20, with no data
 * source and no click handling.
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

public class NumAdapter extends RecyclerView.Adapter<NumAdapter.MyHolder> {

    public Context mContext;

    public NumAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(mContext).inflate(R.layout.item_num, parent, false);
        return new NumAdapter.MyHolder(holderView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        // Each position shows position times 20 as text; for example, position 3 shows "60".
        // Positions above 5 match no case, but getItemCount keeps every position in the range 0 to
        // 5.
        switch (position) {
            case 0:
                holder.tv_num.setText("0");
                break;
            case 1:
                holder.tv_num.setText("20");
                break;
            case 2:
                holder.tv_num.setText("40");
                break;
            case 3:
                holder.tv_num.setText("60");
                break;
            case 4:
                holder.tv_num.setText("80");
                break;
            case 5:
                holder.tv_num.setText("100");
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at six, so every bound position hits one of the cases in the switch above.
        return 6;
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        private TextView tv_num;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            tv_num = itemView.findViewById(R.id.tv_num);
        }
    }
}
