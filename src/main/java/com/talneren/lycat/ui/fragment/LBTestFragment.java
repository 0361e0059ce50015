/*
 * Runs a multi-question test one question at a time, built from a JSON "args" argument that holds
 * the question list and any answers already saved. The fragment keeps a current index and a list
 * of saved answers. changeQuest redraws the question, its options, the counter, the progress bar
 * and the navigation buttons from that state. Tapping a new option posts it through saveTest,
 * which on success records it locally and moves on, while tapping the option already saved just
 * moves forward. Answers need a session ID, read from SpUtil per open_kf_id or fetched by
 * getUniqueId. On the last question the next button becomes submit and hands a message to
 * MainActivity.
 */
package com.talneren.lycat.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.OneLoginActivity;
import com.talneren.lycat.ui.adapter.AnswerAdapter;
import com.talneren.lycat.ui.been.AnswerBeen;
import com.talneren.lycat.ui.been.AnswerSelectBeen;
import com.talneren.lycat.ui.been.LBSendBeen;
import com.talneren.lycat.ui.been.QuestionBeen;
import com.talneren.lycat.ui.been.SaveTestBeen;
import com.talneren.lycat.ui.been.UniqueBeen;
import com.talneren.lycat.ui.weight.ZzHorizontalProgressBar;
import com.talneren.silent.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.RomdomUtils;
import util.SpUtil;
import util.ToastUtil;

/**
 * Several callbacks cast getActivity() to MainActivity, so hosting this fragment in any other
 * activity throws ClassCastException there.
 */
