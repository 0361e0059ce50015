/*
 * Walks the later consultation stages and the summary screen. Each test first stores a
 * Consult.Record at a chosen stage with record(), then starts the app, opens the consultation
 * entry on the home tab, and follows each started screen with next(). After each step it checks
 * the screen's text and the fields the backend wrote into that same record object. The chat and
 * summary screens send over MainActivity's socket, so the tests wait for it on /consult/chat
 * before tapping into them. The EventBus subscribers Sent and QuickSummary watch outgoing
 * SendMessageEvent posts, and each test unregisters the one it registered.
 */
package com.talneren.lycat;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.ui.*;
import com.talneren.lycat.ui.event.AcceptEvent;
import com.talneren.lycat.ui.event.SendMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;
import java.util.List;

import backend.Consult;
import util.SpUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Consultation stage 2 (mind fog), stage 5 (growth review) and the summary. */
public class Consult2Test extends ConsultTestBase {

    /**
     * Unlike the inherited text(View, int), which returns a String, this returns the TextView
     * itself, so callers can click it, wait on its enabled state or read its visibility.
     */
    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The chat of stage 2, opened from the home tab for a user at the given step. */
    private MindFog1Activity mindFogChat() {
        MainActivity main = startApp();
        openConsult(main);
        AiAnimalMainActivity map = next(main, AiAnimalMainActivity.class);
        text(map, R.id.tv_start).performClick();
        MindFogActivity intro = next(map, MindFogActivity.class);
        // The socket must be open on the chat path before the chat screen opens, because that
        // screen starts talking over it straight away.
        waitForSocket(main, "/consult/chat");
        text(intro, R.id.tv_start).performClick();
        return next(intro, MindFog1Activity.class);
    }

    @Test
    public void stage2FindsTheThoughtAndOpensStage3() {
        Consult.Record r = record(signIn(), 1, 14);
        // Clearing the thought makes the later assertion prove that stage 2 wrote it, rather than
        // it coming from record()'s default.
        r.auto_thought = null;
        MindFog1Activity chat = mindFogChat();
        // Opening the chat alone moves the record from 14 to 20, before the user has typed
        // anything.
        assertEquals(20, r.substates);
        TextView send = text(chat, R.id.tv_send);
        for (String turn : new String[]{"他又没回我消息", "我在他心里不重要"}) {
            // The send button stays disabled while a reply is streaming, so each turn waits for it
            // before typing.
            waitFor(send::isEnabled);
            ((EditText) chat.findViewById(R.id.et_msg)).setText(turn);
            idle(600);
            send.performClick();
        }
        // The button's label turns into ok_next once the stage's talk is done, and the same button
        // then leads on.
        waitFor(() -> chat.getString(R.string.ok_next).equals(send.getText().toString()));
        // After two turns, the second turn becomes the thought, the record moves to stage 2, and
        // substates goes to 27.
        assertEquals("我在他心里不重要|2|27", r.auto_thought + "|" + r.paternal + "|" + r.substates);
        idle(600);
        send.performClick();
        FinishAnimaActivity done = next(chat, FinishAnimaActivity.class);
        assertEquals(2, done.getIntent().getIntExtra("step", 0));
        // This lets the finish screen's timer start the map, and the 5 s idle below lets the map's
        // timer open stage 3.
        idle(2000);
        AiAnimalMainActivity map = next(done, AiAnimalMainActivity.class);
        idle(5000);
        PsychologicalRuleActivity stage3 = next(map, PsychologicalRuleActivity.class);
        text(stage3, R.id.tv_start).performClick();
        PsychologicalRule2Activity rate = next(stage3, PsychologicalRule2Activity.class);
        // The rating screen of stage 3 shows the thought that stage 2 saved.
        assertEquals("我在他心里不重要", text(rate, R.id.auto_thought).getText().toString());
    }

    public static class Sent {
        int count;

