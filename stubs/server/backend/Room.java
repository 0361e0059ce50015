// Backend stand-in: adventure rooms (chatroom/*) and their socket /chatroom/socket, which relays players A and B
// to each other and tells the story rounds: the first from both players' accounts, each next one from both players' previous moves.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;

/*
 * Socket frames (all on /chatroom/socket?user=<id>&name=<A|B>):
 *  from the server: {type:4, typeStatus:"join", channel_id, user_name, user, players:["A","B"]} when a player connects,
 *  and to a player who asks with {type:4} (the waiting room, once it is up);
 *  the other player's frames of type 1 (a move) and 6 (left the room), as that player sent them;
 *  story of round N (1-5) or the ending (N = 6), streamed: {type:2, typeStatus:"story", channel_id, dialogue_id, status:N,
 *  message, is_end}, sent to a player who asked for it with {type:2, status:N, channel_id, user, user_name}; round N > 1
 *  (and the ending) is told once both players' moves (type 1, status N-1) have arrived.
 */
public class Room {
    static final String ADVENTURE_RIGHTS = "uqTIN13j6HKg2nYSyuTay6mHRQULNRSU";

    public static class ChatRoom {
        public int id;
        public String channel_id;
        /** "A" (creator) and "B" -> user id */
        public final Map<String, String> members = new LinkedHashMap<>();
        /** round (1-5) -> player name -> what the player did */
        public final Map<Integer, Map<String, String>> moves = new HashMap<>();
        /** round (1-5, 6 = ending) -> its story, told the same to both players */
        public final Map<Integer, String> story = new HashMap<>();
        public boolean closed;
        transient final Map<String, WebSocket> conns = new HashMap<>();
        transient final List<Object[]> waiting = new ArrayList<>();
    }

    private final BackendServer s;
    /** room id -> room */
    public final Map<Integer, ChatRoom> rooms = new LinkedHashMap<>();
    private final Map<WebSocket, Object[]> where = new HashMap<>();

    Room(BackendServer s) {
        this.s = s;
    }

    private ChatRoom byChannel(String channel) {
        for (ChatRoom r : rooms.values()) if (r.channel_id.equals(channel) && !r.closed) return r;
        return null;
    }

    void routes() {
        s.auth("chatroom/add", q -> {
            if (!s.rights.consume(q.user, ADVENTURE_RIGHTS)) return fail(100001, "冒险次数已经用完了");
            ChatRoom r = new ChatRoom();
            do r.id = 100000 + RND.nextInt(900000); while (rooms.containsKey(r.id));
            r.channel_id = uuid();
            r.members.put("A", q.user.user);
            rooms.put(r.id, r);
            return ok(obj("id", r.id, "channel_id", r.channel_id));
        });
        s.auth("chatroom/get-by-id", q -> {
            ChatRoom r = rooms.get(num(obj("t", q.q("id")), "t"));
            // An unknown room is no error here: the app shows only chatroom/join's refusal (its channel_id is then empty).
            return r == null || r.closed ? ok(obj()) : ok(obj("id", r.id, "channel_id", r.channel_id));
        });
        s.auth("chatroom/join", q -> {
            ChatRoom r = byChannel(str(q.body, "channel_id"));
            if (r == null) return fail(100001, "房间不存在");
            if (q.user.user.equals(r.members.get("A"))) return fail(100001, "不能加入自己创建的房间");
            if (r.members.containsKey("B") && !q.user.user.equals(r.members.get("B"))) return fail(100001, "房间已满");
            r.members.put("B", q.user.user);
            return ok(obj("id", r.id, "channel_id", r.channel_id));
        });
    }

    void onOpen(WebSocket c, Map<String, String> query) {
        String user = String.valueOf(query.get("user")), name = String.valueOf(query.get("name"));
        ChatRoom room = null;
        for (ChatRoom r : rooms.values()) if (!r.closed && user.equals(r.members.get(name))) room = r;
        if (room == null) {
            send(c, obj("type", 6, "error_message", "房间不存在"));
            return;
        }
        room.conns.put(name, c);
        where.put(c, new Object[]{room, name});
        for (WebSocket w : room.conns.values()) send(w, presence(room, name, user));
    }

