/*
 * Shows the introduction to one scale test and decides where its start button leads. initData
 * takes the position from MainActivity.getLbPosition, picks that entry from a JSON list stored by
 * SpUtil, and shows its title, description and notes. The start button connects the socket through
 * MainActivity and calls getNaire, which fetches the questionnaire for the entry's kf_id. A stored
 * result that is not empty opens the result screen. Otherwise the first question's question_type
 * picks the classic or the new questionnaire screen. Code 100008 opens OneLoginActivity and
 * finishes the host activity.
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
import com.talneren.lycat.ui.adapter.NoteAdapter;
import com.talneren.lycat.ui.been.LbResultBeen;
import com.talneren.lycat.ui.been.LbTestBeen;
import com.talneren.lycat.ui.been.QuestionBeen;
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

public class ScaleOptionFragment extends BaseFragment {
    /**
     * Set in initData from the selected entry's own type, not from the list position.
     */
    public int type;
    private GradientTextView mTv_title;
    private CBAlignTextView mTv_des;
    private NoteAdapter mNoteAdapter;
    /**
     * Assigned in initData; getNaire reads kf_id from it, so the start button only works after
     * onCreateView has run initData.
     */
    private LbTestBeen mLbTestBeen;
    private LinearLayout mLl_rootView;
    private TextView mTv_start_test;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_scale_option, container,false);
        initView();
        initEvent();
        initData();
        return mView;
    }

    private void initData() {
        // Local index into the stored list, which shadows the type field.
        int type = ((MainActivity) getActivity()).getLbPosition();
        String customerInfo = SpUtil.getCustomerInfo(LYCatApplication.Companion.getContext());
        Gson gson = new Gson();
        // Customer info holds a JSON array of LbTestBeen, and the position from MainActivity must
        // fall inside it.
        List<LbTestBeen> lbTestBeen = gson.fromJson(customerInfo, new TypeToken<List<LbTestBeen>>() {}.getType());
        mLbTestBeen = lbTestBeen.get(type);
        this.type = mLbTestBeen.type;
        // note is itself a JSON string that encodes a list of strings, so it is parsed a second
        // time here.
        List<String> noteList = gson.fromJson(mLbTestBeen.note, new TypeToken<List<String>>() {}.getType());
        mTv_title.setGradientText(mLbTestBeen.kf_name);
        mTv_des.setText(mLbTestBeen.description);
        mTv_des.setTextIsSelectable(true);
        mNoteAdapter.setData(noteList);
    }

    private void initEvent() {
        // Setting a listener makes the root clickable, so taps on empty areas are consumed here
        // instead of reaching views underneath.
        mLl_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mTv_start_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v))return;
                ((MainActivity)getActivity()).connectLBSocket();

                //已有测试结果的用户直接进入结果界面，避免二次测试
                getNaire();
            }
        });
    }

    private void initView() {
        mTv_title = mView.findViewById(R.id.tv_title);
        mTv_des = mView.findViewById(R.id.tv_des);
        mLl_rootView = mView.findViewById(R.id.ll_rootView);
        mTv_start_test = mView.findViewById(R.id.tv_start_test);
        // Notes are listed vertically through NoteAdapter, which receives its data later in
        // initData.
        RecyclerView recycleNote = mView.findViewById(R.id.recycle_note);
        recycleNote.setLayoutManager(new LinearLayoutManager(getContext()));
        mNoteAdapter = new NoteAdapter(getContext());
        recycleNote.setAdapter(mNoteAdapter);
    }

    private void getNaire() {
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        HttpManager.init(getContext()).getApiRequest().getNaire(token,mLbTestBeen.kf_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_lb","body:"+body);
                if(TextUtils.isEmpty(body))return;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    if(code==200){
                        FragmentActivity activity = getActivity();
                        if(activity==null)return;
                        // The whole data object is kept as a string and handed unchanged to either
                        // questionnaire screen, while a parsed copy is read below.
                        String question = jsonObject.optString("data");
                        JSONObject data = jsonObject.optJSONObject("data");
                        String res = data.optString("result");
                        String quest = data.optString("question");
                        Gson gson = new Gson();
                        // question is a JSON string holding a list; only its first entry's
                        // question_type is used, and it is stored on the application for later
                        // screens.
                        List<QuestionBeen> alllist = gson.fromJson(quest, new TypeToken<List<QuestionBeen>>() {}.getType());
                        QuestionBeen been = alllist.get(0);
                        LYCatApplication.Companion.setQuestion_type(been.question_type);
                        Log.d("Jimmy_lb","result:"+res);
                        // The server may send the literal text "null" for a missing result, so
                        // both that and an empty string count as no result.
                        if(!TextUtils.isEmpty(res)&&!res.equals("null")){
                            List<LbResultBeen> resultlist = gson.fromJson(res, new TypeToken<List<LbResultBeen>>() {}.getType());
                            LbResultBeen lbResultBeen = resultlist.get(0);
                            // The result's open_kf_id and relation_id are saved before routing,
                            // whichever screen follows.
                            SpUtil.putUniqeId(LYCatApplication.Companion.getContext(),lbResultBeen.open_kf_id,lbResultBeen.relation_id);
                            // An entry with an empty result is an unfinished test and reopens the
                            // questionnaire; for example, question_type 3 goes to goNewLBtest and
                            // 1 goes to goLBtest.
                            if(TextUtils.isEmpty(lbResultBeen.result)){
                                //进入问卷
                                if(been.question_type!=3) {
                                    ((MainActivity) getActivity()).goLBtest(question);
                                }else {
                                    ((MainActivity)getActivity()).goNewLBtest(question);
                                }
                            }else {
                                //进入结果界面
                                ((MainActivity) getActivity()).goLBResult(gson.toJson(lbResultBeen));
                            }
                        }else {
                            //进入问卷
                            if(been.question_type!=3) {
                                ((MainActivity) getActivity()).goLBtest(question);
                            }else {
                                ((MainActivity)getActivity()).goNewLBtest(question);
                            }
                        }
                    }else {
                        FragmentActivity activity = getActivity();
                        // Code 100008 leads to OneLoginActivity and finishes the host; any other
                        // code besides 200 is ignored.
                        if (code==100008){
                            if(activity==null) {
                                return;
                            }
                            if(code==100008){
                                startActivity(new Intent(getActivity(),OneLoginActivity.class));
                                getActivity().finish();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the user stays on this screen.
                    e.printStackTrace();
                }
            }

            // A network failure leaves the user on this screen with no message.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
}
