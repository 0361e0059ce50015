/*
 * Walks stage 1 from a user with no record, and then stages 3 and 4 from records stored partway,
 * asserting the substates and texts that the backend writes for each step. It also covers a map
 * whose request fails while offline, a reply that arrives in a single frame, and a user whose uses
 * have run out. That last user is shown a purchase sheet instead of the chat.
 */
package com.talneren.lycat;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.ui.*;
import com.talneren.lycat.ui.dialog.MemberDialog;
import com.talneren.lycat.ui.event.AcceptEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import backend.Account;
import backend.Consult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ConsultTest extends ConsultTestBase {

    /**
     * Clicks without the clickable check and without the idle of the inherited tap(View, int), so
     * callers add their own idle() where a timer must run.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void tapItem(Activity a, int list, int position) {
        // Gives the list time to lay out first. findViewHolderForAdapterPosition returns null for
        // a row that has not been laid out, and the click would then throw.
        idle(100);
        ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void stage1FromTheEntryOfANewUser() {
        Account.User user = signIn();
        MainActivity main = startApp();
        openConsult(main);
        // A user with no record starts at stage 1's start screen rather than at the map.
        AdviceMainActivity start = next(main, AdviceMainActivity.class);
        tap(start, R.id.tv_start);
        PsychologicalActivity intro = next(start, PsychologicalActivity.class);
        tap(intro, R.id.tv_start);
        Psychological1Activity category = next(intro, Psychological1Activity.class);
        // rl_family is the category the record later shows as 家庭关系, list item 1 is 夫妻矛盾, and emoji
        // 3 is 迷茫.
        tap(category, R.id.rl_family);
        tap(category, R.id.tv_go);
        Psychological2MainActivity problem = next(category, Psychological2MainActivity.class);
        tapItem(problem, R.id.recycle_step2, 1);
        tap(problem, R.id.tv_go);
        Psychological3Activity story = next(problem, Psychological3Activity.class);
        EditText text = story.findViewById(R.id.et_user_story);
        text.requestFocus();
        // Makes the field the activity's current focus, as it would be while a person types.
        shadowOf(story).setCurrentFocus(text);
        text.setText("他总是很晚才回家");
        tap(story, R.id.tv_go);
        Psychological4Activity mood = next(story, Psychological4Activity.class);
        tapItem(mood, R.id.recycle_emj, 3);
        tap(mood, R.id.tv_go);
        FinishAnimaActivity done = next(mood, FinishAnimaActivity.class);

        Consult.Record r = backend.consult.records.get(user.user);
        // Finishing stage 1 leaves substates at 14, which is the value the later tests pass to
        // record() for stage 1 done.
        assertEquals(14, r.substates);
        assertEquals("家庭关系|夫妻矛盾|他总是很晚才回家|迷茫", r.problem_category + "|" + r.problem + "|" + r.user_story + "|" + r.mood);
        idle(2000);
        AiAnimalMainActivity map = next(done, AiAnimalMainActivity.class);
        assertEquals(1, map.getIntent().getIntExtra("step", 0));
        idle(5000);
        next(map, MindFogActivity.class);
    }

    @Test
    public void stage3SavesTheBarsValue() {
        Account.User user = signIn();
        // The record keeps record()'s default thought 他不在乎我, which the rating screen is expected
        // to show.
        Consult.Record r = record(user, 2, 27);
        MainActivity main = startApp();
        openConsult(main);
        AiAnimalMainActivity map = next(main, AiAnimalMainActivity.class);
        tap(map, R.id.tv_start);
        PsychologicalRuleActivity intro = next(map, PsychologicalRuleActivity.class);
        tap(intro, R.id.tv_start);
        PsychologicalRule2Activity rate = next(intro, PsychologicalRule2Activity.class);
        idle(5000);
        assertEquals("他不在乎我", ((TextView) rate.findViewById(R.id.auto_thought)).getText().toString());
        ((SeekBar) rate.findViewById(R.id.seek_rule)).setProgress(30);
        assertEquals("70%", ((TextView) rate.findViewById(R.id.tv_percent)).getText().toString());
        tap(rate, R.id.tv_go);
        FinishAnimaActivity done = next(rate, FinishAnimaActivity.class);
        assertEquals(3, done.getIntent().getIntExtra("step", 0));
        // Stage 3 moves substates from 27 to 31.
        assertEquals(31, r.substates);
        assertEquals(70, r.rule);
        // With no network the map's request for the next step fails: its buttons show instead.
        offline(() -> {
            idle(2000);
            AiAnimalMainActivity map2 = next(done, AiAnimalMainActivity.class);
            idle(5000);
            waitFor(() -> map2.findViewById(R.id.ll_bottom).isShown());
        });
    }

    @Test
    public void stage4ChatsAndAccepts() {
        Account.User user = signIn();
        Consult.Record r = record(user, 3, 31);
        Strategy3Activity chat = strategyChat();
        RecyclerView list = chat.findViewById(R.id.recycle_chat);
        TextView send = chat.findViewById(R.id.tv_send);
        for (String turn : new String[]{"我昨天把报告交晚了", "以前的报告都按时交了"}) {
            waitFor(send::isEnabled);
            ((EditText) chat.findViewById(R.id.et_msg)).setText(turn);
            idle(600);
            send.performClick();
        }
        waitFor(() -> chat.getString(R.string.ok_next).equals(send.getText().toString()));
        idle(100);
        // Five items: the opening message, then each of the two turns with its reply.
        assertEquals(5, list.getAdapter().getItemCount());
        // Item 2 is the reply to the first turn, and it quotes the turn's words.
        TextView reply = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_left_msg);
        assertTrue(reply.getText().toString().contains("我昨天把报告交晚了"));
        idle(600);
        send.performClick();
        Strategy4Activity decide = next(chat, Strategy4Activity.class);
        tap(decide, R.id.tv_accept);
        FinishAnimaActivity done = next(decide, FinishAnimaActivity.class);
        assertEquals(4, done.getIntent().getIntExtra("step", 0));
        // Accepting the strategy moves substates from 31 to 49, which stage 5's test starts from.
        assertEquals(49, r.substates);
    }

    /** The chat of stage 4, opened from the home tab for a user at step 3. */
    private Strategy3Activity strategyChat() {
        MainActivity main = startApp();
        openConsult(main);
        AiAnimalMainActivity map = next(main, AiAnimalMainActivity.class);
        tap(map, R.id.tv_start);
        StrategyActivity intro = next(map, StrategyActivity.class);
        waitForSocket(main, "/consult/chat");
        tap(intro, R.id.tv_start);
        Strategy2Activity method = next(intro, Strategy2Activity.class);
        tap(method, R.id.tv_start);
        return next(method, Strategy3Activity.class);
    }

    @Test
    public void aReplyInOneFrameLetsTheUserSendAgain() {
        record(signIn(), 3, 31);
        Strategy3Activity chat = strategyChat();
        TextView send = chat.findViewById(R.id.tv_send);
        waitFor(send::isEnabled);
        ((EditText) chat.findViewById(R.id.et_msg)).setText("我昨天把报告交晚了");
        idle(600);
        send.performClick();
        AcceptEvent reply = new AcceptEvent();
        // One frame with is_end true both carries and ends the reply, and the button must
        // re-enable on it alone.
        reply.msg = "{\"message_id\":\"one\",\"message\":\"嗯\",\"is_end\":true}";
        EventBus.getDefault().post(reply);
        assertTrue(send.isEnabled());
        // The stand-in's own answer is taken before the screen closes (the opening's end, this one's, the stand-in's).
        waitFor(() -> ShadowLog.getLogsForTag("hzy_strategy").stream().filter(l -> l.msg.contains("\"is_end\":true")).count() == 3);
    }

    @Test
    public void noUsesLeftOffersMembership() {
        Account.User user = signIn();
        // Recording as many uses as remain leaves none, so starting stage 4 must not open the
        // chat.
        backend.rights.used.put(user.user + "|YOUR_OPEN_KF_ID", backend.rights.remain(user, "YOUR_OPEN_KF_ID"));
        record(user, 3, 31);
        MainActivity main = startApp();
        openConsult(main);
        AiAnimalMainActivity map = next(main, AiAnimalMainActivity.class);
        tap(map, R.id.tv_start);
        StrategyActivity intro = next(map, StrategyActivity.class);
        tap(intro, R.id.tv_start);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MemberDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Only the advice pack is shown, with no membership part or code field.
        assertEquals(List.of(R.id.rl_advice_packet), sheetParts(sheet));
        // No screen was started, so the chat never opened.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
