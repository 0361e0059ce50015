package com.talneren.lycat;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.been.ChatBeen;
import com.talneren.lycat.ui.dialog.MemberDialog;
import com.talneren.lycat.ui.fragment.HeatFragment;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Account;
import backend.Chat;
import util.Constants;
import util.UsersManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HeatTest extends AppTestBase {
    private static final String KF = "YOUR_OPEN_KF_ID";
    private HeatFragment heat;

    /** Job 20: an empty message is not sent; a typed one gets one reply, streamed from the user's words and shown whole; its heart likes and unlikes it. */
    @Test
    public void messageGetsAStreamedReplyThatCanBeLiked() {
        signIn();
        chatTab();
        send("");
        send("最近总是失眠，工作也很累");
        List<ChatBeen> chats = heat.getChatLists();
        waitFor(() -> chats.get(chats.size() - 1).isEnd);
        assertEquals(3, chats.size());
        assertEquals("最近总是失眠，工作也很累", chats.get(1).content);
        Chat.Record answer = backend.chat.records.get(backend.chat.records.size() - 1);
        assertEquals(chats.get(1).message_id, answer.message_id);
        String shown = text(reply(), R.id.tv_left_msg);
        assertTrue(shown, shown.startsWith("你说「最近总是失眠，工作也很累」"));
        // the stand-in ends a finished answer with a line break, which the adapter leaves off
        assertEquals(answer.content, shown + "\n");

        reply().findViewById(R.id.iv_heart).performClick();
        waitFor(() -> answer.is_like == 1 && heart(reply(), R.mipmap.heart_star));
        idle(600);
        reply().findViewById(R.id.iv_heart).performClick();
        waitFor(() -> answer.is_like == 2 && heart(reply(), R.mipmap.heart_no_star));
    }

    /** Earlier talk: the header row shows when there is some; a tap puts it above the greeting, in order and whole. */
    @Test
    public void historyLoadsAboveTheGreetingWhole() {
        Account.User user = signIn();
        record(user, 1, "上周考试没考好");
        record(user, 2, "考试前紧张是很常见的。\n");
        chatTab();
        waitFor(() -> !rows(R.id.ll_look_history).isEmpty());
        rows(R.id.ll_look_history).get(0).findViewById(R.id.ll_look_history).performClick();
        waitFor(() -> heat.getChatLists().size() == 3);
        idle(100);
        assertEquals("上周考试没考好", text(rows(R.id.tv_right_msg).get(0), R.id.tv_right_msg));
        assertEquals("考试前紧张是很常见的。", text(rows(R.id.tv_left_msg).get(0), R.id.tv_left_msg));
        assertTrue(heat.getChatLists().get(2).message_id.isEmpty());
    }

    @Test
    public void nonMemberWithNoUsesLeftIsOfferedMembership() {
        noUsesLeft(0, "开通白小喵会员", List.of(R.id.ll_member, R.id.et_code));
    }

    @Test
    public void memberWithNoUsesLeftIsOfferedTheChatPack() {
        noUsesLeft(2, "购买聊天流量包", List.of(R.id.rl_traffic_packet));
    }

    /** No uses left: the sheet with the given title and parts, and nothing is sent. */
    private void noUsesLeft(int level, String title, List<Integer> parts) {
        Account.User user = signIn();
        user.level = level;
        user.level_expire = "2099-01-01 00:00:00";
        backend.rights.used.put(user.user + "|" + KF, 25);
        chatTab();
        send("还能聊吗");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MemberDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(title, ((TextView) sheet.findViewById(R.id.tv_member_title)).getText().toString());
        assertEquals(parts, sheetParts(sheet));
        assertEquals(1, heat.getChatLists().size());
    }

    /** One connection at a time: a replaced socket closes, and the last one closes with the screen. */
    @Test
    public void replacedSocketsAndTheLastOneClose() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = open(screen);
        waitForSocket(main, "/customer/chat");
        WebSocketClient first = socket(main);
        main.connectHeatSocket();
        WebSocketClient last = socket(main);
        waitFor(() -> first.isClosed() && last.isOpen());
        screen.pause().stop().destroy();
        waitFor(last::isClosed);
    }

    private void record(Account.User user, int side, String content) {
        Chat.Record r = new Chat.Record();
        r.chat_record_id = r.message_id = "h" + side;
        r.user = user.user;
        r.open_kf_id = KF;
        r.answer_or_question = side;
        r.content = content;
        r.created_at = "2024-05-01 20:00:0" + side;
        backend.chat.records.add(r);
    }

    /** From the app's start: the middle bottom button, once the signed-in user's profile is stored. */
    private void chatTab() {
        MainActivity main = startApp();
        main.findViewById(R.id.iv_chat_cat).performClick();
        heat = main.getHeatFragment();
        waitFor(() -> heat.isVisible() && UsersManager.getInstance().getUserInfo(context) != null);
        // the greeting is typed out on a timer: let it finish, so that nothing of it runs into the next test
        waitFor(() -> Arrays.asList(Constants.SayHellos).contains(heat.getChatLists().get(0).content));
    }

    private void send(String text) {
        ((EditText) heat.getView().findViewById(R.id.et_chat)).setText(text);
        heat.getView().findViewById(R.id.ll_send).performClick();
        idle(600);
    }

    /** The rows on screen that show the given view. */
    private List<View> rows(int id) {
        RecyclerView list = heat.getView().findViewById(R.id.chat_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private View reply() {
        List<View> answers = rows(R.id.tv_left_msg);
        return answers.get(answers.size() - 1);
    }

    private static boolean heart(View row, int mipmap) {
        ImageView heart = row.findViewById(R.id.iv_heart);
        return heart.getDrawable().getConstantState().equals(heart.getContext().getDrawable(mipmap).getConstantState());
    }
}
