/*
 * Shows a start screen with two buttons. One has MainActivity start its LB socket connection and
 * then open the Mbit page. The other reads the stored info list and opens the quote URI of its
 * first entry in whatever app handles it.
 */
package com.talneren.lycat.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.been.MbitBeen;
import com.talneren.silent.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import util.AntiShakeUtils;
import util.SpUtil;

public class MbitOptionFragment extends BaseFragment {
    private View mView;
    private TextView mTv_next;
    private TextView mGradient_mbti;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mbit_option, container, false);
        initView();
        initEvent();

        return mView;
    }

    private void initEvent() {
        LinearLayout linearLayout = mView.findViewById(R.id.ll_rootView);
        // The empty listener makes the root clickable, so touches stop here instead of reaching
        // views behind it.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mTv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that AntiShakeUtils.isInvalidClick rejects are ignored.
                if (AntiShakeUtils.isInvalidClick(v))
                    return;
                // The cast assumes a MainActivity host; the socket connection is started before
                // goMbit is called.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.connectLBSocket();
                mainActivity.goMbit();

            }
        });
        mGradient_mbti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v))
                    return;
                // The stored info is a JSON array parsed into MbitBeen objects; only the first
                // entry's quote is used, opened as a URI with ACTION_VIEW so the system picks an
                // app to show it.
                String mbtiInfo = SpUtil.getMbtiInfo(LYCatApplication.Companion.getContext());
                Gson gson = new Gson();
                Type type1 = new TypeToken<List<MbitBeen>>() {

                }.getType();
                List<MbitBeen> mbitBeens = gson.fromJson(mbtiInfo, type1);
                // A missing or empty stored list makes the tap do nothing.
                if (mbitBeens != null && mbitBeens.size() > 0) {
                    MbitBeen mbitBeen = mbitBeens.get(0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mbitBeen.quote));
                    startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        mTv_next = mView.findViewById(R.id.tv_next);
        mGradient_mbti = mView.findViewById(R.id.gradient_mbti);
    }
}
