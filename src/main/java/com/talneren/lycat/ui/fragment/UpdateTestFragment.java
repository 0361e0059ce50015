/*
 * Drives a home screen fragment. In onCreate it starts two asynchronous requests: one fetches a
 * list of test entries, caches it through SpUtil and shows it in a vertical list, and the other
 * fills an overlay panel with calendar text. onCreateView inflates the layout and wires a two-page
 * image banner, a horizontal row of five fixed entries and the cached test list. Each click first
 * requires a stored token and otherwise opens the hosting MainActivity's login screen. The overlay
 * is added to and removed from the activity's decor view, and its visibility is kept as a Boolean
 * tag on the lunar-date row, which getShowDialog and hideDialog expose to the host. In each of the
 * four request handlers, server code 100008 opens OneLoginActivity and finishes the activity.
 */
package com.talneren.lycat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.AdviceMainActivity;
import com.talneren.lycat.ui.AiAnimalMainActivity;
import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.OneLoginActivity;
import com.talneren.lycat.ui.WelfareActivity;
import com.talneren.lycat.ui.adapter.CatTestAdapter;
import com.talneren.lycat.ui.adapter.HotAdapter;
import com.talneren.lycat.ui.been.AdviceBeen;
import com.talneren.lycat.ui.been.BannerBeen;
import com.talneren.lycat.ui.been.HotBeen;
import com.talneren.lycat.ui.been.LbTestBeen;
import com.talneren.lycat.ui.been.NewLbTestBeen;
import com.talneren.lycat.ui.been.UniqueBeen;
import com.talneren.lycat.ui.been.UserBeen;
import com.talneren.lycat.ui.dialog.MemberDialog;
import com.talneren.lycat.ui.dialog.MemberDialog3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stx.xhb.androidx.XBanner;

import java.util.ArrayList;
import java.util.List;

import net.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AntiShakeUtils;
import util.BurialPointUtils;
import util.Dateutils;
import util.HorizontalItemDecoration;
import util.SpUtil;
import util.SuitableUtils;
import util.UsersManager;