        @Subscribe
        public void on(SendMessageEvent event) {
            count++;
        }
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        // Stage 2 here is already partway at substates 20, so the test only needs the chat screen.
        record(signIn(), 2, 20);
        MindFog1Activity chat = mindFogChat();
        TextView send = text(chat, R.id.tv_send);
        waitFor(send::isEnabled);
        Sent sent = new Sent();
        EventBus.getDefault().register(sent);
        // With et_msg left empty, the click must post nothing and add no row.
        send.performClick();
        EventBus.getDefault().unregister(sent);
        assertEquals(0, sent.count);
        // The one item is the chat's opening message, so the empty tap added nothing.
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.recycle_chat)).getAdapter().getItemCount());
    }

    @Test
    public void stage5ReviewsAndStreamsTheSummary() {
        // record() leaves the first rule at 80 and the mood at 迷茫, and these are what the summary
        // compares against.
        Consult.Record r = record(signIn(), 4, 49);
        MainActivity main = startApp();
        openConsult(main);
        AiAnimalMainActivity map = next(main, AiAnimalMainActivity.class);
        text(map, R.id.tv_start).performClick();
        GrowthReviewActivity review = next(map, GrowthReviewActivity.class);
        assertEquals("80%", text(review, R.id.tv_percent).getText().toString());
        SeekBar bar = review.findViewById(R.id.seek_rule);
        // The bar runs opposite to the percent it shows: 80% appears as progress 20, and progress
        // 70 gives 100 − 70 = 30%.
        assertEquals(20, bar.getProgress());
        bar.setProgress(70);
        assertEquals("30%", text(review, R.id.tv_percent).getText().toString());
        ((RecyclerView) review.findViewById(R.id.recycle_emj)).findViewHolderForAdapterPosition(7).itemView.performClick();
        text(review, R.id.tv_go).performClick();
        GrowthReview1Activity own = next(review, GrowthReview1Activity.class);
        // Going on stores the second rule and mood and moves substates from 49 to 61.
        assertEquals("30|平静|61", r.second_rule + "|" + r.second_mood + "|" + r.substates);
        ((EditText) own.findViewById(R.id.et_self_summarize)).setText("想法不等于事实");
        text(own, R.id.tv_go).performClick();
        FinishAnimaActivity done = next(own, FinishAnimaActivity.class);
        // The written summary is saved and substates moves to 63.
        assertEquals("想法不等于事实|63", r.self_summarize + "|" + r.substates);
        idle(2000);
        AiAnimalMainActivity end = next(done, AiAnimalMainActivity.class);
        assertEquals(5, end.getIntent().getIntExtra("step", 0));
        waitForSocket(main, "/consult/chat");
        idle(5000);
        SummaryActivity summary = next(end, SummaryActivity.class);
        // tv_once only becomes visible once the streamed summary has finished, so the following
        // checks read the whole text.
        waitFor(() -> text(summary, R.id.tv_once).getVisibility() == View.VISIBLE);
        assertTrue(text(summary, R.id.tv_summary).getText().toString().contains("想法不等于事实"));
        // Both compare lines are built from the string resources with before and after values: 80%
        // against 30%, and 迷茫 against 平静.
        assertEquals(summary.getString(R.string.rule_compare, "80%", "30%"), text(summary, R.id.tv_rule_compare).getText().toString());
        assertEquals(summary.getString(R.string.emotion_compare, "迷茫", "平静"), text(summary, R.id.tv_emotion_compare).getText().toString());
        ImageView now = summary.findViewById(R.id.iv_second_emotion);
        assertEquals(R.mipmap.pj, shadowOf(now.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSummaryIsRatedThenReopenedFromItsStoredState() {
        Consult.Record r = record(signIn(), 6, 63);
        // These second-stage fields are filled in directly, so the summary can open without going
        // through stages 4 and 5 first.
        r.second_rule = 40;
        r.second_mood = "平静";
        r.first_strategy = "认知重构";
        r.first_strategy_result = "支持它的是「没回消息」";
        MainActivity main = startApp();
        SummaryActivity summary = openSummary(main);
        waitFor(() -> text(summary, R.id.tv_once).getVisibility() == View.VISIBLE);
        // tv_stage shows first_strategy_summarize, which this test never sets, so the test reads
        // it from the record after the screen has loaded.
        assertEquals(r.first_strategy_summarize, text(summary, R.id.tv_stage).getText().toString());
        summary.findViewById(R.id.iv_star4).performClick();
        // The rating is sent asynchronously, so the test waits for the backend to store score 4,
        // and substates then reads 100.
        waitFor(() -> r.score == 4);
        assertEquals(100, r.substates);
        idle(600);
        // On reopening, the screen shows what is stored: the saved summary, tv_once already
        // visible, and four of the five stars filled.
        SummaryActivity stored = openSummary(main);
        assertEquals(r.summarize, text(stored, R.id.tv_summary).getText().toString());
        assertEquals(View.VISIBLE, text(stored, R.id.tv_once).getVisibility());
        ImageView fourth = stored.findViewById(R.id.iv_star4), fifth = stored.findViewById(R.id.iv_star5);
        assertEquals(R.mipmap.click_star, shadowOf(fourth.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.no_star, shadowOf(fifth.getDrawable()).getCreatedFromResId());
        // The shared picture is saved to the gallery without a storage permission (API 29 and up).
        stored.findViewById(R.id.tv_download_share).performClick();
        // ll_download is the save option of the share dialog that tv_download_share opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_download).performClick();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // tv_once leads back to stage 1's start screen, and the backend moves the finished record
        // into its history.
        text(stored, R.id.tv_once).performClick();
        next(stored, AdviceMainActivity.class);
        assertTrue(backend.consult.history.contains(r));
    }

    /** Records each request's substates and answers the summary request (70) at once with its end frame. */
    public static class QuickSummary {
        final List<Integer> substates = new ArrayList<>();

        @Subscribe
        public void on(SendMessageEvent event) throws JSONException {
            // Each outgoing frame is JSON carrying substates and message_id, and the end frame
            // reuses that message_id.
            JSONObject request = new JSONObject(event.msg);
            substates.add(request.getInt("substates"));
            if (request.getInt("substates") == 70) {
                AcceptEvent end = new AcceptEvent();
                end.msg = new JSONObject().put("message_id", request.getString("message_id"))
                        .put("is_end", true).put("summarize", "先到的总结").toString();
                // Posting from inside the subscriber delivers the end frame during the send
                // itself, before the summary screen's onCreate returns.
                EventBus.getDefault().post(end);
            }
        }
    }

    @Test
    public void aSummaryThatArrivesBeforeTheScreenReturnsFromOnCreateIsShown() {
        record(signIn(), 6, 63);
        MainActivity main = startApp();
        QuickSummary quick = new QuickSummary();
        EventBus.getDefault().register(quick);
        try {
            // Opening the summary inside the try makes sure the subscriber is unregistered even if
            // an assertion fails.
            SummaryActivity summary = openSummary(main);
            assertEquals("先到的总结", text(summary, R.id.tv_summary).getText().toString());
            // A request at 71 shows that the screen went on after taking the early end frame. The
            // list is the failure message, so a failure shows every substates value that was sent.
            assertTrue(quick.substates.toString(), quick.substates.contains(71));
        } finally {
            EventBus.getDefault().unregister(quick);
        }
    }

    /** Home tab → the map at step 5 with IS_END → its start button, once the socket is open. */
    private SummaryActivity openSummary(MainActivity main) {
        openConsult(main);
        AiAnimalMainActivity map = next(main, AiAnimalMainActivity.class);
        // For a record at step 6, the map opens with IS_END set, and its start button then leads
        // to the summary instead of a stage.
        assertTrue(map.getIntent().getBooleanExtra("IS_END", false));
        waitForSocket(main, "/consult/chat");
        // Waits for the user info that the app fetches after start to be stored, before the
        // summary screen opens.
        waitFor(() -> SpUtil.getUserInfo(context) != null);
        text(map, R.id.tv_start).performClick();
        return next(map, SummaryActivity.class);
    }
}
