/*
 * Shows the result screen of a finished test, filling it from two sources: a stored test list
 * picked by MainActivity's position, and a result JSON passed in the "args" argument. onCreateView
 * binds views first, then click handlers, then data. How the result is shown depends on
 * MainActivity's type: type 2 shows plain text with a score; other types parse a "detail" array
 * into bracketed names and line-separated texts. The repeat button sends the result's open_kf_id
 * to repeatTest and, on code 200, calls getNaire, which stores a relation id and hands the
 * questionnaire data back to MainActivity. Code 100008 from either request opens OneLoginActivity
 * and finishes the host activity.
 */
package com.talneren.lycat.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.OneLoginActivity;
import com.talneren.lycat.ui.been.LbNewTypeBeen;
import com.talneren.lycat.ui.been.LbResultBeen;
import com.talneren.lycat.ui.been.LbTestBeen;
import com.talneren.lycat.ui.been.QuestionBeen;
import com.talneren.lycat.ui.been.UniqueBeen;
import com.talneren.lycat.ui.weight.CBAlignTextView;
import com.talneren.lycat.ui.weight.GradientTextView;
import com.talneren.silent.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AntiShakeUtils;
import util.SpUtil;

/**
 * Every handler and data step casts getActivity() to MainActivity, so this fragment must be hosted
 * by MainActivity.
 */
public class LbEndFragment extends BaseFragment {

