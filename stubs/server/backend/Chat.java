// Backend stand-in: the healing chat (socket /customer/chat), its history and likes; replies are composed
// from the user's own words and the earlier messages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;

public class Chat {
    /**
     * The app shows a finished answer without its last character (MessageListAdapter, for every
     * answer marked finished: the is_end frame and all history), so finished answers end with this.
     */
    static final String END = "\n";

    /** One bubble as the app's ChatBeen reads it: answer_or_question 1 = the user's question, 2 = answer. */
    public static class Record {
        public long id;
        public String chat_record_id;
        public String message_id;
        public String user;
        public String open_kf_id;
        public int answer_or_question;
        public String content;
        public int is_like;
        public int chat_type = 3;
        public int emoji;
        public String created_at;
        public String updated_at;
    }

    private final BackendServer s;
    public final List<Record> records = new ArrayList<>();

    Chat(BackendServer s) {
        this.s = s;
    }

    private Record add(String user, String kf, int side, String messageId, String content) {
        Record r = new Record();
        r.id = records.size() + 1;
        r.chat_record_id = String.valueOf(r.id);
        r.message_id = messageId;
        r.user = user;
        r.open_kf_id = kf;
        r.answer_or_question = side;
        r.content = content;
        r.created_at = r.updated_at = now();
        records.add(r);
        return r;
    }

    void routes() {
        s.open("customer/get-chat-record", q -> {
            String user = str(q.body, "user"), kf = str(q.body, "open_kf_id");
            int page = Math.max(1, num(q.body, "page")), size = Math.max(1, num(q.body, "page_size"));
            List<Record> mine = new ArrayList<>();
            for (int i = records.size() - 1; i >= 0; i--)
                if (records.get(i).user.equals(user) && records.get(i).open_kf_id.equals(kf)) mine.add(records.get(i));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) list.add(tree(mine.get(i)));
            return ok(obj("list", list, "total", mine.size(), "page", page));
        });
        s.open("api/user/like", q -> {
            int type = num(q.body, "type");
            for (Record r : records)
                if (r.chat_record_id.equals(str(q.body, "chat_record_id")) && r.user.equals(str(q.body, "user")) && r.answer_or_question == 2 && (type == 1 || type == 2)) {
                    r.is_like = type;
                    return ok(null);
                }
            return fail(100001, "记录不存在");
        });
    }

    void onMessage(WebSocket c, JsonObject m) {
        String msg = str(m, "message").trim(), mid = str(m, "message_id"), user = str(m, "user"), kf = str(m, "open_kf_id");
        if (msg.isEmpty() || mid.isEmpty() || m.has("relation_id") || m.has("substates")) return;
        Account.User u = s.account.loggedIn(user) ? s.account.users.get(user) : null;
        if (!(u != null ? s.rights.consume(u, kf) : s.rights.consumeTemp(user, kf))) {
            send(c, obj("message_id", mid, "error_message", "今天的聊天次数已经用完了"));
            return;
        }
        String prev = null;
        for (Record r : records) if (r.user.equals(user) && r.open_kf_id.equals(kf) && r.answer_or_question == 1) prev = r.content;
        if (!str(m, "assistant").isEmpty()) add(user, kf, 2, "", str(m, "assistant") + END);
        add(user, kf, 1, mid, msg);
        String line = null;
        for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("feelings").entrySet())
            if (line == null && msg.contains(e.getKey())) line = e.getValue().getAsString();
        String reply = "你说「" + clip(msg, 30) + "」。" + (line != null ? line + "。" : "我在这里，认真听着。")
                + (prev != null && !prev.equals(msg) ? "之前你还提到「" + clip(prev, 20) + "」，这两件事之间有联系吗？" : "能和我多说说发生了什么吗？");
        Record answer = add(user, kf, 2, mid, reply + END);
        stream(c, obj("message_id", mid), reply, obj("message", answer.content, "chat_record_id", answer.chat_record_id, "created_at", answer.created_at, "emoji", 0));
    }
}
