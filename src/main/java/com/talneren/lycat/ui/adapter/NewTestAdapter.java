/*
 * Shows a list of LbTestBeen cards in a RecyclerView, each with a title and a background image
 * loaded by Glide. setData swaps the backing list and redraws everything. onBindViewHolder fills a
 * card and attaches two listeners: a click listener that reports the bound position to the
 * listener set through setOnClickListener, and a touch listener that swaps the plain title for a
 * gradient title with a highlighted border while the card is pressed.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.LbTestBeen;
import com.talneren.lycat.ui.shape.ShadowLayout;
import com.talneren.lycat.ui.weight.GradientTextView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class NewTestAdapter extends RecyclerView.Adapter<NewTestAdapter.MyHolder> {
    private Context mContext;
    /**
     * Starts empty, so getItemCount is 0 before setData; setData may replace it with null, which
     * getItemCount also treats as zero rows.
     */
    private List<LbTestBeen> testDatas = new ArrayList<>();
    /**
     * Optional; while it is null, taps on a card do nothing.
     */
    private NewTestAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnClickListener(NewTestAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public NewTestAdapter(Context context) {
        this.mContext= context;
    }


    @NonNull
    @Override
    public NewTestAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(mContext).inflate(R.layout.item_new_test, parent, false);
        return new NewTestAdapter.MyHolder(holderView);
    }

    @Override
    public void onBindViewHolder(@NonNull NewTestAdapter.MyHolder holder, int position) {
        // The position is copied into a final local so the anonymous click listener can capture
        // it; the listener reports the position the card had when it was bound.
        final int finalPosition = position;
        LbTestBeen testBeen = testDatas.get(position);
        holder.tv_title.setText(testBeen.kf_name);
        holder.tv_gradient_title.setGradientText(testBeen.kf_name);
        Glide.with(mContext)
                .load(testBeen.h5_image)
                .into(holder.pic_bg);

        holder.root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, finalPosition);
                }
            }
        });

        // Press feedback: ACTION_DOWN hides the plain title, shows the gradient one and draws the
        // selection background; ACTION_UP or ACTION_CANCEL undoes all three, so a touch that is
        // cancelled by scrolling also restores the card.
        holder.root_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.tv_title.setVisibility(View.GONE);
                        holder.tv_gradient_title.setVisibility(View.VISIBLE);
                        holder.ll_stroke_bg.setBackground(mContext.getResources().getDrawable(R.drawable.lb_select_bg));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        holder.tv_title.setVisibility(View.VISIBLE);
                        holder.tv_gradient_title.setVisibility(View.GONE);
                        holder.ll_stroke_bg.setBackground(null);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view still runs its normal
                // click handling and the click listener above still fires.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return (testDatas == null) ? 0 : testDatas.size();
    }

    public void setData(List<LbTestBeen> data) {
        // Stores the caller's list reference rather than copying it, then redraws every row.
        this.testDatas = data;
        this.notifyDataSetChanged();
    }

    /**
     * Looks up the card's five child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView pic_bg;
        private TextView tv_title;
        private ShadowLayout root_view;
        private LinearLayout ll_stroke_bg;
        private GradientTextView tv_gradient_title;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            pic_bg = itemView.findViewById(R.id.pic_bg);
            tv_title = itemView.findViewById(R.id.tv_title);
            root_view = itemView.findViewById(R.id.root_view);
            ll_stroke_bg = itemView.findViewById(R.id.ll_stroke_bg);
            tv_gradient_title = itemView.findViewById(R.id.tv_gradient_title);
        }
    }
}