    private static JsonObject presence(ChatRoom room, String name, String user) {
        JsonArray players = new JsonArray();
        for (String p : room.conns.keySet()) if (room.conns.get(p).isOpen()) players.add(p);
        return obj("type", 4, "typeStatus", "join", "channel_id", room.channel_id, "user_name", name, "user", user, "players", players);
    }

    void onClose(WebSocket c) {
        where.remove(c);
    }

    void onMessage(WebSocket c, JsonObject m) {
        Object[] at = where.get(c);
        if (at == null) return;
        ChatRoom r = (ChatRoom) at[0];
        String name = (String) at[1], other = "A".equals(name) ? "B" : "A";
        int type = num(m, "type"), round = num(m, "status");
        if (type == 1 && round >= 1 && round <= 5) {
            r.moves.computeIfAbsent(round, k -> new HashMap<>()).put(name, str(m, "content"));
            send(r.conns.get(other), m);
            for (Object[] w : new ArrayList<>(r.waiting)) {
                if (ready(r, (Integer) w[1])) {
                    r.waiting.remove(w);
                    tell(r, (WebSocket) w[0], (Integer) w[1]);
                }
            }
        } else if (type == 2 && round >= 1 && round <= 6) {
            if (ready(r, round)) tell(r, c, round);
            else r.waiting.add(new Object[]{c, round});
        } else if (type == 4) {
            send(c, presence(r, name, r.members.get(name)));
        } else if (type == 6) {
            send(r.conns.get(other), m);
            r.closed = true;
        }
    }

    private static boolean ready(ChatRoom r, int round) {
        Map<String, String> prev = r.moves.get(round - 1);
        return round == 1 || prev != null && prev.containsKey("A") && prev.containsKey("B");
    }

    private void tell(ChatRoom r, WebSocket c, int round) {
        String text = r.story.computeIfAbsent(round, k -> compose(r, k));
        stream(c, obj("type", 2, "typeStatus", "story", "channel_id", r.channel_id, "dialogue_id", r.channel_id + "-" + round, "status", round), text, new JsonObject());
    }

    /** The role as the app names it, then what the player's account holds: the name, and with profile the constellation and MBTI. */
    private String player(ChatRoom r, String role, boolean profile) {
        Account.User u = s.account.users.get(r.members.get(role));
        List<String> known = new ArrayList<>();
        if (u != null) for (String v : profile ? new String[]{u.name, u.Constellation, u.mbti} : new String[]{u.name}) if (v != null && !v.isEmpty()) known.add(v);
        return "玩家" + role + (known.isEmpty() ? "" : "（" + String.join("，", known) + "）");
    }

    private String compose(ChatRoom r, int round) {
        if (round == 1) return "冒险开始了。" + player(r, "A", true) + "和" + player(r, "B", true) + "结伴出发，第一步由你们自己决定。你们会怎么做？";
        Map<String, String> prev = r.moves.get(round - 1);
        String moveA = clip(prev.get("A"), 20), moveB = clip(prev.get("B"), 20);
        if (round <= 5) return "第" + round + "幕：玩家A决定「" + moveA + "」，玩家B则「" + moveB + "」。"
                + (moveA.equals(moveB) ? "你们想到了一处，一起往前走去。" : "两条路交汇在一起，故事又往前走了一步。") + "接下来你们要怎么做？";
        StringBuilder b = new StringBuilder("故事的结局：");
        for (int i = 1; i <= 5; i++)
            b.append("第").append(i).append("幕，A「").append(clip(r.moves.get(i).get("A"), 12)).append("」，B「").append(clip(r.moves.get(i).get("B"), 12)).append("」；");
        return b.append("最终，").append(player(r, "A", false)).append("以「").append(clip(r.moves.get(5).get("A"), 12)).append("」、")
                .append(player(r, "B", false)).append("以「").append(clip(r.moves.get(5).get("B"), 12)).append("」为这段冒险收尾。这是只属于你们两人的冒险。").toString();
    }
}