    private GradientTextView mGradient_lb;
    private TextView mTv_more_test;
    private CBAlignTextView tv_des;
    private TextView mTv_repeat_test;
    private LinearLayout mLl_rootView;
    private View mView;
    /**
     * Entry chosen from the stored test list; its kf_name is the title and its quote is the link
     * the title opens.
     */
    private LbTestBeen mLbTestBeen;
    /**
     * Result parsed from the "args" argument; its open_kf_id keys both network requests and the
     * stored relation id.
     */
    private LbResultBeen mLbResultBeen;
    private TextView mTv_test_redult;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in mView because initView finds its children there; initView
        // must run before initEvent and initData, which both use those fields.
        mView = inflater.inflate(R.layout.fragment_lb_end, container, false);
        initView();
        initEvent();
        initData();
        return mView;
    }

    private void initData() {
        Gson gson = new Gson();
        MainActivity activity = (MainActivity) getActivity();
        int lbPosition = activity.getLbPosition();
        // The customer info string in SpUtil is parsed as a JSON list, and the activity's
        // lbPosition indexes it, so the position must be within that list.
        List<LbTestBeen> lbTestBeen = gson.fromJson(SpUtil.getCustomerInfo(LYCatApplication.Companion.getContext())
                , new TypeToken<List<LbTestBeen>>() {
                }.getType());
        mLbTestBeen = lbTestBeen.get(lbPosition);
        mGradient_lb.setGradientText(mLbTestBeen.kf_name);
        // The caller must put the result JSON under the "args" key, or there is nothing to parse.
        String result = getArguments().getString("args");
        Log.d("Alex_lb", "result:" + result);
        mLbResultBeen = gson.fromJson(result, LbResultBeen.class);
        // For type 2 the result field is ready text and only the score is formatted into the
        // heading.
        if (activity.getLbType() == 2) {
            tv_des.setText(mLbResultBeen.result);
            String my_result = getString(R.string.test_result, mLbResultBeen.score + "");
            mTv_test_redult.setText(my_result);
        } else {
            try {
                // For other types the result field is itself a JSON string whose "detail" member
                // holds an array of name/res entries.
                JSONObject jsonObject = new JSONObject(mLbResultBeen.result);
                String detail = jsonObject.optString("detail");
                Log.d("Alex_end", "detail:" + detail);
                List<LbNewTypeBeen> lbNewTypeBeens = gson.fromJson(detail, new TypeToken<List<LbNewTypeBeen>>() {
                }.getType());
                String name = "";
                String res = "";
                // Example: entries A/x and B/y with question_type 0 give name "【A】【B】 " and res
                // "x\ny". The last entry gets a trailing space and no newline. A non-zero
                // question_type indents each res by seven spaces.
                for (int i = 0; i < lbNewTypeBeens.size(); i++) {
                    LbNewTypeBeen lbNewTypeBeen = lbNewTypeBeens.get(i);
                    Log.d("Alex_end", "lbNewTypeBeen.name:" + lbNewTypeBeen.name);
                    if (i == lbNewTypeBeens.size() - 1) {
                        name += "【" + lbNewTypeBeen.name + "】 ";
                        if (LYCatApplication.Companion.getQuestion_type() == 0) {
                            res += lbNewTypeBeen.res;
                        } else {
                            res += "       " + lbNewTypeBeen.res;
                        }
                    } else {
                        name += "【" + lbNewTypeBeen.name + "】";
                        if (LYCatApplication.Companion.getQuestion_type() == 0) {
                            res += lbNewTypeBeen.res + "\n";
                        } else {
                            res += "       " + lbNewTypeBeen.res + "\n";
                        }
                    }
                }
                // question_type 0 shows the score as the heading; any other value shows the joined
                // bracketed names instead.
                if (LYCatApplication.Companion.getQuestion_type() == 0) {
                    String my_result = getString(R.string.test_result, mLbResultBeen.score + "");
                    mTv_test_redult.setText(my_result);
                } else {
                    String my_result = getString(R.string.my_result, name);
                    mTv_test_redult.setText(my_result);
                }
                tv_des.setText(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initEvent() {
        mGradient_lb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that AntiShakeUtils reports as invalid is dropped, so one tap cannot
                // fire the action twice.
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // The quote string is opened by whatever activity handles ACTION_VIEW for that
                // URI.
                Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse(mLbTestBeen.quote));
                startActivity(itt);
            }
        });
        mTv_more_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                ((MainActivity) getActivity()).removeTop();
            }
        });
        mTv_repeat_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                repeatTest();
            }
        });
        // Setting a listener makes the root clickable, so taps on empty areas are consumed here
        // instead of reaching views behind the fragment.
        mLl_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LinearLayout 屏蔽冲突
            }
        });
    }

    private void initView() {
        mGradient_lb = mView.findViewById(R.id.gradient_lb);
        tv_des = mView.findViewById(R.id.tv_des);
        mTv_test_redult = mView.findViewById(R.id.tv_test_redult);
        mTv_more_test = mView.findViewById(R.id.tv_more_test);
        mTv_repeat_test = mView.findViewById(R.id.tv_repeat_test);
        mLl_rootView = mView.findViewById(R.id.ll_rootView);
    }

    private void repeatTest() {
        // The request body is the JSON form of a UniqueBeen built from this result's open_kf_id.
        UniqueBeen uniqueBeen = new UniqueBeen(mLbResultBeen.open_kf_id);
        Gson gson = new Gson();
        String s = gson.toJson(uniqueBeen);
        Log.d("Alex_lb", "requestBody:" + s);
        // The token from SpUtil goes with the body, and the reply arrives asynchronously through
        // the callback below.
        HttpManager.init(getContext()).getApiRequest().repeatTest(
                SpUtil.getToken(LYCatApplication.Companion.getContext()), s).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An empty or null body does nothing, just as onFailure does nothing, so the
                // screen stays as it is.
                String body = response.body();
                Log.d("Alex_lb", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        // Only two codes are handled: 200 goes on to load the questionnaire, and
                        // 100008 sends the user to log in. Other codes are ignored.
                        if (code == 200) {
                            getNaire();
                        } else if (code == 100008) {
                            // The callback can arrive after the fragment has left its activity, so
                            // the activity is checked before it is used.
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), OneLoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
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

    private void getNaire() {
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        // The questionnaire is requested for the same open_kf_id that was just reset.
        HttpManager.init(getContext()).getApiRequest().getNaire(token, mLbResultBeen.open_kf_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Alex_lb", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            // Returning here avoids the MainActivity cast when the fragment is
                            // already detached.
                            if (getActivity() == null) {
                                return;
                            }
                            // The data member is kept as a raw string for MainActivity, and is
                            // also read as an object to pull out its result and question arrays.
                            String data = jsonObject.optString("data"); //----------data jsonObject----------------
                            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                            String result = dataJsonObject.optString("result"); //----------result string----------------
                            Gson gson = new Gson();
                            List<LbResultBeen> lbResultBeens = gson.fromJson(result, new TypeToken<List<LbResultBeen>>() {
                            }.getType());
                            String question = dataJsonObject.optString("question");
                            List<QuestionBeen> questionBeen = gson.fromJson(question, new TypeToken<List<QuestionBeen>>() {
                            }.getType());
                            // Only the first entry of the question and result arrays is read.
                            QuestionBeen been = questionBeen.get(0);
                            LbResultBeen lbResultBeen = lbResultBeens.get(0);
                            // The new relation_id is stored under the open_kf_id, so later screens
                            // for this test can look it up.
                            SpUtil.putUniqeId(LYCatApplication.Companion.getContext(), mLbResultBeen.open_kf_id, lbResultBeen.relation_id);
                            MainActivity activity = (MainActivity) getActivity();
                            // A question_type of 3 routes to goNewLBtest; any other type goes to
                            // goLBtest with the same data string.
                            if (been.question_type != 3) {
                                activity.goLBtest(data);
                            } else {
                                activity.goNewLBtest(data);
                            }
                        } else if (code == 100008) {
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), OneLoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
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

}
