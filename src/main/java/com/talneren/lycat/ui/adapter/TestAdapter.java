/*
 * Binds TestBeen entries to item_test cards in a RecyclerView. Each card gets a picture resource,
 * a title and a second line. A tap on a card's root view goes to OnItemClickListener with the
 * card's position. The listener is looked up at tap time, so a listener set after binding still
 * receives taps.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.TestBeen;

import java.util.ArrayList;

/**
 * Cards of the older home grid: a picture with a title and a second line per entry. Clicks report
 * the position.
 */
public class TestAdapter extends RecyclerView.Adapter<TestCatHolder> {
    private Context mContext;
    private ArrayList<TestBeen> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public TestAdapter(Context context, ArrayList<TestBeen> datas) {
        mContext = context;
        mDatas = datas;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }


    @NonNull
    @Override
    public TestCatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TestCatHolder(LayoutInflater.from(mContext).inflate(R.layout.item_test, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TestCatHolder holder, int position) {
        // Copied to a final local so that the anonymous listener can capture it.
        final int tempPosition = position;
        TestBeen testBeen = mDatas.get(position);
        // pic_bg is used as a drawable resource id, not as a bitmap or URL.
        holder.pic_bg.setImageResource(testBeen.pic_bg);
        holder.tv_one_title.setText(testBeen.one_title);
        holder.tv_second_title.setText(testBeen.second_title);
        holder.root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap made before setOnClickListener has been called is ignored.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, tempPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return mDatas == null ? 0 : mDatas.size();
    }
}
