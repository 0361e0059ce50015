/*
 * Shows a list of CardBeen cards, each with an icon chosen by coupon_id, the name, an expiry line,
 * and a use button shown only when state is 1. setCardBeens replaces the list and refreshes it.
 * Taps on the use button go to an optional OnItemClickListener with the position and card; the row
 * itself has no click handler.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.CardBeen;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.MyHolder> {

    public Context mContext;

    private List<CardBeen> mCardBeens = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    public CardAdapter(Context context) {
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
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardAdapter.MyHolder holder, int position) {
        final int temp = position;
        CardBeen cardBeen = mCardBeens.get(temp);

        // coupon_id 4 shows juan, 6 shows ai_card, and any other value shows the generic card
        // image.
        if (cardBeen.coupon_id == 4) {
            holder.iv_juan.setImageResource(R.mipmap.juan);
        } else if (cardBeen.coupon_id == 6) {
            holder.iv_juan.setImageResource(R.mipmap.ai_card);
        } else {
            holder.iv_juan.setImageResource(R.mipmap.card);
        }

        holder.tv_card_des.setText(cardBeen.name);
        // Keeps only the first ten characters of expire, after the localized expired label and a
        // space. expire must be non-null and at least ten characters long, or substring throws.
        holder.tv_card_expire.setText(mContext.getString(R.string.expired)+" "+ cardBeen.expire.substring(0, 10));

//         状态 1可以使用
        if (cardBeen.state == 1) {
            holder.tv_go_use.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the button takes no space. Since the button also
            // carries the click listener, cards not in state 1 cannot be tapped to use.
            holder.tv_go_use.setVisibility(View.GONE);
        }

        holder.tv_go_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // temp is the position at bind time; setCardBeens calls notifyDataSetChanged,
                    // so rows are rebound with current positions after each swap.
                    mOnItemClickListener.onItemClick(view, temp, cardBeen);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list from setCardBeens reads as empty.
        if (mCardBeens == null) {
            return 0;
        } else {
            return mCardBeens.size();
        }
    }

    public void setCardBeens(List<CardBeen> cardBeens) {
        mCardBeens = cardBeens;
        notifyDataSetChanged();
    }

    /**
     * 项目的点击监听回调函数
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, CardBeen data);
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView iv_juan;
        private TextView tv_card_des, tv_card_expire, tv_go_use;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            iv_juan = itemView.findViewById(R.id.iv_juan);
            tv_card_des = itemView.findViewById(R.id.tv_card_des);
            tv_card_expire = itemView.findViewById(R.id.tv_card_expire);
            tv_go_use = itemView.findViewById(R.id.tv_go_use);
        }
    }
}
