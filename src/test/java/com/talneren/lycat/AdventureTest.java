/*
 * Robolectric tests of the two-player adventure game, run against a backend whose accounts, rooms
 * and rights the tests edit directly. In the main test the app plays A through the lobby, the five
 * round pages and the ending. The test itself plays B through HTTP calls and its own WebSocket
 * client, waiting in turn on views and on the frames B receives. The other tests open the lobby or
 * the join page, close the screen, and then let the pending server answers arrive.
 */
package com.talneren.lycat;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.been.AdRequestBeen;
import com.talneren.lycat.ui.fragment.AdTest1Fragement;
import com.talneren.lycat.ui.fragment.AdTest2Fragement;
import com.talneren.lycat.ui.fragment.AdTest3Fragement;
import com.talneren.lycat.ui.fragment.AdTest4Fragement;
import com.talneren.lycat.ui.fragment.AdTest5Fragement;
import com.talneren.lycat.ui.fragment.Adven2Fragment;
import com.talneren.lycat.ui.fragment.GameEndFragment;
import com.talneren.lycat.ui.fragment.JoinRoomFragment;
import com.talneren.lycat.ui.fragment.NewAdFragment;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Account;
import backend.Room;
import net.HttpManager;
import util.UsersManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AdventureTest extends AppTestBase {
    private MainActivity main;
    /**
     * The page for round r is at index r - 1. Index 5, reached after round 5, is the ending page.
     */
    private static final List<Class<? extends Fragment>> PAGES = List.of(AdTest1Fragement.class, AdTest2Fragement.class,
            AdTest3Fragement.class, AdTest4Fragement.class, AdTest5Fragement.class, GameEndFragment.class);

    /** Job 21: A (the app) creates a room, B (this test, sending what B's app sends) joins; five rounds; the ending holds both players' words. */
    @Test
    public void twoPlayersPlayFiveRoundsToAnEnding() throws Exception {
        Account.User a = signIn();
        a.level = 2;
        a.level_expire = "2099-01-01 00:00:00";
        View lobby = lobby();
        TextView times = lobby.findViewById(R.id.tv_ad_time);
        // The lobby has loaded its use count once this label shows the expected text.
        waitFor(() -> times.isShown() && times.getText().toString().equals("今日剩余5次"));
        lobby.findViewById(R.id.ll_create_room).performClick();
        waitFor(() -> view(Adven2Fragment.class) != null);
        // The label's prefix is stripped, leaving only the digits that getById parses as the room
        // number.
        String room = ((TextView) view(Adven2Fragment.class).findViewById(R.id.tv_room_number)).getText().toString().replace("房间号：", "");

        Account.User b = backend.account.newUser(newPhone());
        String tokenB = "b" + System.nanoTime();
        // B exists only on the backend. Mapping this token to B's user lets B's HTTP calls act as
        // B without a second app.
        backend.account.tokens.put(tokenB, b.user);
        // The channel id returned for the room is used in the join body and in every socket
        // message B sends.
        String channel = JsonParser.parseString(HttpManager.init(context).getApiRequest().getById(tokenB, Integer.parseInt(room)).execute().body())
                .getAsJsonObject().getAsJsonObject("data").get("channel_id").getAsString();
        String join = HttpManager.init(context).getApiRequest().joinRoom(tokenB, "{\"channel_id\":\"" + channel + "\",\"user\":\"" + b.user + "\"}").execute().body();
        // The body is passed as the failure message, so a refused join shows the server's answer.
        assertTrue(join, join.contains("\"code\":200"));
        // The socket delivers frames on its own thread while waitFor reads the list on the test
        // thread, which is why a copy-on-write list is used.
        List<JsonObject> toB = new CopyOnWriteArrayList<>();
        WebSocketClient playerB = new WebSocketClient(URI.create(HttpManager.AddSocketUrl + "?user=" + b.user + "&name=B")) {
            @Override public void onOpen(ServerHandshake h) {}
            @Override public void onMessage(String m) { toB.add(JsonParser.parseString(m).getAsJsonObject()); }
            @Override public void onClose(int code, String reason, boolean remote) {}
            @Override public void onError(Exception e) {}
        };
        // Blocks until the handshake is done, so B's first send cannot go out before the socket is
        // open.
        playerB.connectBlocking();

        for (int round = 1; round <= 5; round++) {
            int r = round;
            // A round starts once its page is visible and its send area is shown.
            waitFor(() -> view(PAGES.get(r - 1)) != null && view(PAGES.get(r - 1)).findViewById(R.id.ll_can_send).isShown());
            View page = view(PAGES.get(r - 1));
            assertEquals("第" + round + "幕", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            // In odd rounds A moves first. In even rounds A moves only after B's move has arrived,
            // in the branch below.
            if (round % 2 == 1) moveA(page, round);
            playerB.send(message(b, channel, round, 2, null, null));
            // B asks for the round's story (type 2) and waits until a type 2 frame for this round
            // comes back with is_end true.
            waitFor(() -> toB.stream().anyMatch(f -> f.get("type").getAsInt() == 2 && f.get("status").getAsInt() == r && f.get("is_end").getAsBoolean()));
            // The first story frame of the round supplies the dialogue id that B's move must
            // carry.
            String dialogue = toB.stream().filter(f -> f.get("type").getAsInt() == 2 && f.get("status").getAsInt() == r).findFirst().get().get("dialogue_id").getAsString();
            playerB.send(message(b, channel, round, 1, "点灯" + round, dialogue));
            if (round % 2 == 0) {
                RecyclerView moves = page.findViewById(R.id.recycle_msg);
                // A answers only once B's move shows as the one item in A's message list.
                waitFor(() -> moves.getAdapter().getItemCount() == 1);
                moveA(page, round);
            }
            // After round r the next page appears. After round 5 that is the ending page.
            waitFor(() -> view(PAGES.get(r)) != null);
        }
        TextView ending = view(GameEndFragment.class).findViewById(R.id.tv_message);
        // The ending is complete once its closing sentence is at the end of the text.
        waitFor(() -> ending.getText().toString().endsWith("这是只属于你们两人的冒险。"));
        for (int round = 1; round <= 5; round++)
            assertTrue(ending.getText().toString(), ending.getText().toString().contains("A「推门" + round + "」，B「点灯" + round + "」"));
        // B also received A's last move as a type 1 frame.
        assertTrue(toB.stream().anyMatch(f -> f.get("type").getAsInt() == 1 && "推门5".equals(f.get("content").getAsString())));

        view(GameEndFragment.class).findViewById(R.id.tv_exit).performClick();
        // Leaving the ending sends B a type 6 frame, and the app returns to the lobby.
        waitFor(() -> toB.stream().anyMatch(f -> f.get("type").getAsInt() == 6));
        waitFor(() -> view(NewAdFragment.class) != null && view(GameEndFragment.class) == null);
        playerB.close();
    }

    /** Join refused: with no room of that number the join page stays, with the server's word. */
    @Test
    public void joinWithUnknownRoomNumberIsRefused() {
        signIn();
        lobby().findViewById(R.id.tv_join_room).performClick();
        waitFor(() -> view(JoinRoomFragment.class) != null);
        View join = view(JoinRoomFragment.class);
        ((EditText) join.findViewById(R.id.et_room_number)).setText("12");
        join.findViewById(R.id.tv_join_room).performClick();
        // The refusal comes back as a toast carrying the server's text.
        waitFor(() -> "房间不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(view(JoinRoomFragment.class));
        assertNull(view(Adven2Fragment.class));
    }

    /** Lobby answers that come after the main screen closed change nothing: the count, then a create room with no uses left. */
    @Test
    public void lobbyRepliesAfterLeavingAreDropped() {
        Account.User a = signIn();
        a.level = 2;
        a.level_expire = "2099-01-01 00:00:00";
        main = startApp();
        waitFor(() -> UsersManager.getInstance().getUserInfo(context) != null);
        main.goAdGame();
        main.getSupportFragmentManager().executePendingTransactions();
        // The screen is destroyed right after the lobby opens, so the answers awaited next arrive
        // with no activity left.
        screen(main).pause().stop().destroy();
        awaitReplies();

        // Records five used rights for A, so the create-room answer that follows finds no uses
        // left.
        backend.rights.used.put(a.user + "|uqTIN13j6HKg2nYSyuTay6mHRQULNRSU", 5);
        lobby().findViewById(R.id.ll_create_room).performClick();
        screen(main).pause().stop().destroy();
        awaitReplies();
    }

    /** Join answers that come after the join page closed change nothing: a room joined, then an expired login. */
    @Test
    public void joinRepliesAfterClosingThePageAreDropped() {
        Account.User b = signIn();
        Room.ChatRoom room = new Room.ChatRoom();
        room.id = 123456789;
        room.channel_id = "c" + System.nanoTime();
        room.members.put("A", backend.account.newUser(newPhone()).user);
        backend.room.rooms.put(room.id, room);
        View lobby = lobby();
        joinAndClose(lobby, "123456789");
        // The join still took effect on the server even though the page was closed before its
        // answer came.
        assertEquals(b.user, room.members.get("B"));

        // Dropping B's token makes the next join answer report an expired login.
        backend.account.tokens.values().remove(b.user);
        idle(1000); // a moment later, as a person taps join again
        joinAndClose(lobby, "123456789");
        // Neither late answer opened the room page.
        assertNull(view(Adven2Fragment.class));
    }

    /** Types the room number, taps join and closes the page before the answers come. */
    private void joinAndClose(View lobby, String number) {
        lobby.findViewById(R.id.tv_join_room).performClick();
        waitFor(() -> view(JoinRoomFragment.class) != null);
        View join = view(JoinRoomFragment.class);
        ((EditText) join.findViewById(R.id.et_room_number)).setText(number);
        join.findViewById(R.id.tv_join_room).performClick();
        // The page is closed right after the join is sent, before any answer arrives.
        join.findViewById(R.id.iv_close).performClick();
        // Runs the removal now, so the page is really gone when awaitReplies lets the answers in.
        main.getSupportFragmentManager().executePendingTransactions();
        awaitReplies();
    }

    /** The lobby as MainActivity.goAdGame shows it. */
    private View lobby() {
        main = startApp();
        main.goAdGame();
        waitFor(() -> view(NewAdFragment.class) != null);
        return view(NewAdFragment.class);
    }

    /** Player A types a move and sends it. */
    private void moveA(View page, int round) {
        // Waits long enough that the send tap is not taken as a repeat of an earlier tap.
        idle(600);
        ((EditText) page.findViewById(R.id.et_chat)).setText("推门" + round);
        page.findViewById(R.id.ll_send).performClick();
    }

    /** What B's app sends on the chat-room socket: a story request (type 2) or a move (type 1). */
    private static String message(Account.User b, String channel, int round, int type, String content, String dialogue) {
        AdRequestBeen m = new AdRequestBeen();
        m.channel_id = channel;
        m.kf_id = m.open_kf_id = "YOUR_KF_ID";
        m.content = content;
        m.dialogue_id = dialogue;
        m.user = b.user;
        m.user_name = "B";
        // status carries the round number that the server's frames echo back and that the waits
        // above filter on.
        m.status = round;
        m.typeStatus = "sendMsg";
        m.type = type;
        return new Gson().toJson(m);
    }

    /** The view of the visible fragment of that type, or null. */
    private View view(Class<? extends Fragment> type) {
        // Only visible fragments count, so a page covered by a later one yields null.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isVisible()) return f.getView();
        return null;
    }
}