public class LBTestFragment extends BaseFragment
{
    private LinearLayout mLl_rootView;
    private TextView mTv_question;
    private TextView mTv_answer_num;
    private ZzHorizontalProgressBar mProgress;
    private AnswerAdapter mAnswerAdapter;
    private View mView;
    public List<QuestionBeen> mQuestionBeens;
    private TextView mTv_up_question;
    private TextView mTv_next_question;
    /**
     * Zero-based index into mQuestionBeens that changeQuest reads, so every change must keep it
     * within 0..size-1 or the list lookup throws.
     */
    private int position = 0;
    /**
     * The question at position, set only by changeQuest; onCreateView and the network callbacks
     * read its id and open_kf_id, so it is null until initData has run.
     */
    private QuestionBeen mQuestionBeen;
    /**
     * Holds one entry per question_id, because saveTest rewrites an existing entry instead of
     * adding a second; initData replaces the whole list when the arguments carry saved answers.
     */
    private List<AnswerSelectBeen> mAnswerSelectBeens = new ArrayList<>();
    /**
     * Empty until read from SpUtil or returned by getUniqueId; saveTest does nothing while it is
     * empty.
     */
    private String mUniqeId;
    /**
     * Cleared in saveTest before the request and set back in both of its callbacks; the option,
     * back and next listeners ignore input while it is false.
     */
    private boolean isCanClick = true;//防止快速连点 重复提交

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_l_b_test,container,false);
        // The order matters: changeQuest, called from initData, writes to the views and adapter
        // made in initView, and the ID lookup below needs the mQuestionBeen that initData sets.
        initView();
        initEvent();
        initData();
        // The cached ID is keyed by open_kf_id, so each test keeps its own session and the network
        // is asked only when nothing is cached.
        mUniqeId = SpUtil.getUniqeId(LYCatApplication.Companion.getContext(),mQuestionBeen.open_kf_id);
        Log.d("Robin_unqeid","mUniqeId:"+mUniqeId);
        if(TextUtils.isEmpty(mUniqeId)){
            getUniqueId();
        }
        return mView;
    }

    private void initData() {
        // A fragment created without an arguments bundle throws NullPointerException here.
        String args = getArguments().getString("args");
        try {
            JSONObject jsonObject = new JSONObject(args);
            String quest_args = jsonObject.optString("question");
            String ans_args = jsonObject.optString("response");
            Gson gson = new Gson();
            mQuestionBeens = gson.fromJson(quest_args,new TypeToken<List<QuestionBeen>>(){}.getType());
            // optString gives "" for a missing key and the text "null" for a JSON null, so both
            // mean there are no saved answers.
            if(!TextUtils.isEmpty(ans_args)&&!ans_args.equals("null")){
                mAnswerSelectBeens = gson.fromJson(ans_args,new TypeToken<List<AnswerSelectBeen>>(){}.getType());
                // Resumes at the entry matching the saved count, e.g. 3 saved answers give
                // position 2, the third question; an empty list gives 0.
                position = Math.max(mAnswerSelectBeens.size()-1, 0);
            }
            changeQuest();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void changeQuest() {
        Log.d("Robin_position","position:"+position);
        Gson gson = new Gson();
        mQuestionBeen = mQuestionBeens.get(position);
        // Stores the question type in application-wide state each time the question changes.
        LYCatApplication.Companion.setQuestion_type(mQuestionBeen.question_type);
        mTv_question.setText((position+1)+". "+mQuestionBeen.question);
        // The option field is itself a JSON array string, parsed again on every visit to the
        // question.
        List<AnswerBeen> answerBeens = gson.fromJson(mQuestionBeen.option,new TypeToken<List<AnswerBeen>>(){}.getType());
        mAnswerAdapter.setData(answerBeens,mQuestionBeen.id);
        mAnswerAdapter.setAnswerSelectBeens(mAnswerSelectBeens);// 重新绑定已选择的答案
        // For "3/10", indexOf("/") is 1, so span1 colours "3" in 80% alpha black and span2 colours
        // "/10" in 40% alpha black.
        String a_num = (position+1)+"/"+mQuestionBeens.size();
        SpannableStringBuilder span = new SpannableStringBuilder(a_num);
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#CC000000"));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#66000000"));
        span.setSpan(span1,0,a_num.indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(span2,a_num.indexOf("/"),a_num.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_answer_num.setText(span);
        // Max is the question count and progress is position+1, so the bar is full only on the
        // last question.
        mProgress.setMax(mQuestionBeens.size());
        mProgress.setProgress((position+1));
        Log.d("Robin_progress","position + 1:"+(position+1));
        // The next button appears only once this question has a saved answer, so the user cannot
        // skip ahead unanswered; on the last question it reads submit.
        boolean isHasResult = false;
        for(AnswerSelectBeen answerSelectBeen:mAnswerSelectBeens){
            if(mQuestionBeen.id==answerSelectBeen.question_id){
                isHasResult = true;
            }
        }
        if(isHasResult){
            mTv_next_question.setVisibility(View.VISIBLE);
            mTv_next_question.setText(getString(R.string.next_question));
            if(position==mQuestionBeens.size()-1){
                mTv_next_question.setText(getString(R.string.submit));
            }
        }else {
            mTv_next_question.setVisibility(View.GONE);
        }
        if(position>0){
            mTv_up_question.setVisibility(View.VISIBLE);
        }else {
            mTv_up_question.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        mLl_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截点击，防止穿透
            }
        });
        mAnswerAdapter.setOnClickListener(new AnswerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int itemPosition, AnswerBeen answerBeen) {
                // Tapping the option already saved for this question only advances, and does
                // nothing on the last question; any other option goes to saveTest, which covers
                // both a first answer and a changed one.
                if(isCanClick) {
                    boolean isHasResult = false;
                    for (AnswerSelectBeen answerSelectBeen : mAnswerSelectBeens) {
                        if (answerSelectBeen.question_id == mQuestionBeen.id) {
                            if (answerSelectBeen.option_id == answerBeen.id) {
                                isHasResult = true;
                            }
                        }
                    }
                    if (isHasResult) {
                        if (position < mQuestionBeens.size() - 1) {
                            position = position + 1;
                            changeQuest();
                        }
                    } else {
                        saveTest(answerBeen);
                    }
                }

            }
        });
        mTv_up_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is only visible when position is above 0, so the index cannot go
                // below zero here. While an answer is being saved the view stays on its question.
                if (!isCanClick) return;
                position = position-1;
                changeQuest();
            }
        });
        mTv_next_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCanClick) return;
                // On the last question the button is submit: it sends a fresh message_id with the
                // session ID and user ID to MainActivity.sendMsg instead of moving on.
                if(position==mQuestionBeens.size()-1){
                    LBSendBeen lbSendBeen = new LBSendBeen();
                    lbSendBeen.message_id  = RomdomUtils.getUser();
                    lbSendBeen.open_kf_id = mQuestionBeen.open_kf_id;
                    lbSendBeen.relation_id = mUniqeId;
                    lbSendBeen.user = SpUtil.getUseId(LYCatApplication.Companion.getContext());
                    String message = new Gson().toJson(lbSendBeen);
                    ((MainActivity)getActivity()).sendMsg(message,false);
                }else {
                    // This button is shown only when the current question has a saved answer, so
                    // moving forward here never passes an unanswered question.
                    position = position+1;
                    changeQuest();
                }
            }
        });
    }

    private void initView() {
        // All of these IDs must exist in fragment_l_b_test, or the calls below throw
        // NullPointerException.
        mLl_rootView = mView.findViewById(R.id.ll_rootView);
        mTv_question = mView.findViewById(R.id.tv_question);
        mTv_answer_num = mView.findViewById(R.id.tv_answer_num);
        mProgress = mView.findViewById(R.id.progress);
        mTv_up_question = mView.findViewById(R.id.tv_up_question);
        mTv_next_question = mView.findViewById(R.id.tv_next_question);
        // Both buttons start hidden; changeQuest decides their visibility from the saved answers
        // and position.
        mTv_up_question.setVisibility(View.GONE);
        mTv_next_question.setVisibility(View.GONE);
        RecyclerView recyclerView = mView.findViewById(R.id.recycle_answer);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created here so that initEvent can attach the item listener and changeQuest can load
        // data into it.
        mAnswerAdapter = new AnswerAdapter(getContext());
        recyclerView.setAdapter(mAnswerAdapter);
    }

    /**
     * 获取本次测试的唯一ID，作为会话参数
     */
    private void getUniqueId() {
        // The request body is the test's open_kf_id serialised as JSON, sent with the stored
        // token.
        UniqueBeen uniqueBeen = new UniqueBeen(mQuestionBeen.open_kf_id);
        Gson gson = new Gson();
        String message = gson.toJson(uniqueBeen);
        HttpManager.init(getContext()).getApiRequest().getUniqueId(SpUtil.getToken(LYCatApplication.Companion.getContext()),message).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Robin_lb","body:"+body);

                // An empty body, a non-200 code other than 100008, and a failure all leave nothing
                // stored. In those cases mUniqeId stays empty, no answer is sent, and the next
                // onCreateView asks for it again.
                if (TextUtils.isEmpty(body))return;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    if(code==200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The ID is kept in memory for saveTest and cached under open_kf_id, so
                        // the next onCreateView finds it and skips this request.
                        mUniqeId = data.optString("id");
                        Log.d("Robin_id","mUniqeId:"+mUniqeId);
                        SpUtil.putUniqeId(LYCatApplication.Companion.getContext(),mQuestionBeen.open_kf_id,mUniqeId);
                    }else {
                        FragmentActivity activity = getActivity();
                        // Code 100008 opens OneLoginActivity and finishes the host activity,
                        // ending the test; any other code is ignored.
                        if (code == 100008) {
                            if (activity == null) return;
                            startActivity(new Intent(getActivity(), OneLoginActivity.class));
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Uses the application context, so the toast still shows if the fragment has been
                // detached.
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), LYCatApplication.Companion.getContext().getString(R.string.net_erro));
            }
        });
    }

    /**
     *保存用户答案
     */
    private void saveTest(AnswerBeen answerBeen) {
        // An answer without the session ID would be linked to no session.
        if (TextUtils.isEmpty(mUniqeId)) return;
        // The early return above leaves the flag set, so input stays enabled when no session ID
        // exists.
        isCanClick = false;
        SaveTestBeen saveTestBeen = new SaveTestBeen();
        saveTestBeen.answer =answerBeen.content;
        saveTestBeen.message_id = RomdomUtils.getUser();
        saveTestBeen.open_kf_id = mQuestionBeen.open_kf_id;
        saveTestBeen.option_id = answerBeen.id;
        saveTestBeen.question = mQuestionBeen.question;
        saveTestBeen.question_id = mQuestionBeen.id;
        saveTestBeen.relation_id = mUniqeId;
        // status carries the question's sort value.
        saveTestBeen.status = mQuestionBeen.sort;
        String requestBody = new Gson().toJson(saveTestBeen);
        Log.d("Robin_lb","requestBody:"+requestBody);
        HttpManager.init(getContext()).getApiRequest().saveTest(SpUtil.getToken(LYCatApplication.Companion.getContext()),requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Robin_lb","body:"+body);
                // Re-enabled before any body check, so an empty body, an error code or a parse
                // failure still unlocks input.
                isCanClick = true;
                if(TextUtils.isEmpty(body))return;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    // Code 100006 leaves the local answers and the view as they were.
                    if(code==100006){
                        return;
                    }
                    if(code==200) {
                        // The user may have left the screen while the answer was being saved.
                        if (!isAdded()) return;
                        // Because input was blocked during the request, mQuestionBeen and position
                        // still refer to the question this answer was sent for. The loop rewrites
                        // an existing entry, e.g. a change from option 12 to option 14, or the
                        // block below appends a new one.
                        boolean isHasQuestId = false;
                        for (AnswerSelectBeen answerSelectBeen : mAnswerSelectBeens) {
                            if (answerSelectBeen.question_id == mQuestionBeen.id) {
                                isHasQuestId = true;
                                answerSelectBeen.option_id = answerBeen.id;
                            }
                        }
                        if (!isHasQuestId) {
                            AnswerSelectBeen answerSelectBeen = new AnswerSelectBeen();
                            answerSelectBeen.option_id = answerBeen.id;
                            answerSelectBeen.question_id = mQuestionBeen.id;
                            mAnswerSelectBeens.add(answerSelectBeen);
                        }
                        mAnswerAdapter.setAnswerSelectBeens(mAnswerSelectBeens);
                        // On the last question the view stays put and the next button turns into
                        // submit; otherwise it moves straight to the next question.
                        if (position == mQuestionBeens.size() - 1) {
                            mTv_next_question.setVisibility(View.VISIBLE);
                            mTv_next_question.setText(getString(R.string.submit));
                        } else {
                            position = position + 1;
                            changeQuest();
                        }
                    }else {
                        FragmentActivity activity = getActivity();
                        if (code == 100008) {
                            if (activity == null) return;
                            startActivity(new Intent(getActivity(), OneLoginActivity.class));
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                isCanClick = true;
            }
        });
    }

    /**
     * Fetches the result for this test's open_kf_id and passes the data.result string to
     * MainActivity.goLBResult on code 200; 100008 opens the login screen, and failures are silent.
     */
    private void getLbResult() {
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        HttpManager.init(getContext()).getApiRequest().getLbResult(token,mQuestionBeen.open_kf_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Robin_lb","body:"+body);
                if(TextUtils.isEmpty(body))return;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    if(code==200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String result = data.optString("result");
                        if(getActivity()==null)return;
                        ((MainActivity)getActivity()).goLBResult(result);
                    }else {
                        FragmentActivity activity = getActivity();
                        if (code == 100008) {
                            if (activity == null) return;
                            startActivity(new Intent(getActivity(), OneLoginActivity.class));
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Public entry point for outside code; the JSONObject is built only as a check, so text that
     * is not a JSON object is logged and dropped, and valid text goes unchanged to goLBResult.
     */
    public void acceptMsg(String message) {
        Log.d("Robin_test","message:"+message);
        try {
            JSONObject jsonObject  = new JSONObject(message);
            if(getActivity()==null)return;
            ((MainActivity)getActivity()).goLBResult(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
