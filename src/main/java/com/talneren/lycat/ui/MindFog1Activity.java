/*
 * Drives the stage-2 chat through EventBus rather than calling the socket itself. send() posts
 * each outgoing turn as JSON in a SendMessageEvent. onEventMainThread receives the streamed
 * replies as AcceptEvent on the main thread and merges them into chatLists, which the adapter
 * shows. The relation_id read from the saved advice info ties every turn and the check-fog request
 * to one consultation. A Handler cycles the waiting text while a reply is pending, each reply
 * stops it, and onDestroy posts an AdviceEvent with connect false, the counterpart of the connect
 * true MindFogActivity posts.
 */
package com.talneren.lycat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.adapter.AdviceListAdapter;
import com.talneren.lycat.ui.been.AdviceSendMsgBeen;
import com.talneren.lycat.ui.been.ChatBeen;
import com.talneren.lycat.ui.event.AcceptEvent;
import com.talneren.lycat.ui.event.AdviceEvent;
import com.talneren.lycat.ui.event.SendMessageEvent;
import com.talneren.lycat.ui.weight.GradientTextView;
import com.talneren.silent.ui.base.BaseActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.HttpManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.ActiivtyStack;
import util.AntiShakeUtils;
import util.RomdomUtils;
import util.SpUtil;

/**
 * Stage 2 chat (mind fog): the user and the cat look for the automatic thought behind the story
 * of stage 1. It opens with an empty message (substates 21), each turn goes out with 22, and the
 * replies stream in as AcceptEvent. Once a reply sets is_state_end, the send button asks the
 * server for the thought it found (consult/check-fog); when the server has closed the stage
 * (substates 27) the step animation opens.
 */
public class MindFog1Activity extends BaseActivity {

