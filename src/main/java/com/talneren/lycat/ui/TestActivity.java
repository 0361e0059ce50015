/*
 * Builds a home-style screen from home_layout using only local data. It has a banner of two
 * images, a horizontal row of five hot entries, a vertical list of tests parsed from customer info
 * saved in preferences, and a lunar date row that opens LunarDailog. Each view is looked up just
 * before the method that fills it, because those methods set adapters or data on the view fields.
 */
package com.talneren.lycat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.adapter.CatTestAdapter;
import com.talneren.lycat.ui.adapter.HotAdapter;
import com.talneren.lycat.ui.been.BannerBeen;
import com.talneren.lycat.ui.been.HotBeen;
import com.talneren.lycat.ui.been.LbTestBeen;
import com.talneren.lycat.ui.dialog.LunarDailog;
import com.talneren.silent.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stx.xhb.androidx.XBanner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import util.HorizontalItemDecoration;
import util.SpUtil;

public class TestActivity extends BaseActivity {

    private XBanner mBanner_main_pic;
    private RecyclerView mRecycle_hot;
    private RecyclerView mRecycle_test;
    private LinearLayout mLl_lunar_date;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        mBanner_main_pic = findViewById(R.id.banner_main_pic);
        mRecycle_hot = findViewById(R.id.recycle_hot);
        // Horizontal orientation, not reversed, so the hot entries scroll sideways in the order
        // they were added.
        LinearLayoutManager layoutManager=new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        mRecycle_hot.setLayoutManager(layoutManager);
        int spaceWidth = getResources().getDimensionPixelOffset(R.dimen.x36);
        // Spacing between hot entries comes from the x36 dimension, converted to pixels by
        // getDimensionPixelOffset.
        mRecycle_hot.addItemDecoration(new HorizontalItemDecoration(spaceWidth,this));
        initBanner();
        initHot();
        mRecycle_test = findViewById(R.id.recycle_test);
        LinearLayoutManager layoutManager1=new LinearLayoutManager(this);
        mRecycle_test.setLayoutManager(layoutManager1);
        // Must follow the assignment of mRecycle_test, because it sets the adapter on that field.
        initCatTest();
        mLl_lunar_date = findViewById(R.id.ll_lunar_date);
        mLl_lunar_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LunarDailog dialog=new LunarDailog(TestActivity.this,R.style.MyUsualDialog3);
                dialog.show();
            }
        });
    }

    private void initCatTest() {
        String customerInfo = SpUtil.getCustomerInfo(LYCatApplication.Companion.getContext());
        // With no saved customer info, the test list gets no adapter and shows nothing.
        if (TextUtils.isEmpty(customerInfo)) {
            return;
        }
        Gson gson=new Gson();
        // The anonymous TypeToken subclass keeps the generic List<LbTestBeen> type, which Gson
        // needs to build typed elements instead of plain maps.
        Type type = new TypeToken<List<LbTestBeen>>(){}.getType();
        List<LbTestBeen> lbTests = gson.fromJson(customerInfo, type);
        CatTestAdapter adapter=new CatTestAdapter(this,lbTests);
        mRecycle_test.setAdapter(adapter);
    }

    private void initHot() {
        // Insertion order is display order; the first entry is the psychological advice image.
        List<HotBeen> hots=new ArrayList<>();
        hots.add(new HotBeen(R.mipmap.psychological_advice));
        hots.add(new HotBeen(R.mipmap.hot_mbti));
        hots.add(new HotBeen(R.mipmap.hot_tarot));
        hots.add(new HotBeen(R.mipmap.hot_pares));
        hots.add(new HotBeen(R.mipmap.hot_sand));
        HotAdapter hotAdapter=new HotAdapter(this,hots);
        mRecycle_hot.setAdapter(hotAdapter);
    }

    private void initBanner() {
        List<BannerBeen> banners=new ArrayList<>();
        banners.add(new BannerBeen(R.mipmap.banner1));
        banners.add(new BannerBeen(R.mipmap.banner2));
        // Each banner page inflates banner_layout. The callback below fills it from the matching
        // BannerBeen.
        mBanner_main_pic.setBannerData(R.layout.banner_layout, banners);
        mBanner_main_pic.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView iv_banner_pic = view.findViewById(R.id.iv_banner_pic);
                // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
                iv_banner_pic.setScaleType(ImageView.ScaleType.FIT_XY);
                BannerBeen bannerBeen=(BannerBeen) model;
                // getXBannerUrl returns a drawable resource id here, which is why setImageResource
                // is used instead of loading a URL.
                iv_banner_pic.setImageResource(bannerBeen.getXBannerUrl());
            }
        });

    }
}
