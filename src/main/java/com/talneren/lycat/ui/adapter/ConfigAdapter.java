/*
 * Lists the sand tray's options in a RecyclerView, one item_config row per ConfigBeen showing its
 * name, and reports each tap to OnItemClickListener with the tapped position. The adapter never
 * changes the selection on its own: the caller sets it with setSelectPosition and then has to
 * notify the adapter so that onBindViewHolder redraws each row's background and selected state.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.ConfigBeen;

import java.util.ArrayList;

/**
 * The sand tray's options (ConfigBeen names); the selected one gets a stroke background.
 */
public class ConfigAdapter extends RecyclerView.Adapter<ConfigHolder> {
    private Context mContext;
    /**
     * Stored as passed in, not copied, so the caller's later changes to the list appear after a
     * notify call.
     */
    private ArrayList<ConfigBeen> mDatas;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The selected option; -1 while none is.
     */
    private int selectPosition = -1;

    public ConfigAdapter(Context context, ArrayList<ConfigBeen> datas) {
        mContext = context;
        mDatas = datas;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Only stores the index and calls no notify method, so rows already bound keep their old look
     * until the caller refreshes them. A value outside the list, such as -1, leaves every row
     * unselected.
     */
    public void setSelectPosition(int position) {
        selectPosition = position;
    }

    @NonNull
    @Override
    public ConfigHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ConfigHolder(LayoutInflater.from(mContext).inflate(R.layout.item_config, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ConfigHolder holder, int position) {
        // Copied to a final local so that the anonymous listener below can capture the position
        // bound here.
        final int tempPosition = position;
        holder.tv_name.setText(mDatas.get(position).name);
        holder.tv_name.setSelected(position == selectPosition);
        // The row at selectPosition gets lb_select_bg and every other row gets pink_stroke_bg.
        // Because rows are recycled, both cases must be set on every bind.
        holder.tv_name.setBackgroundResource(position == selectPosition ? R.drawable.lb_select_bg : R.drawable.pink_stroke_bg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, tempPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a crash.
        return mDatas == null ? 0 : mDatas.size();
    }
}
