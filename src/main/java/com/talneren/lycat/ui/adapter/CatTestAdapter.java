/*
 * Shows LbTestBeen entries as cards with the kf_name text and an image from h5_image, loaded by
 * Glide with a center crop and rounded corners. The list comes only through the constructor and is
 * used as given. Row taps go to an optional OnItemClickListener with the position. Debug logs
 * under the Dev_click tag trace listener setup and clicks.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.LbTestBeen;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class CatTestAdapter extends RecyclerView.Adapter<CatTestAdapter.MyHolder> {

    public Context mContext;
    private List<LbTestBeen> mLbTestBeens = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public CatTestAdapter(Context context, List<LbTestBeen> lbTestBeens) {
        // Stored without copying; edits to the caller's list show only after the owner calls a
        // notify method on this adapter.
        mLbTestBeens = lbTestBeens;
        mContext = context;
    }

    /**
     * 点击事件
     *
     * @param listener
     */
    public void setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        Log.d("Dev_click", "mOnItemClickListener:" + mOnItemClickListener);
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_cat_test, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CatTestAdapter.MyHolder holder, int position) {
        final int temPosition = position;
        LbTestBeen lbTestBeen = mLbTestBeens.get(temPosition);
        holder.tv_type.setText(lbTestBeen.kf_name);
        // The corner radius comes from the x12 dimension, converted to whole pixels for the
        // current screen density.
        int corner = mContext.getResources().getDimensionPixelOffset(R.dimen.x12);
        RoundedCorners roundedCorners = new RoundedCorners(corner);
        // Transforms run in order: the image is first cropped to the view's bounds, then the
        // corners are rounded on the cropped result. Swapping them would round corners that the
        // crop then cuts off.
        RequestOptions requestOptions = new RequestOptions()
                .transforms(new CenterCrop(), roundedCorners);
        // asBitmap with dontAnimate sets the image at once, with no crossfade, when the load
        // finishes.
        Glide.with(mContext).asBitmap()
                .load(lbTestBeen.h5_image)
                .apply(requestOptions)
                .dontAnimate()
                .into(holder.iv_cat_test_pic);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Dev_click", "11111");
                Log.d("Dev_click", "mOnItemClickListener2:" + mOnItemClickListener);
                if (mOnItemClickListener != null) {
                    Log.d("Dev_click", "aaaaaa");
                    // Passes only the position, so the listener has to look the item up in its own
                    // reference to the list.
                    mOnItemClickListener.onItemClick(view, temPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor reads as empty.
        if (mLbTestBeens == null) {
            return 0;
        } else {
            return mLbTestBeens.size();
        }
    }

    /**
     * 项目的点击监听回调函数
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView tv_type;
        private ImageView iv_cat_test_pic;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            iv_cat_test_pic = itemView.findViewById(R.id.iv_cat_test_pic);
            tv_type = itemView.findViewById(R.id.tv_type);
        }
    }
}
