/*
 * Shows a fixed set of eight emj items, each pairing a string resource with a mipmap image, and
 * highlights the item whose index equals emjType. Binding a row also records its label-to-image
 * pair in the application-wide emj map, so the map holds only the entries whose rows have been
 * bound at least once. A tap reports the position and label to the optional listener, then moves
 * the highlight and rebinds every row through notifyDataSetChanged.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.LYCatApplication;

import util.ShapeUtils;

public class EmjAdapter2 extends RecyclerView.Adapter<EmjAdapter2.MyHolder> {
    public Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Index of the highlighted item. Starting at 0 means the first item is highlighted before any
     * tap, and only a tap changes it, since there is no setter.
     */
    private int emjType=0;
    public EmjAdapter2(Context context) {
        mContext = context;
    }

    public void setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyHolder holder = new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_emj, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // Copied into a final local so the click listener created below can capture the position
        // this row was bound at.
        final int tempPosition=position;
        // Each position has its own label and image. Positions outside 0 to 7 never arrive because
        // getItemCount returns 8; if one did, the reused views would keep their previous content.
        switch (position) {
            case 0:
                holder.tv_emj.setText(mContext.getString(R.string.dw));
                holder.iv_emj.setImageResource(R.mipmap.dw);
                // Keyed by the label text, so each rebind of a row puts the same pair again and
                // simply overwrites it with the same value.
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.dw), R.mipmap.dw);
                break;
            case 1:
                holder.tv_emj.setText(mContext.getString(R.string.sh));
                holder.iv_emj.setImageResource(R.mipmap.sh);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.sh), R.mipmap.sh);

                break;
            case 2:
                holder.tv_emj.setText(mContext.getString(R.string.mz));
                holder.iv_emj.setImageResource(R.mipmap.mz);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.mz), R.mipmap.mz);

                break;
            case 3:
                holder.tv_emj.setText(mContext.getString(R.string.yy));
                holder.iv_emj.setImageResource(R.mipmap.yy);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.yy), R.mipmap.yy);

                break;
            case 4:
                holder.tv_emj.setText(mContext.getString(R.string.gj));
                // Here label gj is paired with image gz, while in every other case the label and
                // image share a name.
                holder.iv_emj.setImageResource(R.mipmap.gz);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.gj), R.mipmap.gz);

                break;
            case 5:
                holder.tv_emj.setText(mContext.getString(R.string.st));
                holder.iv_emj.setImageResource(R.mipmap.st);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.st), R.mipmap.st);

                break;
            case 6:
                holder.tv_emj.setText(mContext.getString(R.string.jd));
                holder.iv_emj.setImageResource(R.mipmap.jd);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.jd), R.mipmap.jd);

                break;
            case 7:
                holder.tv_emj.setText(mContext.getString(R.string.pj));
                holder.iv_emj.setImageResource(R.mipmap.pj);
                LYCatApplication.Companion.getEmjMap().put(mContext.getString(R.string.pj), R.mipmap.pj);

                break;
        }

        // Both branches set a background because holders are reused, so a row that was once
        // highlighted loses that stroke when it is bound at another position.
        if (emjType==position){
            holder.ll_bg.setBackground(ShapeUtils.createStroke(mContext));
        }else {
            holder.ll_bg.setBackground(mContext.getResources().getDrawable(R.drawable.pink_stroke_bg));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The label is read back from the TextView, so the listener receives the text
                    // that the switch above set for this position.
                    mOnItemClickListener.onItemClick(view, tempPosition,holder.tv_emj.getText().toString());
                }
                emjType=tempPosition;
                // Rebinding every row is what clears the old highlight and draws the new one. For
                // example, tapping item 3 while item 0 is highlighted redraws both.
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {

        // Fixed at 8 to match the cases in onBindViewHolder, so adding an item means changing both
        // places.
        return 8;
    }


    public class MyHolder extends RecyclerView.ViewHolder {

        private ImageView iv_emj;
        private TextView tv_emj;
        private LinearLayout ll_bg;

        public MyHolder(View itemView) {
            super(itemView);
            iv_emj= itemView.findViewById(R.id.iv_emj);
            tv_emj= itemView.findViewById(R.id.tv_emj);
            ll_bg= itemView.findViewById(R.id.ll_bg);

        }
    }


    public interface OnItemClickListener {
        public void onItemClick(View view, int position, String emjStr);

    }
}
