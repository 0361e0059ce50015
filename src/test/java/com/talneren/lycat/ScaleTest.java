/*
 * Runs questionnaire scales from the home tab's list through their questions to the result page,
 * against backend.Questionnaire sessions. open finds the scale by kf_id in the list cached in
 * preferences, opens its intro and starts it. openTest also signs in and waits until the question
 * screen is on top and a session id is stored for the scale. The other tests seed a finished
 * session, make the backend refuse an answer, race answers against navigation, or start with no
 * session id, and they read results through text, top and the Robin_lb log.
 */
package com.talneren.lycat;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talneren.lycat.ui.been.LbTestBeen;
import com.talneren.lycat.ui.fragment.LBTestFragment;
import com.talneren.lycat.ui.fragment.LbEndFragment;
import com.talneren.lycat.ui.fragment.LbType3Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Questionnaire;
import util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScaleTest extends LbTestBase {
    /**
     * Result text seeded into an earlier finished session; its score differs from the one the list
     * test produces by answering.
     */
    private static final String EARLIER = "你的总分是5分（满分18分）。压力处在较低水平。";

    /** From the app's start: the scale's item in the home tab's list, its intro, then "start". */
    private void open(String kfId) {
        main = startApp();
        RecyclerView home = main.findViewById(R.id.recycle_test);
        waitFor(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0);
        // The cached JSON gives each scale's position, and each index whose kf_id matches is
        // clicked in the home list.
        List<LbTestBeen> list = new Gson().fromJson(SpUtil.getCustomerInfo(context), new TypeToken<List<LbTestBeen>>() {}.getType());
        for (int i = 0; i < list.size(); i++) if (list.get(i).kf_id.equals(kfId)) item(home, i);
        idle(600);
        // The intro's title must be the name at the position the main screen recorded.
        assertEquals(list.get(main.getLbPosition()).kf_name, text(R.id.tv_title));
        tap(R.id.tv_start_test);
    }

    private void openTest(String kfId, Class<?> screen) {
        signIn();
        open(kfId);
        // A non-empty unique id means the session exists on the server before answering starts.
        waitFor(() -> screen.isInstance(top()) && !SpUtil.getUniqeId(context, kfId).isEmpty());
    }

    @Test
    public void listScaleIsAnsweredToItsScore() {
        openTest("scale-stress", LBTestFragment.class);
        assertEquals("1/6", text(R.id.tv_answer_num));
        // Six answers summing to 12 (3+2+1+0+3+3) out of a maximum of 18 give the score and band
        // checked below.
        answerAll(3, 2, 1, 0, 3, 3);
        waitFor(() -> top() instanceof LbEndFragment);
        assertEquals("压力感受自评", text(R.id.gradient_lb));
        assertEquals("你的测试得分：12.0分", text(R.id.tv_test_redult));
        assertTrue(text(R.id.tv_des), text(R.id.tv_des).startsWith("你的总分是12分（满分18分）。有一定的压力"));
    }

    @Test
    public void agreeScaleIsAnsweredToItsDimensions() {
        openTest("scale-mood", LbType3Fragment.class);
        // Answers alternating 4 and 0 are expected to put one dimension at 15 and the other at 3.
        answerAll(4, 0, 4, 0, 4, 0);
        waitFor(() -> top() instanceof LbEndFragment);
        assertEquals("你的测试结果：【焦虑】【低落】 ", text(R.id.tv_test_redult));
        assertTrue(text(R.id.tv_des), text(R.id.tv_des).contains("焦虑：15分，偏高"));
        assertTrue(text(R.id.tv_des), text(R.id.tv_des).contains("低落：3分，处于较低水平"));
    }

    @Test
    public void earlierResultOpensDirectlyWithItsArticleAndLeaves() {
        finished(signIn(), "scale-stress", EARLIER);
        open("scale-stress");
        waitFor(() -> top() instanceof LbEndFragment);
        assertEquals(EARLIER, text(R.id.tv_des));
        tap(R.id.gradient_lb);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        // The article is opened by ACTION_VIEW on a URL ending with the scale's path.
        assertTrue(article.getDataString().endsWith("/article/scale-stress"));
        tap(R.id.tv_more_test);
        assertFalse(top() instanceof LbEndFragment);
    }

    @Test
    public void retakeStartsAgainAtTheFirstQuestion() {
        Questionnaire.Session earlier = finished(signIn(), "scale-stress", EARLIER);
        open("scale-stress");
        waitFor(() -> top() instanceof LbEndFragment);
        tap(R.id.tv_repeat_test);
        waitFor(() -> top() instanceof LBTestFragment);
        assertEquals("1/6", text(R.id.tv_answer_num));
        assertEquals("", text(R.id.tv_next_question));
        // Compares identity: a retake must create a new session, not reuse the finished one.
        assertFalse(session("scale-stress") == earlier);
        answer(0);
        assertEquals(1, session("scale-stress").answers.size());
    }

    @Test
    public void refusedAnswerIsDroppedAndCanBeGivenAgain() {
        openTest("scale-stress", LBTestFragment.class);
        Questionnaire.Session se = session("scale-stress");
        // Marking the session "closed" makes the backend refuse answers, and the refusal is logged
        // under Robin_lb with 100006.
        se.result = "closed";
        ShadowLog.clear();
        pick(1);
        waitFor(() -> ShadowLog.getLogsForTag("Robin_lb").stream().anyMatch(l -> l.msg.contains("100006")));
        // The refused answer neither advances the counter nor fills the next-question text.
        assertEquals("1/6", text(R.id.tv_answer_num));
        assertEquals("", text(R.id.tv_next_question));
        se.result = "";
        answer(1);
        assertEquals("2/6", text(R.id.tv_answer_num));
        // Only the answer given after reopening the session is stored.
        assertEquals(1, se.answers.size());
    }

    /** While an answer is being saved, "previous" waits for it; leaving meanwhile leaves the reply nothing to show. */
    @Test
    public void answerBeingSavedKeepsItsQuestion() {
        openTest("scale-stress", LBTestFragment.class);
        answer(0);
        answer(0);
        pick(1);
        // Tapped while the third answer is saving; once it lands the counter reads 4/6 with three
        // stored answers.
        tap(R.id.tv_up_question);
        waitFor(() -> "4/6".equals(text(R.id.tv_answer_num)));
        assertEquals(3, session("scale-stress").answers.size());

        tap(R.id.tv_up_question);
        tap(R.id.tv_up_question);
        ShadowLog.clear();
        pick(2);
        // Leaves right after picking, so the reply arrives after the question screen is gone.
        back();
        waitFor(() -> answered("Robin_lb"));
        assertFalse(top() instanceof LBTestFragment);
    }

    @Test
    public void startedAttemptWithNoAnswersOpensAtTheFirstQuestion() {
        signIn();
        main = startApp();
        // An empty answers list in the arguments opens at the first of six questions.
        main.goNewLBtest(args("scale-mood", "[]"));
        idle(600);
        assertEquals("1/6", text(R.id.tv_answer_num));
    }

    @Test
    public void withoutASessionIdTheFailureShowsAndNoAnswerIsSent() {
        signIn();
        main = startApp();
        offline(() -> {
            // Offline, the session cannot be created, so no id is stored and net_erro is shown.
            main.goLBtest(args("scale-stress", null));
            waitFor(() -> context.getString(R.string.net_erro).equals(ShadowToast.getTextOfLatestToast()));
        });
        ShadowLog.clear();
        pick(0);
        idle(600);
        // With no id, picking an answer logs nothing under Robin_lb, so no answer request was
        // made.
        assertTrue(ShadowLog.getLogsForTag("Robin_lb").isEmpty());
    }
}
