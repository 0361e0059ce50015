/*
 * Runs a chat-style step of an advice flow. It reads the stored advice-info JSON for `relation_id`
 * and `paternal`, then sends an opening message (and later each typed message) as JSON inside a
 * `SendMessageEvent` on EventBus. Replies come back as `AcceptEvent`s and are merged into
 * `chatLists` by `message_id` before the adapter redraws. While a reply is pending, a rotating
 * "waiting" text runs on `mHandler`. When a reply carries `is_state_end`, the send button becomes
 * a "next" button that opens `Strategy4Activity`; the skip button reaches the same screen through
 * the `saveConsult` request.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.talneren.lycat.ui.been.AdviceRequestBeen;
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
import util.ProgrssUtil;
import util.RomdomUtils;
import util.SpUtil;

public class Strategy3Activity extends BaseActivity {

    private EditText mEt_msg;
    private RecyclerView mRecycle_chat;
    private AdviceListAdapter mAdviceListAdapter;
    private NestedScrollView mNest_chat;
    private LinearLayout mLl_content;
    /**
     * Holds both the user's questions (`answer_or_question` 1) and the replies (2) in display
     * order. The adapter is handed this same list after every change.
     */
    private List<ChatBeen> chatLists = new ArrayList<>();
    private String mRelation_id;
    private TextView mTv_send;
    private LinearLayout mLlInputing;
    private GradientTextView mGrad_wait_text;
    /**
     * Taken from the stored advice info. A value of 5 selects the 5x substates (51, 52, 59); any
     * other value, including 0 when the JSON fails to parse, selects the 4x ones (41, 42, 46).
     */
    private int mPaternal;
    private Dialog mOptionDialog;
    private TextView mTv_back;
    /**
     * Becomes true only when a reply has `is_state_end`. From then on the send button navigates
     * instead of sending.
     */
    private boolean isCanFinish = false;
    private List<String> mWaitList = new ArrayList<>();
    private int waitIndex = 0;
    private Handler mHandler=new Handler();

    /**
     * Ticks every 5 s and re-posts itself, so it keeps running until `removeCallbacks` is called.
     * The index is raised before use and clamped to the last entry: with five texts, the index
     * after a reset goes 1, 2, 3, 4, 4, 4 and so on.
     */
    private Runnable waitTextRunnable=new Runnable() {
        @Override
        public void run() {
            waitIndex++;
            if (waitIndex>(mWaitList.size()-1)){
                waitIndex=mWaitList.size()-1;
            }
            mGrad_wait_text.setGradientText(mWaitList.get(waitIndex));
            mHandler.postDelayed(waitTextRunnable,5000);
        }
    };
    private TextView mTv_skip;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `initView` must run first, because `initEvent`, `initData` and the key listener all
        // dereference the view fields it fills.
        setContentView(R.layout.activity_strategy3);
        initView();
        initEvent();
        initData();
        initKeyListener();
    }

    private void initData() {
        // Registering before the opening message is posted lets this screen receive the replies to
        // it.
        EventBus.getDefault().register(this);
        String adviceInfo = SpUtil.getAdviceInfo(LYCatApplication.Companion.getContext());
        Log.d("Jimmy_mind", "adviceInfo:" + adviceInfo);
        // If the stored text is not valid JSON, `mRelation_id` stays null and `mPaternal` stays 0,
        // so the 4x branch is used below.
        try {
            JSONObject jsonObject = new JSONObject(adviceInfo);
            mRelation_id = jsonObject.optString("relation_id");
            mPaternal = jsonObject.optInt("paternal");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The opening message carries empty text and only marks the stage start, with substates 51
        // or 41.
        AdviceSendMsgBeen adviceSendMsgBeen1 = new AdviceSendMsgBeen();
        adviceSendMsgBeen1.isUser = true;
        adviceSendMsgBeen1.message = "";
        adviceSendMsgBeen1.message_id = RomdomUtils.getUser();
        adviceSendMsgBeen1.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceSendMsgBeen1.user = SpUtil.getUseId(LYCatApplication.Companion.getContext());
        adviceSendMsgBeen1.relation_id = mRelation_id;
        if (mPaternal == 5) {
            adviceSendMsgBeen1.substates = 51;
            adviceSendMsgBeen1.paternal = 5;
        } else {
            adviceSendMsgBeen1.substates = 41;
            adviceSendMsgBeen1.paternal = 4;
        }
        // The bean is serialized with Gson and posted as a JSON string rather than as an object.
        EventBus.getDefault().post(new SendMessageEvent(new Gson().toJson(adviceSendMsgBeen1)));
        mWaitList.add(getString(R.string.wait_text1));
        mWaitList.add(getString(R.string.wait_text2));
        mWaitList.add(getString(R.string.wait_text3));
        mWaitList.add(getString(R.string.wait_text4));
        mWaitList.add(getString(R.string.wait_text5));
        // The first tick comes after 5 s and shows `wait_text2`, because the runnable increments
        // before reading.
        mHandler.postDelayed(waitTextRunnable,5000);
    }

    private void initEvent() {
        mLl_content.setOnClickListener(view -> {
            hideSoftKeyboard();
        });
        mTv_skip.setOnClickListener(view -> {
            // `AntiShakeUtils` drops repeated taps, so a quick double tap cannot fire two
            // `saveConsult` requests.
            if (AntiShakeUtils.isInvalidClick(view)) return;
            saveConsult();
        });
        mTv_back.setOnClickListener(view -> {
            showExitDialog();
        });
        mTv_send.setOnClickListener(view -> {
            if (AntiShakeUtils.isInvalidClick(view)) return;
            // After the stage has ended, the same button stops sending and moves on, passing
            // `relation_id` as an extra.
            if (isCanFinish) {
                Intent intent = new Intent(this, Strategy4Activity.class);
                intent.putExtra("Relation_id", mRelation_id);
                startActivity(intent);
                finish();
            } else {
                sendInfo();
            }
        });

        mEt_msg.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the `ACTION_DOWN` of Enter triggers a send. Returning true consumes the
                // key, so the `EditText` does not receive it.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendInfo();
                    return true;
                }
                return false;
            }
        });

        // Runs on every layout pass and only ever raises the input's height to at least the `x285`
        // dimension; it never shrinks it.
        mEt_msg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = mEt_msg.getHeight();
                int defaultHeight = getResources().getDimensionPixelOffset(R.dimen.x285);
                if (height < defaultHeight) {
                    ViewGroup.LayoutParams layoutParams = mEt_msg.getLayoutParams();
                    layoutParams.height = defaultHeight;
                    mEt_msg.setLayoutParams(layoutParams);
                }
            }
        });
    }

    private void initView() {
        mLl_content = findViewById(R.id.ll_content);
        mTv_skip = findViewById(R.id.tv_skip);
        mGrad_wait_text = findViewById(R.id.grad_wait_text);
        mLlInputing = findViewById(R.id.ll_inputing);
        mNest_chat = findViewById(R.id.nest_chat);
        mTv_send = findViewById(R.id.tv_send);
        // Send starts disabled and is only re-enabled when a reply arrives with `is_end`.
        mTv_send.setEnabled(false);
        mTv_send.setBackground(getResources().getDrawable(R.drawable.open_able_bg));
        mTv_back = findViewById(R.id.tv_back);
        mEt_msg = findViewById(R.id.et_msg);
        mRecycle_chat = findViewById(R.id.recycle_chat);
        mRecycle_chat.setLayoutManager(new LinearLayoutManager(this));
        mAdviceListAdapter = new AdviceListAdapter(this);
        mRecycle_chat.setAdapter(mAdviceListAdapter);
        mAdviceListAdapter.setData(chatLists);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AcceptEvent acceptEvent) {
        Log.d("hzy_strategy", "acceptEvent:" + acceptEvent.msg);
        mTv_send.setVisibility(View.VISIBLE);
        mTv_back.setVisibility(View.VISIBLE);
        mLlInputing.setVisibility(View.GONE);
        mHandler.removeCallbacks(waitTextRunnable);
        try {
            JSONObject jsonObject = new JSONObject(acceptEvent.msg);
            int paternal = jsonObject.optInt("paternal");
            String message = jsonObject.optString("message");
            String message_id = jsonObject.optString("message_id");
            boolean is_end = jsonObject.optBoolean("is_end");
            boolean is_state_end = jsonObject.optBoolean("is_state_end");
            boolean isHasMsg = false;
            if (is_state_end) {//本阶段结束，发送按钮改为进入下一步
                isCanFinish = true;
                mEt_msg.setVisibility(View.GONE);
                mTv_skip.setVisibility(View.GONE);
                mTv_send.setEnabled(true);
                mTv_send.setBackground(getResources().getDrawable(R.drawable.open_bg));
                mTv_send.setText(getString(R.string.ok_next));
            }
            // Streamed chunks share a `message_id`. Each non-final chunk is appended to the
            // matching reply entry until that entry is marked ended, and the final chunk replaces
            // the content with its full message. Example: "Hel", then "lo", then an `is_end` chunk
            // "Hello" leaves the content as "Hello" with `isEnd` true.
            for (ChatBeen chatBeen : chatLists) {
                if (chatBeen.message_id.equals(message_id)) {
                    if (chatBeen.answer_or_question == 2) {
                        if (is_end) {//消息已经结束或者需要进入下一步
                            chatBeen.content = message;
                            chatBeen.isEnd = true;
                            mTv_send.setEnabled(true);
                            mTv_send.setBackground(getResources().getDrawable(R.drawable.open_bg));
                        } else {
                            if (!chatBeen.isEnd) {
                                chatBeen.content = chatBeen.content + message;
                            }
                        }
                        isHasMsg = true;
                    }
                }
            }
            // The first chunk of a new `message_id` becomes a new reply entry; if it is already
            // final, send is re-enabled here.
            if (!isHasMsg) {
                ChatBeen answerSendMsgBeen = new ChatBeen();
                answerSendMsgBeen.answer_or_question = 2;
                answerSendMsgBeen.message_id = message_id;
                answerSendMsgBeen.content = message;
                answerSendMsgBeen.open_kf_id = "YOUR_OPEN_KF_ID";
                answerSendMsgBeen.isEnd = is_end;
                if (is_end) {
                    mTv_send.setEnabled(true);
                    mTv_send.setBackground(getResources().getDrawable(R.drawable.open_bg));
                }
                chatLists.add(answerSendMsgBeen);
            }
            // The list cannot be empty at this point, since either a match was found or an entry
            // was just added. An empty first chunk therefore adds an entry that is removed right
            // away, and the next chunk with that id creates it again.
            if (TextUtils.isEmpty(chatLists.get(chatLists.size() - 1).content)) {
                chatLists.remove(chatLists.size() - 1);
            }

            mAdviceListAdapter.setData(chatLists);
            scrollToEnd();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    private void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass to the input manager.
        if (getCurrentFocus() == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Adds the typed text as a question entry, locks the send button until the reply finishes, and
     * posts the text with substates 52 or 42. Blank input is ignored.
     */
    private void sendInfo() {
        String content = mEt_msg.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        hideSoftKeyboard();
        // The field is cleared before the message is built, so `content` is captured first.
        mEt_msg.setText("");
        ChatBeen questionSendMsgBeen = new ChatBeen();
        questionSendMsgBeen.answer_or_question = 1;
        // The local entry and the outgoing message each get their own `RomdomUtils.getUser()` call
        // for `message_id`.
        questionSendMsgBeen.message_id = RomdomUtils.getUser();
        questionSendMsgBeen.content = content;
        questionSendMsgBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        chatLists.add(questionSendMsgBeen);
        mAdviceListAdapter.setData(chatLists);
        mTv_send.setEnabled(false);
        mTv_send.setBackground(getResources().getDrawable(R.drawable.open_able_bg));
        scrollToEnd();

        AdviceSendMsgBeen adviceSendMsgBeen1 = new AdviceSendMsgBeen();
        adviceSendMsgBeen1.isUser = true;
        adviceSendMsgBeen1.message = content;
        adviceSendMsgBeen1.message_id = RomdomUtils.getUser();
        adviceSendMsgBeen1.open_kf_id = "YOUR_OPEN_KF_ID";
        adviceSendMsgBeen1.user = SpUtil.getUseId(LYCatApplication.Companion.getContext());
        adviceSendMsgBeen1.relation_id = mRelation_id;
        if (mPaternal == 5) {
            adviceSendMsgBeen1.substates = 52;
            adviceSendMsgBeen1.paternal = 5;
        } else {
            adviceSendMsgBeen1.substates = 42;
            adviceSendMsgBeen1.paternal = 4;
        }
        EventBus.getDefault().post(new SendMessageEvent(new Gson().toJson(adviceSendMsgBeen1)));
        mLlInputing.setVisibility(View.VISIBLE);
        waitIndex=0;
        mGrad_wait_text.setGradientText(mWaitList.get(0));
        // Removing any pending tick first keeps only one rotation chain on the handler, so the 5 s
        // period restarts from the first text.
        mHandler.removeCallbacks(waitTextRunnable);
        mHandler.postDelayed(waitTextRunnable,5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts an `AdviceEvent` with `connect` false before unregistering, then stops the
        // waiting-text runnable so it no longer fires.
        AdviceEvent adviceEvent = new AdviceEvent();
        adviceEvent.connect = false;
        EventBus.getDefault().post(adviceEvent);
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(waitTextRunnable);
    }

    private void scrollToEnd() {
        // 视图的滚动位置
        mNest_chat.postDelayed(new Runnable() {

            @Override
            public void run() {
                mNest_chat.fullScroll(View.FOCUS_DOWN);
            }
        }, 500);

    }

    /**
     * Builds a centred dialog from a custom layout. Confirm dismisses the dialog and finishes this
     * screen, while close only dismisses it.
     */
    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mind_option, null);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        TextView tvKnow = view.findViewById(R.id.tv_know);
        TextView tvOption = view.findViewById(R.id.mind_option);
        tvOption.setText(getString(R.string.strage_exit_option2));
        tvKnow.setText(getString(R.string.confirmn));
        // These lambdas read `mOptionDialog` only when tapped, by which time the field has been
        // assigned below.
        tvKnow.setOnClickListener(v -> {
            if (mOptionDialog.isShowing()) {
                mOptionDialog.dismiss();
            }
            finish();
        });
        ivClose.setOnClickListener(v -> {
            if (mOptionDialog.isShowing()) {
                mOptionDialog.dismiss();
            }
        });

        mOptionDialog = new AlertDialog.Builder(this).create();
        if (!mOptionDialog.isShowing()) {
            mOptionDialog.show();
        }
        // The custom view is set on the window after `show()`, so it replaces the dialog's default
        // content.
        Window window = mOptionDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(view);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Sends a stage save with substates 59 or 46 while a progress indicator is shown; both
     * callbacks dismiss it. Code 200 opens `Strategy4Activity`, and code 100008 opens the login
     * screen and calls `exitLoginActivity`. Other codes or an empty body leave the user on this
     * screen.
     */
    private void saveConsult() {
        ProgrssUtil.show(this);
        AdviceRequestBeen adviceRequestBeen = new AdviceRequestBeen();
        adviceRequestBeen.message_id = RomdomUtils.getUser();
        adviceRequestBeen.open_kf_id = "YOUR_OPEN_KF_ID";
        if (mPaternal == 5) {
            adviceRequestBeen.paternal = 5;
            adviceRequestBeen.substates = 59;
        } else {
            adviceRequestBeen.paternal = 4;
            adviceRequestBeen.substates = 46;
        }
        adviceRequestBeen.relation_id = mRelation_id;
        Gson gson = new Gson();
        String requestBody = gson.toJson(adviceRequestBeen);
        Log.d("Jimmy_mind", "requestBody:" + requestBody);
        HttpManager.init(this).getApiRequest().saveConsult(SpUtil.getToken(LYCatApplication.Companion.getContext()), requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ProgrssUtil.dismass();
                String body = response.body();
                Log.d("Jimmy_mind", "body:" + body);
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        jsonObject.optJSONObject("data");
                        if (code == 200) {
                            Intent intent = new Intent(Strategy3Activity.this, Strategy4Activity.class);
                            intent.putExtra("Relation_id", mRelation_id);
                            startActivity(intent);
                            finish();
                        } else if (code == 100008) {
                            Intent intent = new Intent(Strategy3Activity.this, OneLoginActivity.class);
                            startActivity(intent);
                            ActiivtyStack.getScreenManager().exitLoginActivity();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("Jimmy_mind", "t:" + t);
                ProgrssUtil.dismass();
            }
        });
    }

    /**
     * Upward shift, in pixels, applied to the content while the keyboard covers the input.
     */
    private int mMove;
    private boolean isKeyBordVisible = false;

    private void initKeyListener() {
        mMove = getResources().getDimensionPixelOffset(R.dimen.x300);
        // Treats the keyboard as shown when the hidden part of the window exceeds a third of the
        // root height. Example: root 2400 and visible bottom 1400 give a difference of 1000, which
        // is more than 800, so it counts as shown. Content is lifted only when `mEt_msg` has
        // focus, and it is reset only once after a shown state.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                final int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                final int heightDifference = screenHeight - rect.bottom;
                boolean isKeyboardVisible = heightDifference > screenHeight / 3;
                if (isKeyboardVisible) {
                    Log.d("Jimmy_feedback", "键盘弹出");
                    isKeyBordVisible = true;
                    View view = getCurrentFocus();
                    if (view != null && view == mEt_msg) {
                        mLl_content.setTranslationY(-mMove);
                    }
                } else {
                    Log.d("Jimmy_feedback", "键盘收起");
                    if (isKeyBordVisible) {
                        mLl_content.setTranslationY(0);
                        isKeyBordVisible = false;
                    }
                }
            }
        });
    }


}
