/*
 * Runs a multiple-choice test one question at a time from a JSON argument that holds the questions
 * and any answers already saved. onCreateView builds the views, wires the listeners, parses the
 * arguments and shows the current question, then loads the relation id stored for the question
 * set's open_kf_id or asks the server for one. position, mQuestionBeen, mAnswerSelectBeens and
 * isCanClick are shared by every handler: changeQuest redraws from position, and saveTest posts
 * each new choice and records it on success. On the last answered question the next button hands
 * the relation id to MainActivity.
 */
package com.talneren.lycat.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.OneLoginActivity;
import com.talneren.lycat.ui.adapter.NewAnswerAdapter;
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

import java.lang.reflect.Type;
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

public class Mbit48Fragment extends BaseFragment {
    private View mView;
    /**
     * Parsed question list; position indexes into it and changeQuest reads it, so it must hold at
     * least one entry.
     */
    public List<QuestionBeen> mQuestionBeens;
    private TextView mTv_question;
    private NewAnswerAdapter mAnswerAdapter;
    private int position = 0;
    private QuestionBeen mQuestionBeen;
    private TextView mTv_answer_num;
    private ZzHorizontalProgressBar mProgress;
    /**
     * Answers saved so far, one entry per answered question id with the chosen option id; seeded
     * from the "response" argument and kept up to date by saveTest.
     */
    private List<AnswerSelectBeen> mAnswerSelectBeens = new ArrayList<>();
    private TextView mTv_up_question;
    private TextView mTv_next_question;
    /**
     * Relation id that ties every saved answer and the final submit to one attempt; empty until it
     * is loaded from SpUtil or returned by getUniqueId.
     */
    private String mUniqeId;
    /**
     * Gate shared by the option, previous and next handlers; saveTest clears it while a request
     * and its 300 ms follow-up run.
     */
    private boolean isCanClick = true;
    private LinearLayout mLl_rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mbit48, container, false);
        // initView must come first because initEvent registers on the adapter it creates. initData
        // must run before the SpUtil lookup because changeQuest sets mQuestionBeen, whose
        // open_kf_id keys the stored relation id.
        initView();
        initEvent();
        initData();
        mUniqeId = SpUtil.getUniqeId(LYCatApplication.Companion.getContext(),mQuestionBeen.open_kf_id);
        Log.d("Jimmy_unqeid","mUniqeId:"+ mUniqeId);
        // An empty stored id triggers a server request; until that succeeds, saveTest ignores taps
        // on options.
        if (TextUtils.isEmpty(mUniqeId)){
            getUniqueId();
        }
        return mView;
    }

    private void initData() {
        Bundle data = getArguments();
        // The args string is a JSON object with a "question" array and an optional "response"
        // array, each parsed with Gson into a list.
        String args = data.getString("args");
        String question = "";
        String response = "";
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject(args);
            question =jsonObject.optString("question");
            response = jsonObject.optString("response");
            Gson gson = new Gson();
            Type type = new TypeToken<List<QuestionBeen>>() {}.getType();
            mQuestionBeens= gson.fromJson(question, type);
            // An empty response, or the text null that optString gives for a JSON null, keeps the
            // empty list and starts at index 0.
            if (!TextUtils.isEmpty(response)){
                if (!response.equals("null")){
                    Type type1 = new TypeToken<List<AnswerSelectBeen>>() {}.getType();
                    mAnswerSelectBeens = gson.fromJson(response,type1);
                    // This resumes at the index of the last saved answer. For example, 5 saved
                    // answers reopen at index 4, the fifth question; none reopen at index 0.
                    position = Math.max(mAnswerSelectBeens.size()-1, 0);
                }
            }
            changeQuest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        // Setting a listener makes the root clickable, so touches on empty areas stop here instead
        // of reaching views beneath the fragment.
        mLl_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mAnswerAdapter.setOnClickListener(new NewAnswerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int itemPosition, AnswerBeen answerBeen) {
                // This is false while a saveTest request is in flight and until its answer has moved
                // the view on, so a second tap cannot send another answer or move on twice.
                if (isCanClick) {
                    // A tap counts as cached only when the saved answer for this question has the
                    // same option id; picking a different option goes through saveTest, which
                    // overwrites the saved one.
                    boolean isCache = false;
                    for (AnswerSelectBeen answerSelectBeen : mAnswerSelectBeens) {
                        if (answerSelectBeen.question_id == mQuestionBeen.id) {
                            if (answerSelectBeen.option_id == answerBeen.id) {
                                isCache = true;
                            }
                        }
                    }
                    if (isCache) {
                        // Re-tapping the saved option moves on without a request; on the last
                        // question it does nothing and leaves the submit button to finish.
                        if (position < mQuestionBeens.size() - 1){
                            position++;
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
                // This button is shown only when position > 0, so position stays at 0 or above.
                // While an answer is being saved the view stays on its question.
                if (!isCanClick) {
                    return;
                }
                position--;
                changeQuest();
            }
        });
        mTv_next_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCanClick) {
                    return;
                }
                // On the last question this button reads submit and sends the whole attempt
                // instead of moving on; changeQuest shows it only once the question has a saved
                // answer.
                if (position == mQuestionBeens.size() - 1) {
                    //请求后台
                    LBSendBeen lbSendBeen = new LBSendBeen();
                    lbSendBeen.message_id = RomdomUtils.getUser();
                    lbSendBeen.open_kf_id = mQuestionBeen.open_kf_id;
                    lbSendBeen.relation_id = mUniqeId;
                    lbSendBeen.user = SpUtil.getUseId(LYCatApplication.Companion.getContext());
                    Gson gson = new Gson();
                    String s = gson.toJson(lbSendBeen);
                    Log.d("Jimmy_mbit","data:"+s);
                    // The cast assumes the fragment is hosted by MainActivity; sendMsg receives
                    // the LBSendBeen serialised as JSON.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    // The result page is added first, so it is in place when the reply comes.
                    mainActivity.goMbitResult("");
                    mainActivity.sendMsg(s,false);


                } else {
                    // Moving forward here is only possible for a question that already has an
                    // answer, since the button is hidden otherwise.
                    position++;
                    changeQuest();
                }
            }
        });
    }

    private void initView() {
        mLl_rootView = mView.findViewById(R.id.ll_rootView);
        mTv_question = mView.findViewById(R.id.tv_question);
        mTv_answer_num = mView.findViewById(R.id.tv_answer_num);
        mProgress = mView.findViewById(R.id.progress);
        mTv_up_question = mView.findViewById(R.id.tv_up_question);
        mTv_next_question = mView.findViewById(R.id.tv_next_question);
        // Both navigation buttons start hidden; changeQuest decides their visibility for each
        // question.
        mTv_up_question.setVisibility(View.GONE);
        mTv_next_question.setVisibility(View.GONE);
        RecyclerView recyclerView = mView.findViewById(R.id.recycle_answer);
        // A single-span horizontal staggered grid lays the options out in one row that scrolls
        // sideways.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        mAnswerAdapter = new NewAnswerAdapter(getContext());
        recyclerView.setAdapter(mAnswerAdapter);
    }

    /**
     * Redraws everything from position: the question text, its options, the counter, the progress
     * bar and both buttons. Callers change position first and must keep it within the list.
     */
    private void changeQuest() {
        Log.d("Jimmy_position", "position:" + position);
        Gson gson = new Gson();
        mQuestionBeen = mQuestionBeens.get(position);
        mTv_question.setText((position + 1) + ". " + mQuestionBeen.question);
        Type type_answer = new TypeToken<List<AnswerBeen>>() {
        }.getType();
        // Each question's options arrive as a JSON string in option and are parsed again on every
        // redraw.
        List<AnswerBeen> answerBeens = gson.fromJson(mQuestionBeen.option, type_answer);
        mAnswerAdapter.setData(answerBeens, mQuestionBeen.id);
        mAnswerAdapter.setAnswerSelectBeens(mAnswerSelectBeens);
        // Counter "n/total": for example, position 2 of 48 gives "3/48", where indexOf("/") is 1,
        // so "3" gets the darker colour and "/48" the lighter one.
        String answer = (position + 1) + "/" + mQuestionBeens.size();
        SpannableStringBuilder builder = new SpannableStringBuilder(answer);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#CC000000"));
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#66000000"));
        builder.setSpan(span, 0, answer.indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span1, answer.indexOf("/"), answer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_answer_num.setText(builder);
        // The bar runs up to the question count and shows position + 1, so the first of 48
        // questions shows 1 of 48 and the last fills it.
        mProgress.setMax(mQuestionBeens.size());
        mProgress.setProgress(position + 1);
        Log.d("Jimmy_progress", "position + 1:" + (position + 1));
        // The next button appears only when this question already has a saved answer, whichever
        // option it was, and reads submit on the last question.
        boolean isCache = false;
        for (AnswerSelectBeen answerSelectBeen : mAnswerSelectBeens) {
            if (mQuestionBeen.id == answerSelectBeen.question_id) {
                isCache = true;
            }
        }
        if (isCache) {
            mTv_next_question.setVisibility(View.VISIBLE);
            mTv_next_question.setText(getString(R.string.next_question));
            if (position == mQuestionBeens.size() - 1) {
                mTv_next_question.setText(getString(R.string.submit));
            }
        } else {
            mTv_next_question.setVisibility(View.GONE);
        }
        if (position > 0) {
            mTv_up_question.setVisibility(View.VISIBLE);
        } else {
            mTv_up_question.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for a relation id for this question set's open_kf_id, sending the stored
     * token. A code 200 reply stores data.id both in mUniqeId and in SpUtil under that open_kf_id,
     * so a later visit reuses it.
     */
    private void getUniqueId() {
        UniqueBeen uniqueBeen = new UniqueBeen(mQuestionBeen.open_kf_id);
        Gson gson = new Gson();
        String requestBody = gson.toJson(uniqueBeen);
        Call<String> uniqueId = HttpManager.init(getContext()).getApiRequest().getUniqueId(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody);
        uniqueId.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();

                Log.d("Jimmy_UniqueId", "body:" + body);
                JSONObject jsonObject = null;
                // response.body() is null for an unsuccessful HTTP response, and TextUtils.isEmpty
                // treats null as empty, so such replies are dropped without notice.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            mUniqeId = data.optString("id");
                            Log.d("Jimmy_id","mUniqeId:"+ mUniqeId);
                            SpUtil.putUniqeId(LYCatApplication.Companion.getContext(),mQuestionBeen.open_kf_id,mUniqeId);
                        }else {
                            FragmentActivity activity = getActivity();
                            // Code 100008 sends the user to OneLoginActivity and closes the host
                            // activity; the null check covers a reply that arrives after the
                            // fragment has left its activity.
                            if(code == 100008){
                                if (activity == null){
                                    return;
                                }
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
                // A network failure only shows a toast; the relation id stays empty, so option
                // taps are ignored until the fragment's view is created again.
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), LYCatApplication.Companion.getContext().getString(R.string.net_erro));
            }
        });
    }

    /**
     * Sends one chosen option to the server and, on success, records it locally and moves on. The
     * body carries the option's text and id, the question's text, id and open_kf_id, the relation
     * id, and the question's sort value as status.
     */
    private void saveTest(AnswerBeen answerBeen) {
        // Without a relation id the answer would be linked to no attempt.
        if (TextUtils.isEmpty(mUniqeId)) {
            return;
        }
        // Cleared here and set again in both onResponse and onFailure, so option taps are
        // re-enabled whatever the outcome (after a saved answer, once the view has moved on).
        isCanClick = false;
        SaveTestBeen saveTestBeen = new SaveTestBeen();
        saveTestBeen.answer = answerBeen.content;
        saveTestBeen.message_id = RomdomUtils.getUser();
        saveTestBeen.open_kf_id = mQuestionBeen.open_kf_id;
        saveTestBeen.option_id = answerBeen.id;
        saveTestBeen.question = mQuestionBeen.question;
        saveTestBeen.question_id = mQuestionBeen.id;
        saveTestBeen.relation_id = mUniqeId;
        saveTestBeen.status = mQuestionBeen.sort;
        Gson gson = new Gson();
        String requestBody = gson.toJson(saveTestBeen);
        Log.d("Jimmy_save", "requestBody:" + requestBody);
        Call<String> call = HttpManager.init(getContext()).getApiRequest().saveTest(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Taps are re-enabled as soon as any reply arrives, so after a reply whose code is
                // not 200 the user can tap again on the same question.
                isCanClick = true;
                String body = response.body();
                Log.d("Jimmy_lb", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        // Code 100006 is dropped without changing the saved answers or the view.
                        if (code == 100006) {
                            return;
                        }
                        if (code != 200) {
                            FragmentActivity activity = getActivity();
                            // Same sign-in handling as in getUniqueId; any other non-200 code is
                            // ignored.
                            if(code == 100008){
                                if (activity == null){
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), OneLoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                            return;
                        }
                        // An existing entry for this question gets the new option id; otherwise a
                        // new entry is appended, so the list keeps one entry per answered
                        // question.
                        boolean isCache = false;
                        for (AnswerSelectBeen answerSelectBeen : mAnswerSelectBeens) {
                            if (answerSelectBeen.question_id == mQuestionBeen.id) {
                                answerSelectBeen.option_id = answerBeen.id;
                                isCache = true;
                            }
                        }

                        if (!isCache) {
                            AnswerSelectBeen answerSelectBeen = new AnswerSelectBeen();
                            answerSelectBeen.option_id = answerBeen.id;
                            answerSelectBeen.question_id = mQuestionBeen.id;
                            mAnswerSelectBeens.add(answerSelectBeen);
                        }
                        // Passes the updated selections to the adapter before the pause, while the
                        // current question is still shown.
                        mAnswerAdapter.setAnswerSelectBeens(mAnswerSelectBeens);
                        // The updated selection stays visible for 300 ms before the next question
                        // replaces it; taps wait until then.
                        isCanClick = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The user may have left the screen during the pause.
                                if (!isAdded()) {
                                    return;
                                }
                                isCanClick = true;

                                // After the last question the view stays put and the submit button
                                // appears; otherwise position advances and changeQuest redraws.
                                // With 48 questions, saving at position 47 shows submit, and
                                // saving at position 46 moves to 47.
                                if (position == mQuestionBeens.size() - 1) {
                                    mTv_next_question.setVisibility(View.VISIBLE);
                                    mTv_next_question.setText(getString(R.string.submit));
                                } else {
                                    position++;
                            changeQuest();
                               }
                            }
                        }, 300);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request leaves the saved answers and the view as they were, so the user
                // can simply tap again.
                isCanClick = true;
            }
        });
    }
}
