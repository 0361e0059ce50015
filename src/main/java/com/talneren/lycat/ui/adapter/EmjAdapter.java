/*
 * Offers a fixed set of eight mood choices, each a label and image chosen by position, with one
 * choice highlighted as selected. Binding a row also records its label-to-image pair in the
 * application's shared emoji map, so the map fills in as rows are shown. A tap passes the position
 * and label to the optional listener, then moves the highlight to the tapped row and redraws all
 * rows. emjType holds the selection and starts at 0, so the first mood is highlighted before any
 * tap.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.LYCatApplication;

import util.ShapeUtils;

public class EmjAdapter extends RecyclerView.Adapter<EmjAdapter.MyHolder> {
    public Context mContext;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Position of the highlighted mood, from 0 to 7.
     */
    private int emjType = 0;

    public EmjAdapter(Context context) {
        mContext = context;
    }

    /**
     * 点击事件
     *
     * @param listener
     */
    public void setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_emj, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EmjAdapter.MyHolder holder, int position) {
        final int tempPosition = position;
        // Position alone decides the mood: 0 tongku, 1 sad, 2 emo, 3 confuse, 4 fanzao, 5 wunai, 6
        // kongju, 7 angry. getItemCount limits positions to 0 through 7, so the default branch is
        // never reached.
        switch (tempPosition) {
            case 0: {
                holder.tv_emj.setText(mContext.getString(R.string.tongku));
                holder.iv_emj.setImageResource(R.mipmap.tongku);
                // The map key is the localized label, so lookups must use a string from the same
                // resources. Only rows that have been bound add their entry, and rebinding just
                // overwrites it with the same value.
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.tongku), R.mipmap.tongku);
            }
            break;
            case 1: {
                holder.tv_emj.setText(mContext.getString(R.string.sad));
                holder.iv_emj.setImageResource(R.mipmap.sad);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.sad), R.mipmap.sad);
            }
            break;
            case 2: {
                holder.tv_emj.setText(mContext.getString(R.string.emo));
                holder.iv_emj.setImageResource(R.mipmap.emo);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.emo), R.mipmap.emo);
            }
            break;
            case 3: {
                holder.tv_emj.setText(mContext.getString(R.string.confuse));
                holder.iv_emj.setImageResource(R.mipmap.confuse);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.confuse), R.mipmap.confuse);
            }
            break;
            case 4: {
                holder.tv_emj.setText(mContext.getString(R.string.fanzao));
                holder.iv_emj.setImageResource(R.mipmap.fanzao);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.fanzao), R.mipmap.fanzao);
            }
            break;
            case 5: {
                holder.tv_emj.setText(mContext.getString(R.string.wunai));
                holder.iv_emj.setImageResource(R.mipmap.wunai);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.wunai), R.mipmap.wunai);
            }
            break;
            case 6: {
                holder.tv_emj.setText(mContext.getString(R.string.kongju));
                holder.iv_emj.setImageResource(R.mipmap.kongju);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.kongju), R.mipmap.kongju);
            }
            break;
            case 7: {
                holder.tv_emj.setText(mContext.getString(R.string.angry));
                holder.iv_emj.setImageResource(R.mipmap.angry);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.angry), R.mipmap.angry);
            }
            break;
            default:
                break;
        }
//        状态选择
        if (emjType == tempPosition) {
            holder.ll_bg.setBackground(ShapeUtils.createStroke(mContext));
        } else {
            holder.ll_bg.setBackground(mContext.getResources().getDrawable(R.drawable.pink_stroke_bg));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Sends the label currently shown in the row, which is the localized string
                    // for this position.
                    mOnItemClickListener.onItemClick(view, tempPosition, holder.tv_emj.getText().toString());
                }
                // Updated after the listener returns. notifyDataSetChanged then rebinds every row,
                // which clears the old highlight and draws the new one.
                emjType = tempPosition;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at eight to match the switch cases above; adding a mood needs a new case and a
        // larger count together.
        return 8;
    }

    /**
     * 项目的点击监听回调函数
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String emuName);
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView iv_emj;
        private TextView tv_emj;
        private LinearLayout ll_bg;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            iv_emj = itemView.findViewById(R.id.iv_emj);
            tv_emj = itemView.findViewById(R.id.tv_emj);
            ll_bg = itemView.findViewById(R.id.ll_bg);
        }
    }
}
