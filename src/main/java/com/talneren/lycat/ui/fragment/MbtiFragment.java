/*
 * Lists the available tests from a JSON list cached in preferences, lets the user pick one, and on
 * start asks the server for that test's questionnaire. The reply decides the next screen through
 * MainActivity. With no saved result, a new test opens; question_type 3 on the first question
 * picks the 48 variant and any other type the 93 one. A saved entry stores its relation id first;
 * if that entry's result is empty, the test screen opens to continue, otherwise the result screen
 * opens.
 */
package com.talneren.lycat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.OneLoginActivity;
import com.talneren.lycat.ui.adapter.MbtiAdapter;
import com.talneren.lycat.ui.been.MbitBeen;
import com.talneren.lycat.ui.been.MbitResultBeen;
import com.talneren.lycat.ui.been.QuestionBeen;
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

import util.BurialPointUtils;
import util.SpUtil;
import util.ToastUtil;

public class MbtiFragment extends BaseFragment {
    private View mView;
    private TextView mTv_start_test;
    /**
     * Adapter position of the selected test; -1 means nothing is selected yet, and the start
     * button ignores taps in that state.
     */
    private int mPosition = -1;
    private MbtiAdapter mMbtiAdapter;
    private List<MbitBeen> mMbitBeens;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mbti, container, false);
        initView();
        initEvent();
        return mView;
    }

    private void initEvent() {
        mMbtiAdapter.setOnClickListener((view, position, answerBeen) -> {
            mPosition = position;
            // The start button's background changes to the enabled look once any item is chosen;
            // it never changes back.
            mTv_start_test.setBackground(getResources().getDrawable(R.drawable.login_able_bg));
        });

        mTv_start_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPosition == -1) {
                    return;
                }
                getNaire();
                BurialPointUtils.burial_point(LYCatApplication.Companion.getContext(),"mbit","click_mbit_test");
            }
        });
    }

    private void initView() {
        LinearLayout ll_rootView = mView.findViewById(R.id.ll_rootView);
        // The empty listener makes the root clickable so taps on blank space are consumed here.
        ll_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mTv_start_test = mView.findViewById(R.id.tv_start_test);
        RecyclerView recycle_mbti = mView.findViewById(R.id.mbit_list);
        recycle_mbti.setLayoutManager(new LinearLayoutManager(getContext()));
        // The test list is the cached preference string parsed with Gson; the adapter and getNaire
        // both use this same list, so adapter positions index it directly.
        String mbtiInfo = SpUtil.getMbtiInfo(LYCatApplication.Companion.getContext());
        Gson gson = new Gson();
        mMbitBeens = gson.fromJson(mbtiInfo, new TypeToken<List<MbitBeen>>() {
        }.getType());
        mMbtiAdapter = new MbtiAdapter(getContext(), mMbitBeens);
        recycle_mbti.setAdapter(mMbtiAdapter);
    }

    private void getNaire() {
        MbitBeen mbitBeen = mMbitBeens.get(mPosition);
        Log.d("Jimmy_mbit", "mbitBeen.kf_id:" + mbitBeen.kf_id);
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        HttpManager.init(getContext()).getApiRequest().getNaire(token, mbitBeen.kf_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_mbit", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            Gson gson = new Gson();
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            // The whole data object is kept as text and passed unchanged to the
                            // test screen; the JSONObject form is used only for the checks below.
                            String dataJson = jsonObject.optString("data");
                            JSONObject data = jsonObject.optJSONObject("data");
                            String result = data.optString("result");
                            Log.d("Jimmy_mbit", "result:" + result);
                            // An empty or "null" result (optString's text for a JSON null) means
                            // no earlier session, so a new test starts.
                            if (TextUtils.isEmpty(result) || result.equals("null")) {
                                List<QuestionBeen> questionBeens = gson.fromJson(data.optString("question"), new TypeToken<List<QuestionBeen>>() {
                                }.getType());
                                QuestionBeen questionBeen = questionBeens.get(0);
                                MainActivity mainActivity = (MainActivity) getActivity();
                                if (questionBeen.question_type==3){
                                    mainActivity.goMbit48Test(dataJson);
                                }else{
                                    mainActivity.goMbit93Test(dataJson);
                                }
                            } else {
                                // Only the first result entry is used. Its relation_id is stored
                                // under its open_kf_id, the same key the question screen reads
                                // back through SpUtil.getUniqeId, so answers continue the earlier
                                // session.
                                List<MbitResultBeen> mbitResultBeens = gson.fromJson(result, new TypeToken<List<MbitResultBeen>>() {
                                }.getType());
                                MbitResultBeen mbitResultBeen = mbitResultBeens.get(0);
                                SpUtil.putUniqeId(LYCatApplication.Companion.getContext(),mbitResultBeen.open_kf_id,mbitResultBeen.relation_id);
                                // A saved entry with an empty result means the test was started
                                // but not finished, so the test screen opens again instead of the
                                // result screen.
                                if (TextUtils.isEmpty(mbitResultBeen.result)) {
                                    List<QuestionBeen> questionBeens = gson.fromJson(data.optString("question"), new TypeToken<List<QuestionBeen>>() {
                                    }.getType());
                                    QuestionBeen questionBeen = questionBeens.get(0);
                                    MainActivity mainActivity = (MainActivity) getActivity();
                                    if (questionBeen.question_type==3){
                                        mainActivity.goMbit48Test(dataJson);
                                    }else{
                                        mainActivity.goMbit93Test(dataJson);
                                    }
                                } else {
                                    ((MainActivity) getActivity()).goMbitResult(gson.toJson(mbitResultBeen));
                                }
                            }
                        } else if (code == 100008) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            if (code == 100008) {
                                startActivity(new Intent(getActivity(), OneLoginActivity.class));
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
                // On a network failure only a toast appears; the selection stays, so the user can
                // tap start again.
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), LYCatApplication.Companion.getContext().getString(R.string.net_erro));
            }
        });
    }
}
