/*
 * Takes both MBTI versions through MainActivity's fragments as a signed-in user, using
 * LbTestBase's helpers, and checks the type, wording and scores on the result screen and what the
 * backend stores. open and take assign main and user, and each later check reads whichever
 * fragment is on top. Other tests cover an earlier result shown again, a retake, a frame that is
 * not JSON, repeated taps and leaving during a save, attempts with no answers or no relation id,
 * and a touch on a phone-sized screen. ShadowLog is cleared before each awaited save, because the
 * save's Jimmy_lb log line is how a sent answer is detected.
 */
package com.talneren.lycat;

import com.google.gson.JsonObject;
import com.talneren.lycat.ui.fragment.Mbit48Fragment;
import com.talneren.lycat.ui.fragment.MbitOptionFragment;
import com.talneren.lycat.ui.fragment.MbitResultFragment;
import com.talneren.lycat.ui.fragment.Mbti93Fragment;
import com.talneren.lycat.ui.fragment.MbtiFragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.Questionnaire;
import util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class MbtiTest extends LbTestBase {
    private Account.User user;

    /** From the app's start: the home tab's MBTI hot item, "next", the version at index, "start". */
    private void open(int version) {
        main = startApp();
        // The stored MBTI info must be present before the hot item at index 1, the MBTI entry, is
        // tapped.
        waitFor(() -> !SpUtil.getMbtiInfo(context).isEmpty());
        item(main.findViewById(R.id.recycle_hot), 1);
        idle(600);
        assertTrue(top() instanceof MbitOptionFragment);
        tap(R.id.tv_next);
        assertTrue(top() instanceof MbtiFragment);
        // Index 0 is the agree version (mbti-agree, eight questions) and 1 the choice version
        // (mbti-choice, twelve questions).
        item(view(R.id.mbit_list), version);
        tap(R.id.tv_start_test);
    }

    private void take(int version, Class<?> screen, int... options) {
        user = signIn();
        open(version);
        // The relation id must be stored under the version's questionnaire before answering,
        // because the answers are saved under it.
        waitFor(() -> screen.isInstance(top()) && !SpUtil.getUniqeId(context, version == 0 ? "mbti-agree" : "mbti-choice").isEmpty());
        answerAll(options);
        // The type's wording fills in after the result arrives, so the wait requires it to be
        // non-empty.
        waitFor(() -> top() instanceof MbitResultFragment && !text(R.id.tv_name_type).isEmpty());
    }

    @Test
    public void agreeVersionGivesTheTypeOfTheAnswers() {
        // Each letter's statement strongly disagreed with (-3), its opposite's somewhat agreed with (+1).
        take(0, Mbit48Fragment.class, 0, 4, 0, 4, 0, 4, 0, 4);
        assertEquals("INFP", text(R.id.tv_mbti_name));
        assertEquals("内向·直觉·情感·感知", text(R.id.tv_name_type));
        // The score line begins with the letter, two spaces, then the share; every I-or-E answer
        // here points to I.
        assertTrue(text(R.id.tv_score1), text(R.id.tv_score1).startsWith("I  100%"));
        // The type is also saved on the backend's user record.
        assertEquals("INFP", user.mbti);
    }

    @Test
    public void choiceVersionGivesTheTypeOfTheAnswers() {
        // E,E,I  N,N,S  T,F,T  P,P,P
        take(1, Mbti93Fragment.class, 0, 0, 1, 1, 1, 0, 0, 1, 0, 1, 1, 1);
        assertEquals("ENTP", text(R.id.tv_mbti_name));
        // Two E answers out of three give 2/3, shown rounded as 67%.
        assertTrue(text(R.id.tv_score1), text(R.id.tv_score1).startsWith("E  67%"));
        assertTrue(text(R.id.tv_label).contains("#灵活随性"));
    }

    private Questionnaire.Session earlier() {
        user = signIn();
        // A finished choice attempt with its mbti object is added first, so opening version 1
        // shows the result screen instead of questions.
        Questionnaire.Session se = finished(user, "mbti-choice", "ISTJ");
        se.mbti = new JsonObject();
        se.mbti.addProperty("name", "ISTJ");
        se.mbti.addProperty("name_type", "内向·实感·思考·判断");
        open(1);
        waitFor(() -> top() instanceof MbitResultFragment);
        return se;
    }

    @Test
    public void earlierResultIsShownAgain() {
        earlier();
        assertEquals("ISTJ", text(R.id.tv_mbti_name));
        assertEquals("内向·实感·思考·判断", text(R.id.tv_name_type));
        tap(R.id.tv_more_test);
        assertFalse(top() instanceof MbitResultFragment);
    }

    @Test
    public void retakeStartsAgainAtTheFirstQuestion() {
        Questionnaire.Session before = earlier();
        tap(R.id.tv_repeat_test);
        waitFor(() -> top() instanceof Mbti93Fragment);
        assertEquals("1/12", text(R.id.tv_answer_num));
        // A retake creates a new session object, and the first answer goes into it as its only
        // entry.
        assertFalse(session("mbti-choice") == before);
        answer(1);
        assertEquals(1, session("mbti-choice").answers.size());
    }

    @Test
    public void frameThatIsNotJsonIsIgnored() {
        earlier();
        // A plain-text frame is handed straight to the result fragment; it must not throw or
        // replace the type already shown.
        main.getMbitResultFragment().acceptMsg("服务繁忙，请稍后再试");
        assertEquals("ISTJ", text(R.id.tv_mbti_name));
    }

    /** A second tap in the pause after a saved answer moves on no further; leaving in the pause leaves it nothing to show. */
    @Test
    public void savedAnswerMovesOnOnce() {
        user = signIn();
        open(0);
        waitFor(() -> top() instanceof Mbit48Fragment && !SpUtil.getUniqeId(context, "mbti-agree").isEmpty());
        ShadowLog.clear();
        pick(0);
        waitFor(() -> answered("Jimmy_lb"));
        // This second pick comes in the pause after the first saved answer; the counter stays at
        // 2/8 instead of reaching 3/8.
        pick(0);
        idle(600);
        assertEquals("2/8", text(R.id.tv_answer_num));

        answer(4);
        // Two steps back from question 3 reach question 1, which is answered again; pressing back
        // during the pause leaves the fragment.
        tap(R.id.tv_up_question);
        tap(R.id.tv_up_question);
        ShadowLog.clear();
        pick(4);
        waitFor(() -> answered("Jimmy_lb"));
        back();
        idle(600);
        assertFalse(top() instanceof Mbit48Fragment);
    }

    @Test
    public void startedAttemptWithNoAnswersOpensAtTheFirstQuestion() {
        user = signIn();
        main = startApp();
        // An empty answers array, as for an attempt started but not answered, opens at question 1
        // of both versions.
        main.goMbit48Test(args("mbti-agree", "[]"));
        idle(600);
        assertEquals("1/8", text(R.id.tv_answer_num));
        main.goMbit93Test(args("mbti-choice", "[]"));
        idle(600);
        assertEquals("1/12", text(R.id.tv_answer_num));
    }

    /** The choice version: leaving while an answer is being saved; no relation id to save answers under. */
    @Test
    public void leavingWhileAnAnswerIsSaved() {
        user = signIn();
        open(1);
        waitFor(() -> top() instanceof Mbti93Fragment && !SpUtil.getUniqeId(context, "mbti-choice").isEmpty());
        answer(0);
        answer(0);
        // Back to question 1, then a pick followed at once by back, so the save's reply arrives
        // after the fragment has gone.
        tap(R.id.tv_up_question);
        tap(R.id.tv_up_question);
        ShadowLog.clear();
        pick(1);
        back();
        waitFor(() -> answered("Jimmy_lb"));
        assertFalse(top() instanceof Mbti93Fragment);
    }

    @Test
    public void withoutARelationIdTheFailureShowsAndNoAnswerIsSent() {
        user = signIn();
        main = startApp();
        // Offline, the attempt opens with no relation id and shows the net_erro toast; a later
        // pick then logs nothing under Jimmy_lb.
        offline(() -> {
            main.goMbit93Test(args("mbti-choice", null));
            waitFor(() -> context.getString(R.string.net_erro).equals(ShadowToast.getTextOfLatestToast()));
        });
        ShadowLog.clear();
        pick(0);
        idle(600);
        assertTrue(ShadowLog.getLogsForTag("Jimmy_lb").isEmpty());
    }

    /** On a phone's screen the row of seven fits, and a finger on the middle circle answers. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void middleOptionIsChosenByATouch() {
        user = signIn();
        open(0);
        waitFor(() -> top() instanceof Mbit48Fragment && !SpUtil.getUniqeId(context, "mbti-agree").isEmpty());
        RecyclerView row = view(R.id.recycle_answer);
        int[] at = new int[2];
        View last = row.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.view_circle);
        last.getLocationInWindow(at);
        // At xxhdpi, 360dp is 1080 px, so the seventh circle must end inside the screen's width.
        assertTrue(at[0] + last.getWidth() <= 1080);
        View middle = row.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.view_circle);
        // A zero width would mean the circle was never laid out, and the touch would miss it.
        assertNotEquals(0, middle.getWidth());
        middle.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one down time and aim at the circle's centre in window
            // coordinates, going through the decor view's full touch dispatch.
            MotionEvent event = MotionEvent.obtain(down, down, action, at[0] + middle.getWidth() / 2f, at[1] + middle.getHeight() / 2f, 0);
            main.getWindow().getDecorView().dispatchTouchEvent(event);
        }
        waitFor(() -> {
            idle(100);
            return text(R.id.tv_answer_num).equals("2/8");
        });
        // The touched position, 3, is saved in the backend's session with option_id 4.
        assertEquals(4, session("mbti-agree").answers.values().iterator().next().get("option_id").getAsInt());
    }
}
