/*
 * Shows a panel whose layout depends on the user's member level and asks the server, through
 * checkPay, how many runs remain for one fixed id. checkPay(false) only refreshes the
 * remaining-count label. checkPay(true), started by the create-room button, picks one of three
 * outcomes: a toast, the payment screen or room creation. The count is refreshed from onCreate,
 * from showUi after the view is built, on every resume and whenever the fragment is shown again.
 * Each button first requires a stored token, sending the user to login without one, and then
 * filters repeated clicks with AntiShakeUtils.
 */
package com.talneren.lycat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.MemberActivity;
import com.talneren.lycat.ui.SingPayActivity;
import com.talneren.lycat.ui.been.UniqueBeen;
import com.talneren.lycat.ui.been.UserBeen;
import com.talneren.silent.ui.base.BaseFragment;
import com.google.gson.Gson;

import net.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AntiShakeUtils;
import util.SpUtil;
import util.ToastUtil;
import util.UsersManager;

public class NewAdFragment extends BaseFragment {

    private ImageView mIv_ad_vip;
    private LinearLayout mLl_add_open_vip;
    private ImageView mIv_xs;
    /**
     * Filled only by a checkPay(false) response, and only for users at level 2 or 3.
     */
    private TextView mTv_ad_time;
    private LinearLayout mLl_test_num;
    private TextView mTv_join_room;
    private LinearLayout mLl_create_room;
    private TextView mTv_open_member;
    /**
     * Root view inflated in onCreateView; initView looks up every child from it, so it must be set
     * first.
     */
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the request before any view exists; the response arrives later on its own
        // callback.
        checkPay(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_new_ad, container, false);
        // initView must run before initEvent and showUi, because both use the fields it assigns.
        initView();
        initEvent();
        showUi();
        return mView;
    }

    public void showUi(){
        // Level 2 or 3 shows the VIP image and the test-count row and hides the open-VIP row and
        // iv_xs; any other level does the reverse. If no user info is stored, visibility stays as
        // the layout defines it.
        UserBeen userInfo = UsersManager.getInstance().getUserInfo(LYCatApplication.Companion.getContext());
        if(userInfo!=null) {
            if (userInfo.level == 2 || userInfo.level == 3) {
                mIv_ad_vip.setVisibility(View.VISIBLE);
                mLl_add_open_vip.setVisibility(View.GONE);
                mIv_xs.setVisibility(View.GONE);
                mLl_test_num.setVisibility(View.VISIBLE);
            } else {
                mIv_ad_vip.setVisibility(View.GONE);
                mLl_add_open_vip.setVisibility(View.VISIBLE);
                mIv_xs.setVisibility(View.VISIBLE);
                mLl_test_num.setVisibility(View.GONE);
            }
        }
        // Refreshes the remaining count to match the layout just chosen.
        checkPay(false);
    }

    private void initEvent() {
        mTv_join_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token means no login, so the click goes to the login fragment and the
                // handler stops before the debounce check.
                if(TextUtils.isEmpty(SpUtil.getToken(LYCatApplication.Companion.getContext()))){
                    ((MainActivity)getActivity()).goLoginFragment(getString(R.string.adventure_cat_option));
                    return;
                }
                if (AntiShakeUtils.isInvalidClick(v))return;
                ((MainActivity)getActivity()).goJoinRoom();
            }
        });
        mLl_create_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(SpUtil.getToken(LYCatApplication.Companion.getContext()))){
                    ((MainActivity)getActivity()).goLoginFragment(getString(R.string.adventure_cat_option));
                    return;
                }
                if (AntiShakeUtils.isInvalidClick(v))return;
                // The room is not created here; checkPay(true) decides from the server's counts
                // whether creation is allowed.
                checkPay(true);
            }
        });
        mTv_open_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(SpUtil.getToken(LYCatApplication.Companion.getContext()))){
                    ((MainActivity)getActivity()).goLoginFragment(getString(R.string.adventure_cat_option));
                    return;
                }
                if (AntiShakeUtils.isInvalidClick(v))return;
                startActivity(new Intent(getActivity(), MemberActivity.class));
            }
        });
    }

    private void initView() {
        mIv_ad_vip = mView.findViewById(R.id.iv_ad_vip);
        mLl_add_open_vip = mView.findViewById(R.id.ll_add_open_vip);
        mIv_xs = mView.findViewById(R.id.iv_xs);
        mTv_ad_time = mView.findViewById(R.id.tv_ad_time);
        mLl_test_num = mView.findViewById(R.id.ll_test_num);
        mTv_join_room = mView.findViewById(R.id.tv_join_room);
        mLl_create_room = mView.findViewById(R.id.ll_create_room);
        mTv_open_member = mView.findViewById(R.id.tv_open_member);
    }

    //上位冒险之旅判断用户对当前的冒险之旅是否能够创建房间
    //冒险剩余次数获取
    public void checkPay(boolean isCreateRoom){
        // The body is a UniqueBeen wrapping a fixed id, serialized with Gson and sent with the
        // token; the same id is passed as kf_id to SingPayActivity below.
        UniqueBeen uniqueBeen = new UniqueBeen("uqTIN13j6HKg2nYSyuTay6mHRQULNRSU");
        String json = new Gson().toJson(uniqueBeen);
        HttpManager.init(getContext()).getApiRequest().checkPay(SpUtil.getToken(LYCatApplication.Companion.getContext()),json).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_time","body:"+body);
                // Retrofit returns a null body for a non-success HTTP status, so such responses
                // end here with no UI change.
                if(TextUtils.isEmpty(body)){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    // Only code 200 is acted on; every other code is dropped.
                    if(code==200){
                        // getString and startActivity need an attached fragment, and the response
                        // may arrive after it has been removed.
                        if(!isAdded()) return;
                        JSONObject data = jsonObject.optJSONObject("data");
                        // optInt yields 0 when a key is missing, so a missing remain_times counts
                        // as none left.
                        int remain_times = data.optInt("remain_times");
                        int enabled = data.optInt("enabled");
                        UserBeen userInfo = UsersManager.getInstance().getUserInfo(LYCatApplication.Companion.getContext());
                        if(!isCreateRoom){
                            if(userInfo!=null){
                                if(userInfo.level==2||userInfo.level==3){
                                    // For example, remain_times 5 is formatted as the string "5"
                                    // into R.string.ad_time.
                                    String str = getString(R.string.ad_time, "" + remain_times);
                                    mTv_ad_time.setText(str);
                                }
                            }
                        }else {
                            // Checked in order: enabled 2 always shows the toast; remain_times 0
                            // with enabled 3 opens payment; anything else creates the room, for
                            // example remain_times 2 with enabled 3, or enabled 1 with
                            // remain_times 0.
                            if(enabled==2){
                                //测试次数用尽
                                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(),getString(R.string.no_time));
                            }else if(remain_times==0&&enabled==3){
                                //去支付
                                Intent intent = new Intent(getActivity(), SingPayActivity.class);
                                intent.putExtra("kf_id","uqTIN13j6HKg2nYSyuTay6mHRQULNRSU");
                                startActivity(intent);
                            }else {
                                //有权限则创建房间
                                MainActivity activity = (MainActivity) getActivity();
                                // getActivity can be null once the fragment is detached.
                                if(activity==null){
                                    return;
                                }
                                activity.toCreateRoom();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the UI keeps its previous state.
                    e.printStackTrace();
                }
            }

            // A network failure leaves the UI unchanged and shows no message.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The host may hide and show this fragment rather than recreate it, so the count is
        // fetched again each time it becomes visible.
        if(!hidden){
            checkPay(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPay(false);
        Log.d("Jimmy_pay","onResume");
    }
}
