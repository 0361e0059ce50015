/*
 * Lists feedback pictures from a list of FeebBackPicBeen. Each row shows either a rounded,
 * center-cropped image once loadSuccess is set, or a progress view holding that bean's progress
 * value. setData adopts the caller's list and rebinds, so later changes to loadSuccess or progress
 * only appear after another notify call. Taps go to three listeners: the image goes to the preview
 * listener, the delete icon to the item listener, and the loading view to the cancel listener.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.been.FeebBackPicBeen;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class FeedBackPicAdapter extends RecyclerView.Adapter<FeedBackPicAdapter.MyHolder> {
    private Context mContext;
    private List<FeebBackPicBeen> datas=new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * The two setters below share the name setOnClickListener and differ only by parameter type,
     * so passing null needs a cast to choose one.
     */
    private OnCancleClickListener mOnCancleClickListener;
    private OnPreClickListener mOnPreClickListener;

    public FeedBackPicAdapter(Context context) {
        mContext=context;
    }

    public void setOnPreListener(OnPreClickListener listener){
        mOnPreClickListener=listener;
    }
    public void setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    public void setOnClickListener(OnCancleClickListener listener) {
        mOnCancleClickListener = listener;
    }
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyHolder holder = new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_feeedback_pic, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final int tempPosition=position;
        // Marks the holder as not recyclable, so RecyclerView does not hand it to another position
        // while this flag stays false.
        holder.setIsRecyclable(false);
        FeebBackPicBeen feebBackPicBeen = datas.get(position);
        if (feebBackPicBeen.loadSuccess) {
            holder.rl_show_pic.setVisibility(View.VISIBLE);
            holder.rl_show_loading.setVisibility(View.GONE);

            Resources resources=LYCatApplication.Companion.getContext().getResources();
            // The corner radius is dimension x16 converted to pixels, read through the application
            // context rather than mContext.
            int spx = resources.getDimensionPixelOffset(R.dimen.x16);
            RoundedCorners roundedCorners = new RoundedCorners(spx);
            // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image
            // that fills the view.
            RequestOptions options =  new RequestOptions().transforms(new CenterCrop(),roundedCorners);
            Log.d("Jimmy_feedback","feebBackPicBeen.url:"+feebBackPicBeen.url);

            // The image is loaded from local_url, and the url field is only written to the log
            // above.
            Glide.with(mContext).load(feebBackPicBeen.local_url).apply(options).into(holder.iv_pic);
            holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnPreClickListener != null) {
                        mOnPreClickListener.onPreClick(view, tempPosition);
                    }
                }
            });
        } else {
            holder.rl_show_pic.setVisibility(View.GONE);
            holder.rl_show_loading.setVisibility(View.VISIBLE);
            // ProgressBar clamps the value to its own range, so an out-of-range progress shows as
            // empty or full.
            holder.progress.setProgress(feebBackPicBeen.progress);
        }
        // The delete handler is attached in both states, so a picture can be removed while it is
        // still loading.
        holder.iv_pic_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Unlike the other two handlers, this one reads the holder's position at tap
                    // time, so it still matches if rows shift after binding. It yields NO_POSITION
                    // (-1) if the holder is no longer bound.
                    mOnItemClickListener.onItemClick(view, holder.getAbsoluteAdapterPosition());
                }
            }
        });

        holder.rl_show_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnCancleClickListener != null) {
                    mOnCancleClickListener.onCancleClick(view, tempPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Treats a null list from setData(null) as empty, so no call to size() is made on it.
        if (datas==null){
            return  0;
        }
        return datas.size();
    }


    public class MyHolder extends RecyclerView.ViewHolder {

        private ImageView iv_pic;
        private ImageView iv_pic_delete;
        private ProgressBar progress;

        private RelativeLayout rl_show_pic;
        private RelativeLayout rl_show_loading;

        public MyHolder(View itemView) {
            super(itemView);
            iv_pic= itemView.findViewById(R.id.iv_pic);
            iv_pic_delete= itemView.findViewById(R.id.iv_pic_delete);
            progress= itemView.findViewById(R.id.progress);

            rl_show_pic= itemView.findViewById(R.id.rl_show_pic);
            rl_show_loading= itemView.findViewById(R.id.rl_show_loading);

        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

    }
    public void setData(List<FeebBackPicBeen> datas) {
        // Stores the caller's list reference itself, so the caller and the adapter share the same
        // list.
        this.datas = datas;
        notifyDataSetChanged();
    }
    public interface OnCancleClickListener {
        public void onCancleClick(View view, int position);

    }
    public interface OnPreClickListener {
        public void onPreClick(View view, int position);

    }
}
