// Stand-in for the XBanner library (not served): a swipeable row of pages (a ViewPager) that inflates
// the given item layout once per item, lets the adapter fill each page and reports page clicks.
package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The XBanner library's banner by default turns its pages by itself on a timer, but this stub has
 * no timer, so its pages change only when the user swipes them.
 */
public class XBanner extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private final ViewPager mPager;
    private int mLayoutResId;
    private List<? extends BaseBannerInfo> mData = new ArrayList<>();
    private XBannerAdapter mAdapter;
    private OnItemClickListener mClickListener;

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerData(int layoutResId, List<? extends BaseBannerInfo> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<BaseBannerInfo>() : data;
        mPager.setAdapter(new Pages());
    }

    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
        // Pages already built were filled without the adapter, so they are built again.
        mPager.setAdapter(new Pages());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return mLayoutResId == 0 ? 0 : mData.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final View page = LayoutInflater.from(getContext()).inflate(mLayoutResId, container, false);
            final Object model = mData.get(position);
            if (mAdapter != null) mAdapter.loadBanner(XBanner.this, model, page, position);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) mClickListener.onItemClick(XBanner.this, model, v, position);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