    private EditText mEt_msg;
    private AdviceListAdapter mAdviceListAdapter;
    private NestedScrollView mNest_chat;
    private LinearLayout mLl_content;
    /**
     * Holds both the user's questions (answer_or_question 1) and the cat's answers (2) in display
     * order; the adapter is handed this same list after every change.
     */
    private List<ChatBeen> chatLists = new ArrayList<>();
    /**
     * Read once in initData from the saved advice info and sent with every turn and with checkFog.
     */
    private String mRelation_id;
    private TextView mTv_send;
    private TextView mTv_back;
    private LinearLayout mLlInputing;
    private GradientTextView mGrad_wait_text;
    private Dialog mOptionDialog;
    /**
     * Set once a reply carries is_state_end, after which the send button calls checkFog instead of
     * sendInfo; nothing in this class clears it again.
     */
    private boolean isCanFinish = false;
    /**
     * Five waiting texts filled in initData; waitIndex points at the one on screen.
     */
    private List<String> mWaitList = new ArrayList<>();
    private int waitIndex = 0;
    /**
     * Created on the main thread, so the runnable's view updates run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Shows the next waiting text every 5 s and stays on the last one.
     */
    private Runnable waitTextRunnable = new Runnable() {
        @Override
        public void run() {
            // With five texts the index goes 1, 2, 3, 4 and then stays at 4; the list must be
            // filled before the first run, or size() - 1 is -1 and get fails.
            waitIndex = Math.min(waitIndex + 1, mWaitList.size() - 1);
            mGrad_wait_text.setGradientText(mWaitList.get(waitIndex));
            // Reposts itself, so the loop runs until removeCallbacks in the reply handler,
            // sendInfo or onDestroy.
            mHandler.postDelayed(waitTextRunnable, 5000);
        }
    };

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mind_fog1);
        // initView must come before initData, because initData registers for replies and sends the
        // opening turn, and the reply handler touches mTv_send, the adapter and the list views.
        initView();
        initEvent();
        initData();
        initKeyListener();
    }

    private void initView() {
        mLl_content = findViewById(R.id.ll_content);
        mGrad_wait_text = findViewById(R.id.grad_wait_text);
        mLlInputing = findViewById(R.id.ll_inputing);
        mNest_chat = findViewById(R.id.nest_chat);
        mTv_send = findViewById(R.id.tv_send);
        // The button starts disabled and is enabled only when an answer reaches is_end or the
        // stage ends.
        mTv_send.setEnabled(false);
        mTv_send.setBackground(getResources().getDrawable(R.drawable.open_able_bg));
        mTv_back = findViewById(R.id.tv_back);
        mEt_msg = findViewById(R.id.et_msg);
        RecyclerView recycle_chat = findViewById(R.id.recycle_chat);
        recycle_chat.setLayoutManager(new LinearLayoutManager(this));
        mAdviceListAdapter = new AdviceListAdapter(this);
        recycle_chat.setAdapter(mAdviceListAdapter);
        mAdviceListAdapter.setData(chatLists);
    }

    private void initEvent() {
        mLl_content.setOnClickListener(view -> hideSoftKeyboard());
        mTv_back.setOnClickListener(view -> showExitDialog());
        mTv_send.setOnClickListener(view -> {
            // A click that AntiShakeUtils reports as invalid is ignored.
            if (AntiShakeUtils.isInvalidClick(view)) return;
            if (isCanFinish) {
                checkFog();
            } else {
                sendInfo();
            }
        });
        mEt_msg.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Enter sends; returning true consumes it so no line break is
            // typed, and every other key falls through to the EditText.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                sendInfo();
                return true;
            }
            return false;
        });
    }

    private void initData() {
        // Registered before the opening turn goes out, so the replies to it reach this screen.
        EventBus.getDefault().register(this);
        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);
        try {
            // optString gives an empty string when relation_id is missing; a JSON parse error
            // leaves mRelation_id null.
            mRelation_id = new JSONObject(adviceInfo).optString("relation_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply to this empty turn is also what first sets the send and back buttons visible
        // and hides the waiting row.
        send("", 21);
        mWaitList.add(getString(R.string.wait_text1));
        mWaitList.add(getString(R.string.wait_text2));
        mWaitList.add(getString(R.string.wait_text3));
        mWaitList.add(getString(R.string.wait_text4));
        mWaitList.add(getString(R.string.wait_text5));
        // The first change of waiting text comes 5 s after opening.
        mHandler.postDelayed(waitTextRunnable, 5000);
    }

    private void send(String message, int substates) {
        AdviceSendMsgBeen adviceSendMsgBeen = new AdviceSendMsgBeen();
        adviceSendMsgBeen.isUser = true;
        adviceSendMsgBeen.message = message;
        // Each turn gets a fresh id from RomdomUtils.getUser.
        adviceSendMsgBeen.message_id = RomdomUtils.getUser();
        adviceSendMsgBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceSendMsgBeen.user = SpUtil.getUseId(LYCatApplication.Companion.getContext());
        adviceSendMsgBeen.relation_id = mRelation_id;
        adviceSendMsgBeen.substates = substates;
        // paternal is 2 here and in MindFogActivity's stage-2 request.
        adviceSendMsgBeen.paternal = 2;
        // Whichever subscriber handles SendMessageEvent does the sending, so this method returns
        // without waiting for delivery.
        EventBus.getDefault().post(new SendMessageEvent(new Gson().toJson(adviceSendMsgBeen)));
    }

    /**
     * Chunks with the same message_id are appended to one answer until is_end, whose message
     * replaces them; a new id starts a new answer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AcceptEvent acceptEvent) {
        Log.d("hzy_fog", "acceptEvent:" + acceptEvent.msg);
        // Any reply, even an empty chunk, stops the waiting text and brings the buttons back.
        mTv_send.setVisibility(View.VISIBLE);
        mTv_back.setVisibility(View.VISIBLE);
        mLlInputing.setVisibility(View.GONE);
        mHandler.removeCallbacks(waitTextRunnable);
        try {
            JSONObject jsonObject = new JSONObject(acceptEvent.msg);
            String message = jsonObject.optString("message");
            String message_id = jsonObject.optString("message_id");
            boolean is_end = jsonObject.optBoolean("is_end");
            boolean isHasMsg = false;
            // The input box is hidden and isCanFinish routes the next tap to checkFog; this
            // happens before the chunk is merged, whatever is_end says.
            if (jsonObject.optBoolean("is_state_end")) {//本阶段结束，发送按钮改为进入下一步
                isCanFinish = true;
                mEt_msg.setVisibility(View.GONE);
                mTv_send.setEnabled(true);
                mTv_send.setBackground(getResources().getDrawable(R.drawable.open_bg));
                mTv_send.setText(getString(R.string.ok_next));
            }
            for (ChatBeen chatBeen : chatLists) {
                // Only answers are matched, so a question sharing the id is left alone. Example:
                // chunks "Hel" and "lo" with id A, then an is_end message "Hello", leave one
                // answer whose content is "Hello".
                if (chatBeen.message_id.equals(message_id) && chatBeen.answer_or_question == 2) {
                    if (is_end) {
                        chatBeen.content = message;
                        chatBeen.isEnd = true;
                        mTv_send.setEnabled(true);
                        mTv_send.setBackground(getResources().getDrawable(R.drawable.open_bg));
                    } else if (!chatBeen.isEnd) {
                        chatBeen.content = chatBeen.content + message;
                    }
                    isHasMsg = true;
                }
            }
            // A new id starts a new answer; if its first message is already is_end, the answer is
            // complete at once and the button is enabled.
            if (!isHasMsg) {
                ChatBeen answer = new ChatBeen();
                answer.answer_or_question = 2;
                answer.message_id = message_id;
                answer.content = message;
                answer.open_kf_id = "YOUR_OPEN_KF_ID";
                answer.isEnd = is_end;
                if (is_end) {
                    mTv_send.setEnabled(true);
                    mTv_send.setBackground(getResources().getDrawable(R.drawable.open_bg));
                }
                chatLists.add(answer);
            }
            // chatLists cannot be empty here, since an entry either matched or was added. The last
            // entry is removed when its content is empty, e.g. a new id whose first chunk is
            // empty, or an answer whose final message is empty.
            if (TextUtils.isEmpty(chatLists.get(chatLists.size() - 1).content)) {
                chatLists.remove(chatLists.size() - 1);
            }
            // The whole list is handed to the adapter again after every chunk.
            mAdviceListAdapter.setData(chatLists);
            scrollToEnd();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The send button and the Enter key lead here; empty input sends nothing.
     */
    private void sendInfo() {
        String content = mEt_msg.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        hideSoftKeyboard();
        mEt_msg.setText("");
        ChatBeen question = new ChatBeen();
        question.answer_or_question = 1;
        question.message_id = RomdomUtils.getUser();
        question.content = content;
        question.open_kf_id = "YOUR_OPEN_KF_ID";
        // The question shows in the list at once, before any reply.
        chatLists.add(question);
        mAdviceListAdapter.setData(chatLists);
        // Stays disabled until an answer reaches is_end or the stage ends.
        mTv_send.setEnabled(false);
        mTv_send.setBackground(getResources().getDrawable(R.drawable.open_able_bg));
        scrollToEnd();
        send(content, 22);
        mLlInputing.setVisibility(View.VISIBLE);
        // The waiting text restarts from the first entry, and the earlier post is removed first,
        // so two runnables never repost side by side.
        waitIndex = 0;
        mGrad_wait_text.setGradientText(mWaitList.get(0));
        mHandler.removeCallbacks(waitTextRunnable);
        mHandler.postDelayed(waitTextRunnable, 5000);
    }

    /**
     * Asks whether the server has settled the automatic thought. At substates 27 the stage is
     * over and the step animation opens (step 2); otherwise the user stays in the chat.
     */
    private void checkFog() {
        // Retrofit calls back on the main thread on Android, so the callbacks start activities
        // directly.
        HttpManager.init(this).getApiRequest().checkFog(SpUtil.getToken(LYCatApplication.Companion.getContext()), mRelation_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // body() is null for an HTTP error status, and the isEmpty check then leaves the
                // user in the chat.
                String body = response.body();
                Log.d("Jimmy_mind", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Any other outcome, including code 200 with another substates, keeps the
                        // chat open with the button still calling checkFog on the next tap.
                        if (code == 200 && data != null && data.optInt("substates") == 27) {
                            Intent intent = new Intent(MindFog1Activity.this, FinishAnimaActivity.class);
                            intent.putExtra("step", 2);
                            startActivity(intent);
                            finish();
                        } else if (code == 100008) {
                            startActivity(new Intent(MindFog1Activity.this, OneLoginActivity.class));
                            ActiivtyStack.getScreenManager().exitLoginActivity();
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

    private void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() == null) {
            return;
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void scrollToEnd() {
        // The 500 ms delay lets the list lay out the new item first, so fullScroll reaches the
        // real bottom.
        mNest_chat.postDelayed(() -> mNest_chat.fullScroll(View.FOCUS_DOWN), 500);
    }

    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mind_option, null);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        TextView tvKnow = view.findViewById(R.id.tv_know);
        TextView tvOption = view.findViewById(R.id.mind_option);
        tvOption.setText(getString(R.string.strage_exit_option2));
        tvKnow.setText(getString(R.string.confirmn));
        // Confirm leaves the chat, and onDestroy then posts the disconnect.
        tvKnow.setOnClickListener(v -> {
            mOptionDialog.dismiss();
            finish();
        });
        ivClose.setOnClickListener(v -> mOptionDialog.dismiss());
        // A new dialog is built on every back tap, and mOptionDialog always refers to the latest
        // one.
        mOptionDialog = new AlertDialog.Builder(this).create();
        mOptionDialog.show();
        // Set after show(), which installs the AlertDialog's own layout.
        Window window = mOptionDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(view);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * While the keyboard covers more than a third of the window and the message box has focus,
     * the content moves up by x300.
     */
    private void initKeyListener() {
        int move = getResources().getDimensionPixelOffset(R.dimen.x300);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int screenHeight = getWindow().getDecorView().getRootView().getHeight();
            // Example: with a 2400 px root view and the visible frame ending at 1500, 900 px are
            // covered, more than 800, so the content moves up; a 120 px bar alone does not count.
            boolean shown = screenHeight - rect.bottom > screenHeight / 3;
            // Focus on another view, or a hidden keyboard, puts the content back at 0.
            mLl_content.setTranslationY(shown && getCurrentFocus() == mEt_msg ? -move : 0);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every way out of the chat, by confirm, by a settled check-fog or by the system, ends
        // with this disconnect request.
        AdviceEvent adviceEvent = new AdviceEvent();
        adviceEvent.connect = false;
        EventBus.getDefault().post(adviceEvent);
        EventBus.getDefault().unregister(this);
        // The pending wait-text post is removed, or it would keep reposting after the activity is
        // gone.
        mHandler.removeCallbacks(waitTextRunnable);
    }
}
