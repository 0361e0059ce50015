/*
 * Shows a fixed grid of four picture options from one of three themed sets, chosen by the
 * constructor's type, and tracks a single selected option. onBindViewHolder sets each option's
 * image, label string and label color from its position and the type, then draws a stroke border
 * on the option whose position equals mSecondType. A tap passes the position and the label's
 * current text to the optional listener, then makes that option the selected one and redraws all
 * four.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;

import util.ShapeUtils;

public class Step2Adapter extends RecyclerView.Adapter<Step2Adapter.MyHolder> {
    public Context mContext;
    private Step2Adapter.OnItemClickListener mOnItemClickListener;
    /**
     * Position of the selected option; it starts at 0, so the first option is outlined before any
     * tap.
     */
    private int mSecondType = 0;
    /**
     * Picks the option set: 0 and 1 each choose their own set, and any other value falls through
     * to the third.
     */
    private int type = 0;

    public Step2Adapter(Context context, int type) {
        this.mContext= context;
        this.type = type;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String text);
    }

    public void setOnClickListener(Step2Adapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public Step2Adapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(mContext).inflate(R.layout.item_step2, parent, false);
        return new Step2Adapter.MyHolder(holderView);
    }

    @Override
    public void onBindViewHolder(@NonNull Step2Adapter.MyHolder holder, int position) {
        // Copied into a final local so the click listener can capture it.
        final int tempPosition = position;
        // Type 0: each of the four cases pairs an image resource with a string resource and a hex
        // text color parsed by Color.parseColor.
        if (type == 0) {
            switch (tempPosition) {
                case 0:
                    holder.iv_bg.setImageResource(R.mipmap.emotion_love);
                    holder.tv_lable.setText(mContext.getResources().getString(R.string.love));
                    holder.tv_lable.setTextColor(Color.parseColor("#DF328E"));
                    break;

                case 1:
                    holder.iv_bg.setImageResource(R.mipmap.emotion2);
                    holder.tv_lable.setText(mContext.getResources().getString(R.string.love2));
                    holder.tv_lable.setTextColor(Color.parseColor("#257837"));
                    break;

                case 2:
                    holder.iv_bg.setImageResource(R.mipmap.emotion3);
                    holder.tv_lable.setText(mContext.getResources().getString(R.string.love3));
                    holder.tv_lable.setTextColor(Color.parseColor("#E67C00"));
                    break;

                case 3:
                    holder.iv_bg.setImageResource(R.mipmap.emotion4);
                    holder.tv_lable.setText(mContext.getResources().getString(R.string.love4));
                    holder.tv_lable.setTextColor(Color.parseColor("#762AD8"));
                    break;
            }
        } else if (type == 1) {
            switch (tempPosition) {
                case 0:
                    holder.iv_bg.setImageResource(R.mipmap.family1);
                    holder.tv_lable.setText(mContext.getResources().getString(R.string.family));
                    holder.tv_lable.setTextColor(Color.parseColor("#E67C00"));
                    break;

                case 1:
                    holder.iv_bg.setImageResource(R.mipmap.family2);
                    holder.tv_lable.setText(mContext.getResources().getString(R.string.family2));
                    holder.tv_lable.setTextColor(Color.parseColor("#DF328E"));
                    break;

                case 2:
                    holder.iv_bg.setImageResource(R.mipmap.family3);
                    holder.tv_lable.setText(mContext.getResources().getString(R.string.family3));
                    holder.tv_lable.setTextColor(Color.parseColor("#257837"));
                    break;

                case 3:
                    holder.iv_bg.setImageResource(R.mipmap.family4);
                    holder.tv_lable.setText(mContext.getResources().getString(R.string.family4));
                    holder.tv_lable.setTextColor(Color.parseColor("#762AD8"));
                    break;
            }
        } else {
            switch (tempPosition) {
                case 0:
                    holder.iv_bg.setImageResource(R.mipmap.study1);
                    holder.tv_lable.setText(mContext.getResources().getString(R.string.study1));
                    holder.tv_lable.setTextColor(Color.parseColor("#408DFF"));
                    break;

                case 1:
                    holder.iv_bg.setImageResource(R.mipmap.study2);
                    holder.tv_lable.setText(mContext.getResources().getString(R.string.study2));
                    holder.tv_lable.setTextColor(Color.parseColor("#E67C00"));
                    break;

                case 2:
                    holder.iv_bg.setImageResource(R.mipmap.study3);
                    holder.tv_lable.setText(mContext.getResources().getString(R.string.study3));
                    holder.tv_lable.setTextColor(Color.parseColor("#257837"));
                    break;

                case 3:
                    holder.iv_bg.setImageResource(R.mipmap.study4);
                    holder.tv_lable.setText(mContext.getResources().getString(R.string.study4));
                    holder.tv_lable.setTextColor(Color.parseColor("#762AD8"));
                    break;
            }
        }

        // Only the selected position gets a stroke background; every other row has its background
        // cleared, because reused holders may still carry an earlier stroke.
        if (mSecondType == tempPosition) {
            holder.view_selected.setBackground(ShapeUtils.createStroke(mContext));
        } else {
            holder.view_selected.setBackground(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The label is read from the view at tap time, so the listener receives the
                    // resource string shown for that option.
                    mOnItemClickListener.onItemClick(v, tempPosition, holder.tv_lable.getText().toString());
                }
                // The listener runs before the selection changes; notifyDataSetChanged then
                // rebinds all four rows, which removes the old outline and draws the new one.
                mSecondType = tempPosition;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at four, matching the four cases in each switch; for example, with type 2,
        // position 1 shows the second entry of the third set.
        return 4;
    }

    /**
     * Looks up the option's views once per inflated row.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView iv_bg;
        private TextView tv_lable;
        private RelativeLayout rl_bg;
        private View view_selected;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            tv_lable = itemView.findViewById(R.id.tv_lable);
            rl_bg = itemView.findViewById(R.id.rl_bg);
            view_selected = itemView.findViewById(R.id.view_selected);
        }
    }
}