public class UpdateTestFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; initView looks up the page views inside it, so it must
     * be assigned before initView runs.
     */
    private View mView;
    private RecyclerView mRecycle_test;
    private XBanner mBanner_main_pic;
    private RecyclerView mRecycle_hot;
    private TextView mTv_user_name;
    private TextView mTv_dialog_user_name;
    private LinearLayout mLl_lunar_date;
    private ImageView mIv_lunar_date;
    /**
     * Overlay panel inflated separately from mView; it is never part of the fragment's layout and
     * is attached straight to the decor view while shown.
     */
    private View mDialogView;
    private LinearLayout mLl_dialog_out;
    private TextView mTv_dialog_date;
    private TextView mTv_dialog_nong_date;
    private TextView mTv_dialog_ji;
    private TextView mTv_dialog_yi;
    /**
     * Stays null until initCatTest finds a cached list; updateLblist and onHiddenChanged check for
     * null before using it.
     */
    private CatTestAdapter mCatTestAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests are asynchronous and start before onCreateView, and their callbacks call
        // initCatTest or set text on overlay views that initView assigns.
        getCustomer();

        getCalendar();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.home_layout, container, false);

        // Must run first: initHot, initBanner, initCatTest and initEvent all use the
        // RecyclerViews, banner and row that it assigns.
        initView();

        initHot();

        initBanner();

        // Uses whatever list an earlier getCustomer call stored; getCustomer's callback calls
        // initCatTest again once fresh data is saved.
        initCatTest();

        initEvent();

        return mView;
    }

    private void initEvent() {
        mBanner_main_pic.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                // The token is read at click time, so logging in or out later changes what the
                // click does without rebuilding the listener.
                String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
                MainActivity activity = (MainActivity) getActivity();
                if (TextUtils.isEmpty(token)) {
                    activity.goLoginFragment(getString(R.string.test_cat_option));
                    return;
                }

                // Positions follow the order of bannerBeenList in initBanner: 0 is banner1 and 1
                // is banner2.
                if (position == 0) {
                    // The tracking event is sent before the isInvalidClick check, so it is logged
                    // even when that check drops the click.
                    BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(), "consultation_with_Meow", "click_consultation_with_Meow");
                    if (AntiShakeUtils.isInvalidClick(view)){
                        return;
                    }
                    getAdviceResult();
                } else if (position == 1) {

                    if (AntiShakeUtils.isInvalidClick(view)){
                        return;
                    }


                    Intent intent = new Intent(getActivity(), WelfareActivity.class);
                    startActivity(intent);
                }
            }
        });

        mLl_lunar_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the overlay state: null means it was never shown, true means it is
                // attached and false means it was removed.
                Object tag = mLl_lunar_date.getTag();
                // On the first click there is no tag yet, so the overlay is attached and the state
                // is marked as shown.
                if (tag == null) {
                    ((FrameLayout) getActivity().getWindow().getDecorView()).addView(mDialogView);
                    mLl_lunar_date.setTag(true);
                } else {
                    boolean isShowDialog = (boolean) tag;
                    if (isShowDialog) {
                        ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(mDialogView);
                    } else {
                        ((FrameLayout) getActivity().getWindow().getDecorView()).addView(mDialogView);
                    }

                    // Flips the stored state after acting on it: a tag of true removes the overlay
                    // and becomes false, and a tag of false adds it and becomes true.
                    mLl_lunar_date.setTag(!(boolean) tag);
                }
            }
        });

        // Tapping the overlay's outer area detaches it and records false, so the next click on the
        // row takes the add branch.
        mLl_dialog_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(mDialogView);
                mLl_lunar_date.setTag(false);
            }
        });
    }

    private void initView() {
        // Inflated with a null parent because the panel is not placed inside mView; it is attached
        // to the decor view only when shown.
        mDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_new_lunar, null);
        mTv_dialog_nong_date = mDialogView.findViewById(R.id.tv_dialog_nong_date);
        mTv_dialog_yi = mDialogView.findViewById(R.id.tv_dialog_yi);
        mTv_dialog_ji = mDialogView.findViewById(R.id.tv_dialog_ji);
        ImageView iv_dialog_down = mDialogView.findViewById(R.id.iv_dialog_down);
        // The down arrow inside the overlay is turned 180 degrees relative to its drawable.
        iv_dialog_down.setRotation(180);
        mLl_dialog_out = mDialogView.findViewById(R.id.ll_dialog_out);
        mTv_dialog_date = mDialogView.findViewById(R.id.tv_dialog_date);
        mTv_dialog_user_name = mDialogView.findViewById(R.id.tv_dialog_user_name);


        mLl_lunar_date = mView.findViewById(R.id.ll_lunar_date);
        mIv_lunar_date = mView.findViewById(R.id.iv_lunar_date);

        mRecycle_test = mView.findViewById(R.id.recycle_test);
        mRecycle_test.setLayoutManager(new LinearLayoutManager(getContext()));

        mBanner_main_pic = mView.findViewById(R.id.banner_main_pic);

        mRecycle_hot = mView.findViewById(R.id.recycle_hot);
        mRecycle_hot.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The x36 dimension is converted to whole pixels and used as the horizontal spacing
        // between hot items.
        int ADAPTER_HORIZONTAL_DISTANCE = getResources().getDimensionPixelOffset(R.dimen.x36);
        mRecycle_hot.addItemDecoration(new HorizontalItemDecoration(ADAPTER_HORIZONTAL_DISTANCE, getContext()));

        TextView tv_date = mView.findViewById(R.id.tv_date);
        String ymDate = Dateutils.getYMDate();
        // The same "today is" text, built from Dateutils.getYMDate, goes into both the page header
        // and the overlay.
        tv_date.setText(getString(R.string.today_is) + ymDate);
        mTv_dialog_date.setText(getString(R.string.today_is) + ymDate);

        mTv_user_name = mView.findViewById(R.id.tv_user_name);
        // Runs last because it writes to both mTv_user_name and the overlay's name label, and both
        // must already be assigned.
        showUserName();
    }

    /**
     * Both labels are cleared unless there is a token, a stored user and a non-empty name.
     * Otherwise both read "Hello, " plus the name, so a name of Mia gives "Hello, Mia". The method
     * is public, so it can be called again after the stored login changes.
     */
    public void showUserName() {
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        if (TextUtils.isEmpty(token)) {
            mTv_user_name.setText("");
            mTv_dialog_user_name.setText("");
            return;
        }

        UserBeen userInfo = UsersManager.getInstance().getUserInfo(LYCatApplication.Companion.getContext());
        if (userInfo == null) {
            mTv_user_name.setText("");
            mTv_dialog_user_name.setText("");
            return;
        }

        if (TextUtils.isEmpty(userInfo.name)) {
            mTv_user_name.setText("");
            mTv_dialog_user_name.setText("");
        } else {
            mTv_user_name.setText("Hello, " + userInfo.name);
            mTv_dialog_user_name.setText("Hello, " + userInfo.name);
        }
    }

    private void initCatTest() {
        // catInfo is the JSON array text that getCustomer saved; when it is empty nothing has been
        // cached yet and the list is left without an adapter.
        String catInfo = SpUtil.getCustomerInfo(LYCatApplication.Companion.getContext());
        if (TextUtils.isEmpty(catInfo)) {
            return;
        }

        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds LbTestBeen objects rather
        // than maps.
        List<LbTestBeen> lbList = gson.fromJson(catInfo, new TypeToken<List<LbTestBeen>>() {
        }.getType());

        // Each call builds a new adapter that replaces any earlier one; the method runs from
        // onCreateView and again from getCustomer's callback.
        mCatTestAdapter = new CatTestAdapter(getContext(), lbList);
        mRecycle_test.setAdapter(mCatTestAdapter);

        mCatTestAdapter.setOnClickListener(new CatTestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d("Robin_click", "222222");
                String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
                if (TextUtils.isEmpty(token)) {
                    ((MainActivity) getActivity()).goLoginFragment(getString(R.string.test_cat_option));
                    return;
                }

                MainActivity activity = (MainActivity) getActivity();
                // The host gets the clicked position before goScaleOption is called.
                activity.setLbPosition(position);
                activity.goScaleOption();
                // The list is parsed from storage again at click time to read kf_name for
                // tracking. Indexing by position matches the adapter only while storage holds the
                // same list the adapter was built from.
                String catInfo = SpUtil.getCustomerInfo(LYCatApplication.Companion.getContext());
                Gson gson = new Gson();
                List<LbTestBeen> lbList = gson.fromJson(catInfo, new TypeToken<List<LbTestBeen>>() {
                }.getType());
                LbTestBeen lbTestBeen = lbList.get(position);

                BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(), "scale", lbTestBeen.kf_name);
            }
        });
    }

    private void initBanner() {

        // Two local drawable pages; their order fixes the positions handled in initEvent's banner
        // listener.
        List<BannerBeen> bannerBeenList = new ArrayList<>();
        bannerBeenList.add(new BannerBeen(R.mipmap.banner1));
        bannerBeenList.add(new BannerBeen(R.mipmap.banner2));

        // banner_layout must contain iv_banner_pic, which loadBanner looks up for each page.
        mBanner_main_pic.setBannerData(R.layout.banner_layout, bannerBeenList);
        mBanner_main_pic.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView iv_banner_pic = view.findViewById(R.id.iv_banner_pic);
                iv_banner_pic.setScaleType(ImageView.ScaleType.FIT_XY);
                // Here getXBannerUrl returns a drawable resource id, which goes straight to
                // setImageResource.
                iv_banner_pic.setImageResource(((BannerBeen) model).getXBannerUrl());
            }
        });
    }

    private void initHot() {
        // Five entries whose order gives the positions in the switch of the click handler below.
        List<HotBeen> hotList = new ArrayList<>();
        hotList.add(new HotBeen(R.mipmap.psychological_advice));
        hotList.add(new HotBeen(R.mipmap.hot_mbti));
        hotList.add(new HotBeen(R.mipmap.hot_tarot));
        hotList.add(new HotBeen(R.mipmap.hot_pares));
        hotList.add(new HotBeen(R.mipmap.hot_sand));

        HotAdapter hotAdapter = new HotAdapter(getContext(), hotList);
        mRecycle_hot.setAdapter(hotAdapter);
        hotAdapter.setOnClickListener(new HotAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
                MainActivity activity = (MainActivity) getActivity();
                // Every case follows the same order: send a tracking event, require a token, apply
                // isInvalidClick, then navigate. The event is therefore logged even for users who
                // are not logged in.
                switch (position) {
                    case 0://心理问题解答
                        BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(), "consultation_with_Meow", "click_consultation_with_Meow");
                        if (TextUtils.isEmpty(token)) {
                            activity.goLoginFragment(getString(R.string.test_cat_option));
                            return;
                        }

                        if (AntiShakeUtils.isInvalidClick(view)){
                            return;
                        }
                        getAdviceResult();
                        break;
                    case 1://mbti
                        BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(), "mbti", "mbti");
                        if (TextUtils.isEmpty(token)) {
                            activity.goLoginFragment(getString(R.string.test_cat_option));
                            return;
                        }

                        if (AntiShakeUtils.isInvalidClick(view)){
                            return;
                        }
                        activity.goMbitOption();
                        break;
                    case 2://day test
                        BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(), "day_test", "click_day_test");
                        if (TextUtils.isEmpty(token)) {
                            activity.goLoginFragment(getString(R.string.test_cat_option));
                            return;
                        }

                        if (AntiShakeUtils.isInvalidClick(view)){
                            return;
                        }
                        activity.goFlip();
                        break;
                    case 3://dream_interpretation
                        BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(), "dream_interpretation", "click_dream_interpretation");
                        if (TextUtils.isEmpty(token)) {
                            activity.goLoginFragment(getString(R.string.test_cat_option));
                            return;
                        }

                        if (AntiShakeUtils.isInvalidClick(view)){
                            return;
                        }
                        // The test socket is closed and reconnected before the dream screen opens;
                        // checkPay does the same before goSand.
                        activity.closeSocket();
                        activity.connectTestSocket();
                        activity.goDream();
                        break;
                    case 4:  // psychological_sandbox
                        BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(), "psychological_sandbox", "click_psychological_sandbox");
                        if (TextUtils.isEmpty(token)) {
                            activity.goLoginFragment(getString(R.string.test_cat_option));
                            return;
                        }

                        if (AntiShakeUtils.isInvalidClick(view)){
                            return;
                        }

                        // The sandbox entry does not open directly: the server check in checkPay
                        // decides between the sandbox screen and a membership dialog.
                        checkPay("lGVmDRmK6W30ROG5eSN8wOlXlroy0D6t");

                        break;

                }
            }
        });
    }

    private void checkPay(final String checkState) {
        // The key is wrapped in UniqueBeen and serialized by Gson as the JSON string sent with the
        // token.
        UniqueBeen uniqueBeen = new UniqueBeen(checkState);
        Gson gson = new Gson();
        String s = gson.toJson(uniqueBeen);

        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());

        HttpManager.init(getContext()).getApiRequest().checkPay(token, s)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Retrofit returns a null body for non-2xx responses, so those, empty
                        // bodies and onFailure all end with no visible effect.
                        String body = response.body();
                        Log.d("Robin_advice", "body:" + body);
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                // optInt returns 0 when code is missing, so such a response
                                // matches neither the 200 nor the 100008 branch.
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    // A missing remain_times or enabled reads as 0, and for
                                    // remain_times 0 counts as no uses left.
                                    int remaining_times = data.optInt("remain_times");
                                    int enabled = data.optInt("enabled");

                                    // When checkState equals the key that getAdviceResult sends,
                                    // zero remaining uses shows MemberDialog with type 1, provided
                                    // the activity is not finishing; any other count loads the
                                    // advice result.
                                    if ("KbtYIPRJqw2P4MdkUI2bSVexztrEYXRk".equals(checkState)) {
                                        if (remaining_times == 0) {
                                            boolean finishing = getActivity().isFinishing();
                                            if (!finishing) {
                                                new MemberDialog(getActivity(), R.style.BottomSheetDialog, 1).show(getActivity());
                                            }
                                        } else {
                                            getAdviceResult();
                                        }
                                    } else {
                                        UserBeen userInfo = UsersManager.getInstance().getUserInfo(LYCatApplication.Companion.getContext());
                                        // Users at level 2 or 3 go straight to the sandbox,
                                        // whatever the remaining count.
                                        if (userInfo.level == 2 || userInfo.level == 3) {

                                            MainActivity activity = (MainActivity) getActivity();
                                            activity.closeSocket();
                                            activity.connectTestSocket();
                                            activity.goSand();
                                            return;
                                        }

                                        // For other levels the dialog appears only when both
                                        // conditions hold: remain_times 0 with enabled 1 still
                                        // opens the sandbox, and so does remain_times 2 with
                                        // enabled 3.
                                        if (remaining_times == 0 && enabled == 3) {
                                            if (getActivity() == null) return;
                                            new MemberDialog3(getActivity(), R.style.BottomSheetDialog).show(getActivity());
                                        } else {
                                            MainActivity activity = (MainActivity) getActivity();
                                            activity.closeSocket();
                                            activity.connectTestSocket();
                                            activity.goSand();
                                        }
                                    }
                                } else if (code == 100008) {
                                    // Code 100008 opens OneLoginActivity and finishes the host,
                                    // unless the host is already finishing.
                                    FragmentActivity activity = getActivity();
                                    boolean finishing = activity.isFinishing();
                                    if (!finishing) {
                                        startActivity(new Intent(getActivity(), OneLoginActivity.class));
                                        activity.finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
    }

    private void getAdviceResult() {
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        // Sends the token with a fixed key; the response's data is cached and then decides which
        // screen opens.
        HttpManager.init(getContext()).getApiRequest().getAdviceResult(token, "KbtYIPRJqw2P4MdkUI2bSVexztrEYXRk")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String body = response.body();
                        Log.d("Robin_advice", "body:" + body);
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    String data = jsonObject.optString("data");
                                    // The raw data text is stored before it is parsed and before
                                    // the attachment check below, so storage is updated even when
                                    // no screen opens.
                                    SpUtil.putAdviceInfo(LYCatApplication.Companion.getContext(), data);
                                    Gson gson = new Gson();
                                    AdviceBeen adviceBeen = gson.fromJson(data, AdviceBeen.class);
                                    // If the fragment has been detached by the time the response
                                    // arrives, no activity is started.
                                    if (getActivity() == null) return;
                                    // paternal 0 opens AdviceMainActivity. Values 1 to 4 are
                                    // passed on as the step, 5 becomes step 4, and 6 or more
                                    // becomes step 5. For 6 or more, substates of 63 or more also
                                    // sets IS_END; for example paternal 7 with substates 63 gives
                                    // step 5 and IS_END true.
                                    if (adviceBeen.paternal == 0) {
                                        startActivity(new Intent(getActivity(), AdviceMainActivity.class));
                                    } else {
                                        Intent intent = new Intent(getActivity(), AiAnimalMainActivity.class);
                                        if (adviceBeen.paternal >= 6) {
                                            intent.putExtra("step", 5);
                                            if (adviceBeen.substates >= 63) {
                                                intent.putExtra("IS_END", true);
                                            }
                                        } else if (adviceBeen.paternal == 5) {
                                            intent.putExtra("step", 4);
                                        } else {
                                            intent.putExtra("step", adviceBeen.paternal);
                                        }
                                        // IS_FINISH is always sent as false to
                                        // AiAnimalMainActivity.
                                        intent.putExtra("IS_FINISH", false);
                                        startActivity(intent);
                                    }
                                } else if (code == 100008) {
                                    FragmentActivity activity = getActivity();
                                    if (activity == null) return;
                                    boolean finishing = activity.isFinishing();
                                    if (!finishing) {
                                        startActivity(new Intent(getActivity(), OneLoginActivity.class));
                                        activity.finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
    }

    private void getCustomer() {
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        Gson gson = new Gson();
        NewLbTestBeen lbTestBeen = new NewLbTestBeen();
        // type is set to the text [2,4,5]; as a string field Gson writes it in quotes, not as a
        // JSON array.
        lbTestBeen.type = "[2,4,5]";
        String s = gson.toJson(lbTestBeen);

        HttpManager.init(getContext()).getApiRequest().getNewLbList(token, s).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            JSONObject dataJson = jsonObject.optJSONObject("data");
                            if (dataJson != null) {
                                // optString returns the list value's JSON text. A missing list
                                // gives an empty string, so initCatTest then returns early.
                                String catInfo = dataJson.optString("list");
                                SpUtil.putCustomerInfo(LYCatApplication.Companion.getContext(), catInfo);
                                // Rebuilds the adapter from the list just stored, replacing the
                                // one built in onCreateView.
                                initCatTest();
                            }
                        } else if (code == 100008) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) return;
                            boolean finishing = activity.isFinishing();
                            if (!finishing) {
                                startActivity(new Intent(getActivity(), OneLoginActivity.class));
                                activity.finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    private void getCalendar() {
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());

        HttpManager.init(getContext()).getApiRequest().chinaCalendar(token).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            JSONObject dataJson = jsonObject.optJSONObject("data");
                            if (dataJson != null) {
                                // suitable and taboo are turned into display text by
                                // SuitableUtils.getSuitableTaboo, while china_date is shown
                                // unchanged.
                                String suitable = dataJson.optString("suitable");
                                String taboo = dataJson.optString("taboo");
                                String chinaDate = dataJson.optString("china_date");
                                mTv_dialog_nong_date.setText(chinaDate);
                                String suitableStr = SuitableUtils.getSuitableTaboo(suitable);
                                String tabooStr = SuitableUtils.getSuitableTaboo(taboo);
                                mTv_dialog_yi.setText(suitableStr);
                                mTv_dialog_ji.setText(tabooStr);
                            }
                        } else if (code == 100008) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) return;
                            boolean finishing = activity.isFinishing();
                            if (!finishing) {
                                startActivity(new Intent(getActivity(), OneLoginActivity.class));
                                activity.finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Only redraws the existing adapter; it does not reread the stored list, so new data still
     * needs initCatTest.
     */
    public void updateLblist() {
        if (mCatTestAdapter != null) {
            mCatTestAdapter.notifyDataSetChanged();
        }
    }

    public void scrollOldPosition() {

    }

    public void saveNestPosition() {

    }


    /**
     * When the fragment is shown again, the test socket is reconnected and the list redrawn; when
     * it is hidden, the host's removeManagerFragment is called.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((MainActivity) getActivity()).connectTestSocket();
            if (mCatTestAdapter != null) {
                mCatTestAdapter.notifyDataSetChanged();
            }
        } else {
            ((MainActivity) getActivity()).removeManagerFragment();
        }
    }

    /**
     * Reads the same tag the row listener keeps; null means the overlay was never shown and counts
     * as hidden.
     */
    public boolean getShowDialog() {
        Object tag = mLl_lunar_date.getTag();
        if (tag == null) {
            return false;

        } else {
            return (boolean) tag;
        }
    }

    /**
     * ViewGroup.removeView does nothing when the overlay is not attached, so this can be called in
     * either state; setting false keeps the row listener's toggle in step.
     */
    public void hideDialog() {
        ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(mDialogView);
        mLl_lunar_date.setTag(false);
    }
}
