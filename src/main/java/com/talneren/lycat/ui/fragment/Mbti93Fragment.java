/*
 * Runs a questionnaire one question at a time from a JSON string passed in the fragment arguments,
 * saves each chosen option to the server, and on the last question submits through the host
 * MainActivity. initData parses the question list and any saved answers. changeQuest then renders
 * the question at the shared cursor position, which every click handler moves. mAnswerSelectBeens
 * holds the saved question_id/option_id pairs and decides whether the next button appears. A
 * relation id is read from preferences or fetched by getUniqueId, and saveTest sends nothing until
 * it exists. isCanClick blocks every click handler while a save is in flight.
 */
package com.talneren.lycat.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

public class Mbti93Fragment extends BaseFragment {
    private View mView;
    private TextView mTv_question;
    private RecyclerView recycle_answer;
    private AnswerAdapter mAnswerAdapter;
    private QuestionBeen mQuestionBeen;
    /**
     * Questions in display order, parsed once in initData; position indexes into this list.
     */
    public List<QuestionBeen> mQuestionBeens;
    private TextView mTv_answer_num;
    /**
     * Zero-based index of the shown question. Handlers keep it within 0..size-1 through the up
     * button being hidden at 0 and the size checks before incrementing.
     */
    private int position = 0;
    private LinearLayout mLl_rootView;
    private ZzHorizontalProgressBar mProgress;
    /**
     * Relation id sent with every save and with the final submit; empty until loaded from
     * preferences or returned by getUniqueId.
     */
    private String mUniqeId;
    private TextView mTv_up_question;
    private TextView mTv_next_question;
    /**
     * Answers already saved, one question_id/option_id pair per entry. Filled from the "response"
     * array and then updated after each successful save.
     */
    private List<AnswerSelectBeen> mAnswerSelectBeens = new ArrayList<>();
    /**
     * Cleared by saveTest before its request and set again in both callbacks, so taps cannot start
     * a second save while one is pending.
     */
    private boolean isCanClick = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_l_b_test, container, false);
        initView();
        initEvent();
        initData();
        // initView must run before initData because changeQuest writes to the views and adapter,
        // and initData must run before this line because changeQuest sets mQuestionBeen, whose
        // open_kf_id keys the stored relation id.
        mUniqeId = SpUtil.getUniqeId(LYCatApplication.Companion.getContext(), mQuestionBeen.open_kf_id);
        Log.d("Jimmy_unqeid", "mUniqeId:" + mUniqeId);
        if (TextUtils.isEmpty(mUniqeId)) {
            getUniqueId();
        }
        return mView;
    }

    private void initData() {
        Bundle args = getArguments();
        // Expects a JSON object string under the key "args" holding a "question" array and an
        // optional "response" array of saved answers.
        String mbtiData = args.getString("args");
        try {
            JSONObject jsonObject = new JSONObject(mbtiData);
            String questions = jsonObject.optString("question");
            String response = jsonObject.optString("response");
            Gson gson = new Gson();
            mQuestionBeens = gson.fromJson(questions, new TypeToken<List<QuestionBeen>>() {
            }.getType());
            // Android's optString returns the text "null" for a JSON null, so that value is
            // treated the same as no saved answers.
            if (!TextUtils.isEmpty(response) && !response.equals("null")) {
                mAnswerSelectBeens = gson.fromJson(response, new TypeToken<List<AnswerSelectBeen>>() {
                }.getType());
                Log.d("Jimmy_answer", "mAnswerSelectBeens:" + mAnswerSelectBeens.size());
                // Resumes at the index equal to the number of saved answers minus one. For
                // example, 5 saved answers give position 4, which is shown as question 5. An
                // empty list gives 0.
                position = Math.max(mAnswerSelectBeens.size() - 1, 0);
            }
            // Runs with or without saved answers; with none, position stays 0 and the first
            // question is shown.
            changeQuest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Precondition: position is a valid index into mQuestionBeens. Each question's options are
     * stored as a JSON string and are parsed here on every change, and the adapter receives both
     * the options and the saved answers so it can mark the chosen one.
     */
    private void changeQuest() {
        Log.d("Jimmy_position", "position:" + position);
        Gson gson = new Gson();
        mQuestionBeen = mQuestionBeens.get(position);
        mTv_question.setText((position + 1) + ". " + mQuestionBeen.question);
        List<AnswerBeen> answerBeens = gson.fromJson(mQuestionBeen.option, new TypeToken<List<AnswerBeen>>() {
        }.getType());
        mAnswerAdapter.setData(answerBeens, mQuestionBeen.id);
        mAnswerAdapter.setAnswerSelectBeens(mAnswerSelectBeens);
        // Counter example: position 4 of 10 questions gives prefix "5/" and text "5/10";
        // indexOf("/") is 1, so "5" (0..1) gets the darker colour and "/10" (1..4) the lighter
        // one.
        String prefix = position + 1 + "/";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(prefix + mQuestionBeens.size());
        ForegroundColorSpan colorSpanOne = new ForegroundColorSpan(Color.parseColor("#CC000000"));
        ForegroundColorSpan colorSpanTwo = new ForegroundColorSpan(Color.parseColor("#66000000"));
        spannableStringBuilder.setSpan(colorSpanOne, 0, (prefix).indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(colorSpanTwo, (prefix).indexOf("/"), (prefix + mQuestionBeens.size()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_answer_num.setText(spannableStringBuilder);
        mProgress.setMax(mQuestionBeens.size());
        mProgress.setProgress(position + 1);
        Log.d("Jimmy_progress", "position + 1:" + (position + 1));

        // The next button appears only once the current question has a saved answer, which forces
        // an answer before moving on; on the last question the same button reads submit.
        boolean isAnswed = false;
        for (AnswerSelectBeen answerSelectBeen : mAnswerSelectBeens) {
            if (mQuestionBeen.id == answerSelectBeen.question_id) {
                isAnswed = true;
            }
        }
        if (isAnswed) {
            mTv_next_question.setVisibility(View.VISIBLE);
            mTv_next_question.setText(getString(R.string.next_question));
            if (position == mQuestionBeens.size() - 1) {
                mTv_next_question.setText(getString(R.string.submit));
            }
        } else {
            mTv_next_question.setVisibility(View.GONE);
        }

        // Hiding the up button on the first question keeps position from going below 0.
        if (position > 0) {
            mTv_up_question.setVisibility(View.VISIBLE);
        } else {
            mTv_up_question.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        // Setting a listener makes the root clickable, so taps on blank areas are consumed here
        // instead of reaching views behind the fragment.
        mLl_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mAnswerAdapter.setOnClickListener(new AnswerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int itemPosition, AnswerBeen answerBeen) {
                if (!isCanClick) {
                    return;
                }

                // Tapping the option already saved for this question only advances, with no
                // request, and does nothing on the last question. Any other option, including a
                // change to an earlier answer, goes to saveTest.
                boolean isAnswed = false;
                for (AnswerSelectBeen answerSelectBeen : mAnswerSelectBeens) {
                    if (answerSelectBeen.question_id == mQuestionBeen.id && answerSelectBeen.option_id == answerBeen.id) {
                        isAnswed = true;
                    }
                }

                if (isAnswed) {
                    if (position < mQuestionBeens.size() - 1) {
                        position++;
                        changeQuest();
                    }
                } else {
                    saveTest(answerBeen);
                }
            }
        });

        mTv_up_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // On the last question the button submits. It serialises a message with a fresh
                // message id, open_kf_id, the relation id and the user id, then hands it to
                // MainActivity.sendMsg. The cast assumes the host is MainActivity.
                if (position == mQuestionBeens.size() - 1) {
                    LBSendBeen lbSendBeen = new LBSendBeen();
                    lbSendBeen.message_id = RomdomUtils.getUser();
                    lbSendBeen.open_kf_id = mQuestionBeen.open_kf_id;
                    lbSendBeen.relation_id = mUniqeId;
                    lbSendBeen.user = SpUtil.getUseId(LYCatApplication.Companion.getContext());
                    Gson gson = new Gson();
                    String requestBody = gson.toJson(lbSendBeen);
                    MainActivity mainActivity = (MainActivity) getActivity();
                    // The result page is added first, so it is in place when the reply comes.
                    mainActivity.goMbitResult("");
                    mainActivity.sendMsg(requestBody, false);
                } else {
                    // The button is only visible when the current question is answered, so this
                    // step never skips an unanswered question.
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
        // Both navigation buttons start hidden; changeQuest sets their real visibility for each
        // question.
        mTv_up_question.setVisibility(View.GONE);
        mTv_next_question.setVisibility(View.GONE);
        recycle_answer = mView.findViewById(R.id.recycle_answer);
        recycle_answer.setLayoutManager(new LinearLayoutManager(getContext()));
        mAnswerAdapter = new AnswerAdapter(getContext());
        recycle_answer.setAdapter(mAnswerAdapter);
    }

    /**
     * Posts the open_kf_id to get a relation id. On code 200 it keeps data.id in the field and
     * stores it in preferences under that open_kf_id, so later openings of the same test skip this
     * call. Code 100008 opens OneLoginActivity and finishes the host. On failure only a network
     * toast is shown, and the id stays empty, so saveTest keeps returning early.
     */
    private void getUniqueId() {
        UniqueBeen uniqueBeen = new UniqueBeen(mQuestionBeen.open_kf_id);
        Gson gson = new Gson();
        String requestBody = gson.toJson(uniqueBeen);
        HttpManager.init(getContext()).getApiRequest().getUniqueId(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_lb", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            mUniqeId = data.optString("id");
                            Log.d("Jimmy_id", "mUniqeId:" + mUniqeId);
                            SpUtil.putUniqeId(LYCatApplication.Companion.getContext(), mQuestionBeen.open_kf_id, mUniqeId);
                        } else if (code == 100008) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            startActivity(new Intent(getActivity(), OneLoginActivity.class));
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), LYCatApplication.Companion.getContext().getString(R.string.net_erro));
            }
        });
    }

    /**
     * Clicks stay blocked until the request returns. Both onResponse and onFailure re-enable them,
     * so a failed request never leaves the list locked. Without a relation id nothing is sent.
     */
    private void saveTest(AnswerBeen answerBeen) {
        if (TextUtils.isEmpty(mUniqeId)) {
            return;
        }
        isCanClick = false;
        // The request carries the answer text and option id, the question text and id, the
        // relation id, the question's sort value as status, and a fresh message id.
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
        Log.d("Jimmy_lb", "requestBody:" + requestBody);
        HttpManager.init(getContext()).getApiRequest().saveTest(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_lb", "body:" + body);
                isCanClick = true;
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        // Code 100006 leaves the local answers and position unchanged; clicks were
                        // already re-enabled above.
                        if (code == 100006) {
                            return;
                        } else if (code == 200) {
                            // The user may have left the screen while the answer was being saved.
                            if (!isAdded()) {
                                return;
                            }
                            // An existing entry for this question gets the new option id; if there
                            // is none, a new pair is appended. The adapter is then refreshed to
                            // show the choice.
                            boolean isAnswerd = false;
                            for (AnswerSelectBeen answerSelectBeen : mAnswerSelectBeens) {
                                if (answerSelectBeen.question_id == mQuestionBeen.id) {
                                    answerSelectBeen.option_id = answerBeen.id;
                                    isAnswerd = true;
                                }
                            }
                            if (!isAnswerd) {
                                AnswerSelectBeen answerSelectBeen = new AnswerSelectBeen();
                                answerSelectBeen.option_id = answerBeen.id;
                                answerSelectBeen.question_id = mQuestionBeen.id;
                                mAnswerSelectBeens.add(answerSelectBeen);
                            }
                            mAnswerAdapter.setAnswerSelectBeens(mAnswerSelectBeens);
                            // After saving the last question the screen stays put and shows
                            // submit; otherwise it moves on automatically, so each fresh answer
                            // advances one step.
                            if (position == mQuestionBeens.size() - 1) {
                                mTv_next_question.setVisibility(View.VISIBLE);
                                mTv_next_question.setText(getString(R.string.submit));
                            } else {
                                position++;
                                changeQuest();
                            }
                        } else if (code == 100008) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            startActivity(new Intent(getActivity(), OneLoginActivity.class));
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                isCanClick = true;
            }
        });
    }

    /**
     * Fetches the stored result for this open_kf_id and passes data.result to
     * MainActivity.goLBResult. Code 100008 sends the user to OneLoginActivity; a network failure
     * is ignored.
     */
    private void getLbResult() {
        String token = SpUtil.getToken(LYCatApplication.Companion.getContext());
        HttpManager.init(getContext()).getApiRequest().getLbResult(token, mQuestionBeen.open_kf_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("Jimmy_lb", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String result = data.optString("result");
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.goLBResult(result);
                        } else if (code == 100008) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            startActivity(new Intent(getActivity(), OneLoginActivity.class));
                            getActivity().finish();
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
     * Takes a reply message and forwards the whole raw string to MainActivity.goLBResult. A
     * message that does not parse as a JSON object is only logged, and nothing is forwarded.
     */
    public void acceptMsg(String message) {
        Log.d("Jimmy_test", "message:" + message);
        try {
            JSONObject object = new JSONObject(message);
            object.optString("result");
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.goLBResult(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
