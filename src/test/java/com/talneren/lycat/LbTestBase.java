package com.talneren.lycat;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.talneren.lycat.ui.MainActivity;

import java.util.List;

import backend.Account;
import backend.Questionnaire;
import util.SpUtil;

/** What the scale and MBTI tests share: the screen on top, its views, answering a question, a finished attempt. */
abstract class LbTestBase extends AppTestBase {
    protected MainActivity main;

    /** The overlay MainActivity shows on top. */
    protected Fragment top() {
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; ; i--) {
            if (!(all.get(i) instanceof SupportRequestManagerFragment)) return all.get(i);
        }
    }

    protected <V extends View> V view(int id) {
        return top().requireView().findViewById(id);
    }

    protected String text(int id) {
        TextView v = view(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    protected void tap(int id) {
        view(id).performClick();
        idle(600);
    }

    /** The person presses back. */
    protected void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The questionnaire as its test screen gets it: the questions and, unless null, the saved answers. */
    protected static String args(String kfId, String response) {
        return "{\"question\":" + backend.questionnaire.questions.get(kfId) + (response == null ? "" : ",\"response\":" + response) + "}";
    }

    /** Taps the list's item at the position, brought into view first. */
    protected static void item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(50);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps an option of the question shown. */
    protected void pick(int option) {
        item(view(R.id.recycle_answer), option);
    }

    /** Taps an option of the question shown and waits until the screen has moved on. */
    protected void answer(int option) {
        String before = text(R.id.tv_answer_num) + text(R.id.tv_next_question);
        pick(option);
        waitFor(() -> {
            idle(100);
            return !before.equals(text(R.id.tv_answer_num) + text(R.id.tv_next_question));
        });
    }

    /** Answers every question with the options given, then submits. */
    protected void answerAll(int... options) {
        for (int option : options) answer(option);
        waitForSocket(main, "/questionnaire/generate-result");
        tap(R.id.tv_next_question);
    }

    /** The stand-in's attempt that the app holds as its session for this questionnaire. */
    protected Questionnaire.Session session(String kfId) {
        String id = SpUtil.getUniqeId(context, kfId);
        return backend.questionnaire.sessions.stream().filter(se -> se.relation_id.equals(id)).findFirst().get();
    }

    /** A finished attempt at the questionnaire, as the stand-in keeps it. */
    protected Questionnaire.Session finished(Account.User user, String kfId, String result) {
        Questionnaire.Session se = new Questionnaire.Session();
        se.id = 900 + backend.questionnaire.sessions.size();
        se.relation_id = "earlier-" + se.id;
        se.user = user.user;
        se.open_kf_id = kfId;
        se.created_at = se.updated_at = "2024-05-01 10:00:00";
        se.result = result;
        synchronized (backend) {
            backend.questionnaire.sessions.add(se);
        }
        return se;
    }
}
