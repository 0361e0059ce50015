/*
 * Lists MbitBeen entries with a title, a summary and an image that Glide loads from h5_image, and
 * marks at most one row as selected with a background and a filled radio icon. selectPosition
 * starts at -1, so no row is marked until a tap or a call to setSelectPosition. A tap records the
 * selection, passes the row and its MbitBeen to the listener, then rebinds all rows so the old
 * mark clears.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.MbitBeen;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MbtiAdapter extends RecyclerView.Adapter<MbtiAdapter.MyHolder> {
    public Context mContext;
    private List<MbitBeen> mbitBeens=new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * -1 matches no position, so no row is selected.
     */
    private int selectPosition=-1;
    public MbtiAdapter(Context context, List<MbitBeen> mbitBeens) {
        mContext = context;
        this.mbitBeens=mbitBeens;
    }

    public void setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyHolder holder = new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mbit, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final int temp=position;
        MbitBeen mbitBeen= mbitBeens.get(temp);
        holder.tv_title.setText(mbitBeen.kf_name);
        holder.tv_second_title.setText(mbitBeen.summary);
        Glide.with(mContext).load(mbitBeen.h5_image).into(holder.iv_mbit);

        // Both branches set the visibility and the icon because holders are reused. For example,
        // selecting row 2 and then row 5 rebinds row 2 back to the radio1 state.
        if (selectPosition==temp){
            holder.iv_bg.setVisibility(View.VISIBLE);
            holder.iv_radio.setImageResource(R.mipmap.radio2);
        }else{
            holder.iv_bg.setVisibility(View.GONE);
            holder.iv_radio.setImageResource(R.mipmap.radio1);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection changes only when a listener is set, so without one a tap does
                // nothing.
                if (mOnItemClickListener != null) {
                    selectPosition=temp;
                    // The bean passed is the one read when this row was bound, captured by the
                    // listener.
                    mOnItemClickListener.onItemClick(view, temp,mbitBeen);
                    notifyDataSetChanged();
                }

            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so setData(null) shows nothing instead of throwing.
        return mbitBeens == null ? 0 : mbitBeens.size();
    }


    public class MyHolder extends RecyclerView.ViewHolder {

        private ImageView iv_bg;
        private ImageView iv_radio;
        private TextView tv_title;
        private TextView tv_second_title;
        private ImageView iv_mbit;

        public MyHolder(View itemView) {
            super(itemView);
            iv_bg= itemView.findViewById(R.id.iv_bg);
            iv_radio= itemView.findViewById(R.id.iv_radio);
            tv_title= itemView.findViewById(R.id.tv_title);
            tv_second_title= itemView.findViewById(R.id.tv_second_title);
            iv_mbit= itemView.findViewById(R.id.iv_mbit);
        }
    }


    public interface OnItemClickListener {
        public void onItemClick(View view, int position,MbitBeen mbitBeen);
    }

    /**
     * selectPosition is left unchanged, so an index kept from the old list still marks whatever
     * row now sits at that index.
     */
    public void setData( List<MbitBeen> mbitBeens) {
        this.mbitBeens=mbitBeens;
        notifyDataSetChanged();
    }

    public void setSelectPosition(int position) {
       // Any int is accepted. A value outside 0 to size-1 leaves every row unmarked.
       this.selectPosition=position;
        notifyDataSetChanged();
    }
}
