// Backend stand-in: the daily tarot draw, dream interpretation and sand tray on the socket /evaluation/socket;
// readings are composed from the drawn card, the dream's words and the objects the user placed.
// A dream is one message, interpreted at once; each user has DREAMS_A_DAY of them a day.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;

public class Evaluation {
    static final String FORTUNE = "YOUR_FORTUNE_KF_ID", DREAM = "YOUR_DREAM_KF_ID", SAND = "YOUR_SAND_KF_ID";
    /** The rights key the app checks before the sand tray (UpdateTestFragment). */
    static final String SAND_RIGHTS = "lGVmDRmK6W30ROG5eSN8wOlXlroy0D6t";
    static final int DREAMS_A_DAY = 3;

    /** Today's draw of one user. */
    public static class Tarot {
        public String user;
        public String date;
        public String relation_id;
        /** the card as the app sent it (TarotBeen fields); null until drawn */
        public JsonObject card;
        public String reading;
        /** whether the whole reading has been sent */
        public boolean read;
    }

    private final BackendServer s;
    /** "userId|yyyy-MM-dd" -> that day's draw */
    public final Map<String, Tarot> tarots = new HashMap<>();
    /** relation_id (or "userId|open_kf_id") -> what the user has said so far in a dream or sand-tray session */
    public final Map<String, List<String>> turns = new HashMap<>();
    /** "userId|yyyy-MM-dd" -> dreams interpreted that day */
    public final Map<String, Integer> dreams = new HashMap<>();

    Evaluation(BackendServer s) {
        this.s = s;
    }

    private Tarot today(String user) {
        return tarots.computeIfAbsent(user + "|" + LocalDate.now(), k -> {
            Tarot t = new Tarot();
            t.user = user;
            t.date = LocalDate.now().toString();
            t.relation_id = uuid();
            return t;
        });
    }

