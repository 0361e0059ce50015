/*
 * Runs a paged question-and-answer flow inside MainActivity. initData reads the question list and
 * any saved selections from the "args" argument, and changeQuest draws the question at position
 * with its options, counter, progress bar and navigation buttons. Tapping an option either moves
 * on, if that option is already saved, or posts it through saveTest, which records it in
 * mAnswerSelectBeens on a 200 reply and then advances. The option, previous and next handlers
 * share the isCanClick flag, and saving needs the relation id mUniqeId, which comes from SpUtil or
 * from getUniqueId. On the last question, next sends a summary through MainActivity.sendMsg, and
 * acceptMsg hands the reply to MainActivity.goLBResult.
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

import androidx.annotation.Nullable;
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

public class LbType3Fragment extends BaseFragment {
    private TextView tv_disagree;
    private TextView mTv_agree;
    private TextView mTv_question;
    private TextView mTv_answer_num;
    private TextView mTv_up_question;
    private ZzHorizontalProgressBar mProgress;
    private TextView mTv_next_question;
    private View mView;
    /**
     * Index into mQuestionBeens of the question on screen. Every caller keeps it between 0 and
     * size - 1 before calling changeQuest.
     */
    private int position = 0;
    public List<QuestionBeen> mQuestionBeens;
    private NewAnswerAdapter mAnswerAdapter;
    /**
     * The question at position. changeQuest replaces it each time, and the save, submit and id
     * requests read their ids from it.
     */
    private QuestionBeen mQuestionBeen;
    /**
     * Saved selections, matched to questions by question_id. saveTest updates the entry for a
     * question when one exists, so a changed pick does not add a second entry.
     */
    private List<AnswerSelectBeen> mAnswerSelectBeens = new ArrayList<>();
    private LinearLayout mLl_rootView;
    /**
     * Relation id sent with every save and with the final message. It stays empty until it is read
     * from storage or fetched, and saveTest does nothing while it is empty.
     */
    private String mUniqeId;
    private boolean isCanClick = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mbit48, container, false);
        // The order matters. initView creates the views and the adapter that initEvent and
        // changeQuest use, and initData calls changeQuest, which sets the mQuestionBeen read on
        // the next line.
        initView();
        initEvent();
        initData();
        // The stored id is keyed by the open_kf_id of the question shown first.
        mUniqeId = SpUtil.getUniqeId(LYCatApplication.Companion.getContext(), mQuestionBeen.open_kf_id);
        Log.d("Jimmy_unqeid", "mUniqeId:" + mUniqeId);
        if (TextUtils.isEmpty(mUniqeId)) {
            getUniqueId();
        }
        return mView;
    }

    private void initData() {
        Bundle arguments = getArguments();
        // The argument is JSON text with a "question" array and a "response" array, each holding
        // the text of its list.
        String args = arguments.getString("args");
        // 解析具体对象
        try {
            JSONObject jsonObject = new JSONObject(args);
            String question = jsonObject.optString("question");
            String response = jsonObject.optString("response");
            Gson gson = new Gson();
            TypeToken<List<QuestionBeen>> object = new TypeToken<List<QuestionBeen>>() {
            };
            mQuestionBeens = gson.fromJson(question, object.getType());
            // A JSON null under "response" comes out of optString as the text "null", so it is
            // skipped like a missing key. That leaves the empty list and position 0.
            if (!TextUtils.isEmpty(response) && !response.equals("null")) {
                TypeToken<List<AnswerSelectBeen>> object1 = new TypeToken<List<AnswerSelectBeen>>() {
                };
                mAnswerSelectBeens = gson.fromJson(response, object1.getType());
                // Resumes on the last answered question. With 3 saved answers, position becomes 2,
                // so the third question is shown. An empty list gives 0.
                position = Math.max(mAnswerSelectBeens.size() - 1, 0);
            }
            changeQuest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        // The empty listener makes the root clickable, so taps on its blank area stop there and do
        // not reach views behind the fragment.
        mLl_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mAnswerAdapter.setOnClickListener(new NewAnswerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, AnswerBeen answerBeen) {
                // Blocks further picks while a save request is in flight. saveTest clears the flag
                // on every response and on failure, after a saved pick once the view has moved on.
                if (isCanClick) {
                    boolean isClickAnswer = false;
                    // Sets isClickAnswer only when the tapped option is the one already saved for
                    // this question. A different option, or a first pick, falls through to
                    // saveTest so the server gets the change.
                    for (AnswerSelectBeen selectBeen : mAnswerSelectBeens) {
                        if (selectBeen.question_id == mQuestionBeen.id && selectBeen.option_id == answerBeen.id) {
                            isClickAnswer = true;
                        }
                    }

                    if (isClickAnswer) {
                        // On the last question, re-tapping the saved option does nothing. Only the
                        // submit button leads on from there.
                        if (LbType3Fragment.this.position < mQuestionBeens.size() - 1) {
                            LbType3Fragment.this.position++;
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
                // The button is only visible when position > 0, so this never goes below 0.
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
                // changeQuest shows this button only for an answered question, so reaching the
                // last index here means the last answer is saved. The summary carries the relation
                // id and the user id, and getActivity() must be a MainActivity for the cast to
                // succeed.
                if (position == mQuestionBeens.size() - 1) {
                    LBSendBeen lbSendBeen = new LBSendBeen();
                    lbSendBeen.message_id = RomdomUtils.getUser();
                    lbSendBeen.open_kf_id = mQuestionBeen.open_kf_id;
                    lbSendBeen.relation_id = mUniqeId;
                    lbSendBeen.user = SpUtil.getUseId(LYCatApplication.Companion.getContext());
                    String data = new Gson().toJson(lbSendBeen);
                    Log.d("Jimmy_mbit", "data:" + data);
                    ((MainActivity) getActivity()).sendMsg(data, false);
                } else {
                    // Moves forward one question. For example, position 3 of 10 becomes 4, and
                    // changeQuest draws question "5. …".
                    position++;
                    changeQuest();
                }
            }
        });
    }

    private void initView() {
        tv_disagree = mView.findViewById(R.id.tv_disagree);
        mTv_agree = mView.findViewById(R.id.tv_agree);
        mLl_rootView = mView.findViewById(R.id.ll_rootView);
        mTv_question = mView.findViewById(R.id.tv_question);
        mTv_answer_num = mView.findViewById(R.id.tv_answer_num);
        mProgress = mView.findViewById(R.id.progress);
        mTv_up_question = mView.findViewById(R.id.tv_up_question);
        mTv_next_question = mView.findViewById(R.id.tv_next_question);
        // Both navigation buttons start hidden. changeQuest decides which to show once a question
        // is drawn.
        mTv_up_question.setVisibility(View.GONE);
        mTv_next_question.setVisibility(View.GONE);

        RecyclerView recycleAnswer = mView.findViewById(R.id.recycle_answer);
        // One span with horizontal orientation lays all options of a question out in a single row.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);
        recycleAnswer.setLayoutManager(staggeredGridLayoutManager);
        mAnswerAdapter = new NewAnswerAdapter(getContext());
        recycleAnswer.setAdapter(mAnswerAdapter);

    }


    /**
     * Redraws the whole screen from position and mAnswerSelectBeens, so callers only have to
     * change those two and call it.
     */
    private void changeQuest() {
        Log.d("Jimmy_position", "position:" + position);
        Gson gson = new Gson();
        mQuestionBeen = mQuestionBeens.get(position);
        // Stores the current question type on the application object, where other code can read
        // it.
        LYCatApplication.Companion.setQuestion_type(mQuestionBeen.question_type);
        mTv_question.setText((position + 1) + ". " + mQuestionBeen.question);
        TypeToken<List<AnswerBeen>> object = new TypeToken<List<AnswerBeen>>() {
        };

        // The options of each question are themselves JSON text in its option field and are parsed
        // fresh on each draw.
        final List<AnswerBeen> answerBeens = gson.fromJson(mQuestionBeen.option, object.getType());
        mAnswerAdapter.setData(answerBeens, mQuestionBeen.id);
        // The adapter gets the question id and the saved selections so it can mark the option
        // already chosen for this question.
        mAnswerAdapter.setAnswerSelectBeens(mAnswerSelectBeens);
        // Posting waits until the label has been laid out, so its layout params can be read. The
        // left inset shrinks as options grow: 5 options use x120, 7 use x60 and 9 use x45. Any
        // other count keeps whatever margin the label already has.
        tv_disagree.post(new Runnable() {
            @Override
            public void run() {
                Log.d("hzy_size", "mAnswerSelectBeens.size():" + mAnswerSelectBeens.size());
                if (answerBeens.size() == 7) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tv_disagree.getLayoutParams();
                    layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.x60);
                    tv_disagree.setLayoutParams(layoutParams);
                } else if (answerBeens.size() == 5) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tv_disagree.getLayoutParams();
                    layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.x120);
                    tv_disagree.setLayoutParams(layoutParams);
                }else if (answerBeens.size() == 9) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tv_disagree.getLayoutParams();
                    layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.x45);
                    tv_disagree.setLayoutParams(layoutParams);
                }
            }
        });

        // Mirrors the block above for the right-hand label, with the same count-to-dimension table
        // applied to the right margin.
        mTv_agree.post(new Runnable() {
            @Override
            public void run() {
                if (answerBeens.size() == 7) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTv_agree.getLayoutParams();
                    layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.x60);
                    mTv_agree.setLayoutParams(layoutParams);
                } else if (answerBeens.size() == 5) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTv_agree.getLayoutParams();
                    layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.x120);
                    mTv_agree.setLayoutParams(layoutParams);
                }else if (answerBeens.size()==9){
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTv_agree.getLayoutParams();
                    layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.x45);
                    mTv_agree.setLayoutParams(layoutParams);
                }
            }
        });
        // For position 2 of 10 this gives "3/10". The "3" gets the darker color, alpha CC, and
        // "/10" the lighter one, alpha 66.
        String answerNumber = (position + 1) + "/" + mQuestionBeens.size();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(answerNumber);
        ForegroundColorSpan foregroundColorSpanGreen = new ForegroundColorSpan(Color.parseColor("#CC000000"));
        ForegroundColorSpan foregroundColorSpanGray = new ForegroundColorSpan(Color.parseColor("#66000000"));
        stringBuilder.setSpan(foregroundColorSpanGreen, 0, answerNumber.indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(foregroundColorSpanGray, answerNumber.indexOf("/"), answerNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_answer_num.setText(stringBuilder);
        // The maximum is the question count and the progress is the 1-based index, so the bar is
        // full on the last question.
        mProgress.setMax(mQuestionBeens.size());
        mProgress.setProgress(position + 1);
        Log.d("Jimmy_progress", "position + 1:" + (position + 1));

        boolean isClickAnswer = false;
        // Only presence matters here: any saved selection for this question id counts as answered,
        // whatever option it holds.
        for (AnswerSelectBeen selectBeen : mAnswerSelectBeens) {
            if (mQuestionBeen.id == selectBeen.question_id) {
                isClickAnswer = true;
            }
        }
        //已作答，显示下一题按钮
        if (isClickAnswer) {
            mTv_next_question.setVisibility(View.VISIBLE);
            mTv_next_question.setText(getString(R.string.next_question));
            // The same button becomes the submit action on the last question. Its click handler
            // checks the index again.
            if (position == mQuestionBeens.size() - 1) {
                mTv_next_question.setText(getString(R.string.submit));
            }
        } else {
            mTv_next_question.setVisibility(View.GONE);
        }

        // The first question has no previous one, so the back button is hidden at position 0.
        if (position > 0) {
            mTv_up_question.setVisibility(View.VISIBLE);
        } else {
            mTv_up_question.setVisibility(View.GONE);
        }

    }


    private void getUniqueId() {

        // Only a 200 reply changes mUniqeId, and then it is stored under this open_kf_id. Code
        // 100008 sends the user to login and closes the host activity. Other codes are ignored; a
        // network failure is told to the user. Without the id no answer is sent.
        UniqueBeen been = new UniqueBeen(mQuestionBeen.open_kf_id);
        String body = new Gson().toJson(been);

        // The user's token from SpUtil is sent along with the body. The call is asynchronous, so
        // mUniqeId stays empty until onResponse runs.
        HttpManager.init(getContext()).getApiRequest().getUniqueId(SpUtil.getToken(LYCatApplication.Companion.getContext()), body).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply without a body, such as a non-2xx status, is empty here and is dropped
                // silently.
                String body = response.body();
                Log.d("Jimmy_UniqueId", "body:" + body);
                if (TextUtils.isEmpty(body)) {
                    return;
                } else {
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
                            // getActivity() is null once the fragment has left its activity. In
                            // that case the redirect is skipped.
                            if (activity == null) {
                                return;
                            } else {
                                LbType3Fragment.this.startActivity(new Intent(getActivity(), OneLoginActivity.class));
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
                ToastUtil.showCenterToast(LYCatApplication.Companion.getContext(), LYCatApplication.Companion.getContext().getString(R.string.net_erro));
            }
        });
    }

    private void saveTest(AnswerBeen answerBeen) {
        // Returns before isCanClick is cleared, so the tap is simply lost while the id is missing
        // and the screen stays unlocked.
        if (TextUtils.isEmpty(mUniqeId)) {
            return;
        }
        // Locks all three handlers until a reply or failure arrives.
        isCanClick = false;
        SaveTestBeen bean = new SaveTestBeen();
        bean.answer = answerBeen.content;
        bean.message_id = RomdomUtils.getUser();
        bean.open_kf_id = mQuestionBeen.open_kf_id;
        bean.option_id = answerBeen.id;
        bean.question = mQuestionBeen.question;
        bean.question_id = mQuestionBeen.id;
        bean.relation_id = mUniqeId;
        // The question's sort value is sent in the status field.
        bean.status = mQuestionBeen.sort;
        String requestBody = new Gson().toJson(bean);
        Log.d("Jimmy_save", "requestBody:" + requestBody);
        HttpManager.init(getContext()).getApiRequest().saveTest(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Unlocks on every reply, including empty bodies and codes not handled below.
                isCanClick = true;
                String body = response.body();
                Log.d("Jimmy_lb", "body:" + body);
                if (TextUtils.isEmpty(body)) {
                    return;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        // Code 100006 leaves the local selections unchanged and does not advance.
                        if (code == 100006) {
                            return;
                        } else if (code == 200) {
                            boolean isAnswered = false;
                            // Replaces the saved option when this question already has an entry.
                            // Otherwise a new entry is appended below, so each question keeps one
                            // current choice.
                            for (AnswerSelectBeen mAnswerSelectBeen : mAnswerSelectBeens) {
                                if (mAnswerSelectBeen.question_id == mQuestionBeen.id) {
                                    mAnswerSelectBeen.option_id = answerBeen.id;
                                    isAnswered = true;
                                }
                            }
                            if (!isAnswered) {
                                AnswerSelectBeen answerSelectBeen = new AnswerSelectBeen();
                                answerSelectBeen.option_id = answerBeen.id;
                                answerSelectBeen.question_id = mQuestionBeen.id;
                                mAnswerSelectBeens.add(answerSelectBeen);
                            }
                            // Refreshes the adapter at once so the new choice is marked before the
                            // delayed advance.
                            mAnswerAdapter.setAnswerSelectBeens(mAnswerSelectBeens);
                                // The short delay leaves the new selection on screen before the
                                // next question replaces it. On the last question it only reveals
                                // the submit button. Taps wait until then.
                                isCanClick = false;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The user may have left the screen during the delay.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        isCanClick = true;
                                        if (position == mQuestionBeens.size() - 1) {
                                            mTv_next_question.setVisibility(View.VISIBLE);
                                            mTv_next_question.setText(getString(R.string.submit));
                                        } else {
                                            position++;
                                            changeQuest();
                                        }
                                    }
                                }, 300);
                        } else if (code == 100008) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            } else {
                                LbType3Fragment.this.startActivity(new Intent(getActivity(), OneLoginActivity.class));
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
                // A network failure only unlocks the screen. The selection is not recorded and no
                // message is shown.
                isCanClick = true;
            }
        });
    }

    /**
     * Called by the host with the reply to the submitted summary.
     */
    public void acceptMsg(String msg) {
        Log.d("Jimmy_test", "message:" + msg);
        try {
            // The parsed object is only a check. Text that is not a JSON object is printed and
            // dropped, and valid text is passed on unchanged.
            JSONObject jsonObject = new JSONObject(msg);
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            } else {
                ((MainActivity) getActivity()).goLBResult(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
