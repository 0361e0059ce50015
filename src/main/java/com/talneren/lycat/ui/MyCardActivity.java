/*
 * Loads the coupon list when the screen opens, shows it in CardAdapter and shows the empty view
 * when the list is empty. A tap on a card's button hands that CardBeen to useCard, which shows a
 * progress dialog and posts the card's id as JSON. When the server accepts, it toasts and calls
 * getCardList again, so the card's new state replaces the old list.
 */
package com.talneren.lycat.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talneren.lycat.R;
import com.talneren.lycat.ui.adapter.CardAdapter;
import com.talneren.lycat.ui.been.CardBeen;
import com.talneren.lycat.ui.been.IdBeen;
import com.talneren.silent.ui.base.BaseActivity;

import net.HttpManager;

import org.json.JSONObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.AntiShakeUtils;
import util.CardListUtils;
import util.ProgrssUtil;
import util.SpUtil;
import util.ToastUtil;

/**
 * The user's coupons (coupon/list, every type) with a use button on the usable ones (state 1),
 * which spends the coupon with coupon/use and reloads the list.
 */
public class MyCardActivity extends BaseActivity {
    private CardAdapter mCardAdapter;
    private View mTv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        mTv_empty = findViewById(R.id.tv_empty);
        RecyclerView recycle_card = findViewById(R.id.recycle_card);
        recycle_card.setLayoutManager(new LinearLayoutManager(this));
        mCardAdapter = new CardAdapter(this);
        // The adapter hands back the tapped card; a click that AntiShakeUtils reports as invalid
        // is ignored.
        mCardAdapter.setOnClickListener((view, position, data) -> {
            if (AntiShakeUtils.isInvalidClick(view)) {
                return;
            }
            useCard(data);
        });
        recycle_card.setAdapter(mCardAdapter);
        getCardList();
    }

    private void getCardList() {
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        // Each load replaces the whole list in the adapter.
        HttpManager.init(this).getApiRequest().getCouponList(token, 0).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                JSONObject jsonObject = parse(response.body());
                // A null from parse ends here, leaving the previous list and empty view as they
                // were.
                if (jsonObject == null) return;
                JSONObject data = jsonObject.optJSONObject("data");
                // A missing data object passes an empty string, not null, to CardListUtils.
                List<CardBeen> cards = CardListUtils.getCouponList(data == null ? "" : data.optString("list"));
                mCardAdapter.setCardBeens(cards);
                // The empty view follows the size of the loaded list.
                mTv_empty.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    private void useCard(CardBeen card) {
        // dismass is called first in both callbacks, so the dialog comes down however the call
        // ends.
        ProgrssUtil.show(this);
        IdBeen idBeen = new IdBeen();
        idBeen.id = card.id;
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        HttpManager.init(this).getApiRequest().coupon_use(token, new Gson().toJson(idBeen)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ProgrssUtil.dismass();
                // Only when parse returns an object does the toast show and the list reload;
                // otherwise the dialog is gone and the list is unchanged.
                if (parse(response.body()) == null) return;
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.use_card_success));
                getCardList();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ProgrssUtil.dismass();
                // A network failure shows the error toast and leaves the list as it was.
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), getString(R.string.net_erro));
            }
        });
    }

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }
}
