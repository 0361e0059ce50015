/*
 * Shows each HotBeen in the list as an image taken from its res id and reports a tapped row's
 * position to one optional listener. The list given to the constructor is the only data source,
 * and no setter replaces it.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.HotBeen;

import java.util.ArrayList;
import java.util.List;

public class HotAdapter extends RecyclerView.Adapter<HotAdapter.MyHolder> {
    public Context mContext;
    private List<HotBeen> mHotBeens=new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    public HotAdapter(Context context, List<HotBeen> hotBeens) {
        // The reference is kept as given, so changes the caller makes to the list show only after
        // the caller notifies the adapter. A null list would make getItemCount throw.
        mHotBeens=hotBeens;
        mContext = context;
    }

    public void setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyHolder holder = new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_hot, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final int tempPosition=position;
        HotBeen hotBeen=mHotBeens.get(tempPosition);

        // res is used directly as a drawable resource id for the ImageView.
        holder.iv_hot.setImageResource(hotBeen.res);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The position was captured at bind time, so it indexes mHotBeens as the list
                    // stood when this row was bound.
                    mOnItemClickListener.onItemClick(view, tempPosition);
                }

            }
        });
    }


    @Override
    public int getItemCount() {

        return mHotBeens.size();
    }


    public class MyHolder extends RecyclerView.ViewHolder {

        private ImageView iv_hot;

        public MyHolder(View itemView) {
            super(itemView);
            iv_hot= itemView.findViewById(R.id.iv_hot);

        }
    }


    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

    }
}
