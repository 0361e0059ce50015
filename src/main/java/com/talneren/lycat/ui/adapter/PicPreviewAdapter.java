/*
 * Pages through a list of image URLs in a ViewPager, loading each into a zoomable PhotoView with
 * Glide and reporting taps to an optional listener. Page views are kept in a SparseArray keyed by
 * position, so returning to a page reuses its inflated view. destroyItem detaches the view but
 * drops it from the cache only when the cache holds more than MAX_CACHE_SIZE entries.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.talneren.lycat.R;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.photoview.PhotoView;

import java.util.List;

public class PicPreviewAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> data;
    /**
     * Cache threshold: destroyItem evicts a page's view only once more than 20 views are cached.
     */
    private static final int MAX_CACHE_SIZE = 20;
    private SparseArray<View> mCacheView = new SparseArray<View>();
    private PicPreviewAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnClickListener(PicPreviewAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public PicPreviewAdapter(Context context) {
        this.mContext = context;
    }

    private int firstPosition = -1;

    @Override
    public int getCount() {
        return (data != null) ? data.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as its key object, so an identity
        // comparison is enough here.
        return view == object;
    }

    public void bindData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses the view cached for this position if there is one; otherwise it inflates a new
        // view and stores it under the position.
        View recycledView = mCacheView.get(position);
        if (recycledView == null) {
            recycledView = LayoutInflater.from(container.getContext()).inflate(R.layout.chat_picture_vedio_preview,
                    container,
                    false);
            mCacheView.put(position, recycledView);
        }
        // The view is attached on every call, including when it comes from the cache, because
        // destroyItem removed it from the container.
        container.addView(recycledView, 0);
        // getItem returns null when the position is past the end of the list.
        String url = getItem(position);
        PhotoView ivMovie = recycledView.findViewById(R.id.preview_image);

        Glide.with(mContext)
                .load(url)
                .into(ivMovie);

        ivMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        return recycledView;
    }

    public String getItem(int itemPos) {
        // Returns null for an empty list or for an index at or beyond the size; for example, with
        // 3 URLs, index 3 gives null.
        return getSize() > 0 && itemPos < getSize() ? data.get(itemPos) : null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // While 20 or fewer views are cached, the destroyed page's view stays cached for reuse.
        if (mCacheView.size() > MAX_CACHE_SIZE) {
            mCacheView.remove(position);
        }
    }

    /**
     * Drops the cached view for one position, so the next instantiateItem for that position
     * inflates a fresh one.
     */
    public void removeCacheView(int position) {
        if (mCacheView != null) {
            mCacheView.remove(position);
        }
    }

    public int getSize() {
        return (data == null) ? 0 : data.size();
    }

    public void setFirstPosition(int position) {
        firstPosition = position;
    }
}