    void routes() {
        // status 0: not drawn today (message = today's relation_id); 2: drawn, reading not all sent; 3: drawn and read.
        Route get = q -> {
            if (!FORTUNE.equals(q.q("open_kf_id"))) {
                String id = uuid();
                return ok(obj("status", 0, "message", id, "relation_id", id));
            }
            Tarot t = today(q.user.user);
            if (t.card == null) return ok(obj("status", 0, "message", t.relation_id, "relation_id", t.relation_id));
            return ok(obj("status", t.read ? 3 : 2, "message", t.reading, "param", t.card.toString(), "relation_id", t.relation_id));
        };
        s.auth("evaluation/get", get);
        s.auth("evaluation/get-socket", get);
        s.auth("config/get", q -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("sand")) {
                JsonObject c = e.getAsJsonObject();
                list.add(obj("id", num(c, "id"), "config_type", num(obj("t", q.q("config_type")), "t"), "name", str(c, "name"),
                        "description", str(c, "description"), "value", str(c, "value"), "created_at", "2024-01-01 00:00:00"));
            }
            return ok(obj("list", list));
        });
    }

    /** Symbols of the table found in the text, with their meanings. */
    private static Map<String, String> found(JsonObject table, String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : table.entrySet()) if (text.contains(e.getKey())) m.put(e.getKey(), e.getValue().getAsString());
        return m;
    }

    void onMessage(WebSocket c, JsonObject m) {
        String kf = str(m, "open_kf_id"), user = str(m, "user"), text = str(m, "message").trim();
        JsonObject head = obj("message_id", str(m, "message_id"), "open_kf_id", kf);
        if (FORTUNE.equals(kf)) {
            if (!s.account.users.containsKey(user)) return;
            Tarot t = today(user);
            head.addProperty("relation_id", t.relation_id);
            if (t.card == null) {
                if (str(m, "tarot_name").isEmpty()) {
                    send(c, obj("message_id", str(m, "message_id"), "error_message", "没有收到抽到的牌"));
                    return;
                }
                t.card = m.deepCopy();
                t.card.remove("heartbeat");
                boolean up = !str(m, "tarot_status").startsWith("rev");
                t.reading = "今天你抽到的是「" + str(m, "tarot_name") + "」" + (up ? "正位" : "逆位") + "。"
                        + (text.isEmpty() ? "" : text + (text.endsWith("。") ? "" : "。"))
                        + (str(m, "suitable").isEmpty() ? "" : "今天适合" + str(m, "suitable").replaceAll("。$", "") + "；")
                        + (str(m, "unsuitable").isEmpty() ? "" : "不宜" + str(m, "unsuitable").replaceAll("。$", "") + "。")
                        + (str(m, "lucky_color").isEmpty() ? "" : "幸运色是" + str(m, "lucky_color") + "。")
                        + (str(m, "lucky_num").isEmpty() ? "" : "幸运数字是" + str(m, "lucky_num") + "。")
                        + (str(m, "lucky_food").isEmpty() ? "" : "幸运食物是" + str(m, "lucky_food") + "。");
            }
            // A second draw on the same day gets today's card and reading again.
            stream(c, head, t.reading, obj("tarot_name", str(t.card, "tarot_name"), "tarot_status", str(t.card, "tarot_status")));
            t.read = c.isOpen();
            return;
        }
        if (!DREAM.equals(kf) && !SAND.equals(kf)) return;
        String key = str(m, "relation_id").isEmpty() ? user + "|" + kf : str(m, "relation_id");
        List<String> said = turns.computeIfAbsent(key, k -> new ArrayList<>());
        boolean last = num(m, "status") == 2 || DREAM.equals(kf);
        String scene = null;
        if (!text.isEmpty()) {
            try {
                JsonObject v = JsonParser.parseString(text).getAsJsonObject();
                scene = str(v, "scene");
                text = scene;
            } catch (Exception notJson) {
                said.add(text);
            }
        }
        if (scene != null) said.add(0, "场景:" + scene);
        if (said.isEmpty()) {
            send(c, obj("message_id", str(m, "message_id"), "error_message", DREAM.equals(kf) ? "请先说说你的梦" : "请先选择沙盘场景"));
            return;
        }
        if (DREAM.equals(kf)) {
            String day = user + "|" + LocalDate.now();
            if (dreams.getOrDefault(day, 0) >= DREAMS_A_DAY) {
                turns.remove(key);
                send(c, obj("message_id", str(m, "message_id"), "error_message", "今天的解梦次数已经用完了，明天再来吧"));
                return;
            }
            dreams.merge(day, 1, Integer::sum);
        }
        String all = String.join("，", said);
        String reply;
        if (DREAM.equals(kf)) {
            Map<String, String> sym = found(s.data.getAsJsonObject("dream"), all);
            if (!last) {
                reply = sym.isEmpty() ? "你描述的梦是「" + clip(text, 40) + "」。梦里最让你在意的画面是什么？当时的感觉如何？"
                        : "你梦见了「" + String.join("」「", sym.keySet()) + "」。梦里遇到它的时候，你是什么感觉？醒来后还记得哪些细节？";
            } else {
                StringBuilder b = new StringBuilder("你的梦：「" + clip(said.get(0), 50) + "」。");
                for (Map.Entry<String, String> e : sym.entrySet()) b.append("「").append(e.getKey()).append("」——").append(e.getValue()).append("。");
                if (sym.isEmpty()) b.append("梦里没有常见的象征物，它更像是在整理你最近的经历。");
                if (said.size() > 1) b.append("你还说到「").append(clip(said.get(said.size() - 1), 40)).append("」，这份感受正是理解这个梦的线索。");
                reply = b.append("这些只是可能的解读，最了解这个梦的，还是你自己。").toString();
            }
        } else {
            Map<String, String> items = found(s.data.getAsJsonObject("sandSymbols"), all);
            String place = said.get(0).startsWith("场景:") ? said.get(0).substring(3) : "沙盘";
            if (!last) {
                reply = scene != null ? "你选择了「" + scene + "」作为沙盘的场景。你想先在沙盘里放下什么？把它放在哪里？"
                        : items.isEmpty() ? "你说「" + clip(text, 30) + "」。在「" + place + "」里，你还想放些什么？"
                        : "你放下了「" + String.join("」「", items.keySet()) + "」。它们之间离得远还是近？看着它们，你有什么感受？";
            } else {
                if (!s.account.users.containsKey(user) || !s.rights.consume(s.account.users.get(user), SAND_RIGHTS)) {
                    send(c, obj("message_id", str(m, "message_id"), "error_message", "心理沙盘的次数已经用完了"));
                    return;
                }
                StringBuilder b = new StringBuilder("在「" + place + "」里，你摆放了" + (items.isEmpty() ? "自己的心事" : "「" + String.join("」「", items.keySet()) + "」") + "。");
                for (Map.Entry<String, String> e : items.entrySet()) b.append(e.getValue()).append("。");
                b.append("你说「").append(clip(said.get(said.size() - 1), 40)).append("」。");
                reply = b.append("沙盘映出的是此刻内心的一角，留意那些让你停下来多看一眼的地方。").toString();
            }
        }
        if (last) turns.remove(key);
        stream(c, head, reply, new JsonObject());
    }
}
