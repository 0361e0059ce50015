// Backend stand-in: the consultation record (consult/*) and its socket /consult/chat, whose stage chats and
// summary are composed from what the user wrote and chose in the earlier stages.
package backend;

import com.google.gson.JsonObject;
import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.*;

public class Consult {
    /** The app's AdviceBeen; paternal = stage (1-7, 100 rated), substates = step within it. */
    public static class Record {
        public int id;
        public String user;
        public String relation_id;
        public String message_id;
        public String open_kf_id;
        public int paternal;
        public int substates;
        public String problem_category;
        public String problem;
        public String user_story;
        public String mood;
        public int rule;
        public String auto_thought;
        public String first_strategy;
        public String first_strategy_result;
        public String second_strategy;
        public String second_strategy_result;
        public String self_summarize;
        public int second_rule;
        public String second_mood;
        public String summarize;
        public String first_strategy_summarize;
        public String second_strategy_summarize;
        public int score;
        public String created_at;
        public String updated_at;
        /** The user's messages in the current stage chat. */
        public transient List<String> turns = new ArrayList<>();
    }

    private final BackendServer s;
    /** user id -> current record */
    public final Map<String, Record> records = new HashMap<>();
    /** records closed by consult/play-another */
    public final List<Record> history = new ArrayList<>();

    Consult(BackendServer s) {
        this.s = s;
    }

    void routes() {
        s.auth("consult/get-result", q -> {
            Record r = records.get(q.user.user);
            return ok(r == null ? obj("user", q.user.user, "paternal", 0, "substates", 0) : tree(r));
        });
        s.auth("consult/save", q -> {
            JsonObject b = q.body;
            int sub = num(b, "substates");
            Record r = records.get(q.user.user);
            if (sub == 10 && (r == null || r.relation_id == null)) {
                r = new Record();
                r.id = records.size() + history.size() + 1;
                r.user = q.user.user;
                r.relation_id = uuid();
                r.created_at = now();
                records.put(r.user, r);
            } else if (r == null || r.relation_id == null || !str(b, "relation_id").isEmpty() && !str(b, "relation_id").equals(r.relation_id)) {
                return fail(100001, "咨询记录不存在");
            }
            // Starting the strategy stage takes one use of the consultation's rights key.
            if (sub == 40 && r.substates != 40 && !s.rights.consume(q.user, str(b, "open_kf_id"))) return fail(100001, "咨询次数已用完");
            r.paternal = num(b, "paternal");
            r.substates = sub;
            if (!str(b, "message_id").isEmpty()) r.message_id = str(b, "message_id");
            if (!str(b, "open_kf_id").isEmpty()) r.open_kf_id = str(b, "open_kf_id");
            if (!str(b, "problem_category").isEmpty()) r.problem_category = str(b, "problem_category");
            if (!str(b, "problem").isEmpty()) r.problem = str(b, "problem");
            if (!str(b, "user_story").isEmpty()) r.user_story = str(b, "user_story");
            if (!str(b, "mood").isEmpty()) r.mood = str(b, "mood");
            if (!str(b, "self_summarize").isEmpty()) r.self_summarize = str(b, "self_summarize");
            if (!str(b, "second_mood").isEmpty()) r.second_mood = str(b, "second_mood");
            if (sub == 31 || num(b, "rule") != 0) r.rule = num(b, "rule");
            if (sub == 61 || num(b, "second_rule") != 0) r.second_rule = num(b, "second_rule");
            if (num(b, "score") != 0) r.score = num(b, "score");
            r.updated_at = now();
            return ok(obj("relation_id", r.relation_id));
        });
        s.auth("consult/play-another", q -> {
            Record r = records.remove(q.user.user);
            if (r != null) history.add(r);
            return ok(null);
        });
        s.auth("consult/check-fog", q -> {
            Record r = records.get(q.user.user);
            if (r == null || !q.q("relation_id").equals(r.relation_id)) return fail(100001, "咨询记录不存在");
            return ok(obj("relation_id", r.relation_id, "auto_thought", r.auto_thought, "paternal", r.paternal, "substates", r.substates));
        });
    }

    private static String or(String v, String dflt) {
        return v == null || v.isEmpty() ? dflt : v;
    }

    void onMessage(WebSocket c, JsonObject m) {
        if (!m.has("substates")) return;
        Record r = records.get(str(m, "user"));
        if (r == null || !str(m, "relation_id").equals(r.relation_id)) return;
        int sub = num(m, "substates"), stage = sub / 10;
        String msg = str(m, "message").trim(), thought = or(r.auto_thought, or(r.problem, "这件事"));
        JsonObject head = obj("message_id", str(m, "message_id"), "relation_id", r.relation_id, "paternal", num(m, "paternal"), "substates", sub);
        JsonObject end = new JsonObject();
        String text;
        if (sub == 70) {
            int d = r.rule - r.second_rule;
            text = "这次你聊的是「" + or(r.problem_category, "") + "·" + or(r.problem, "") + "」。你说：「" + clip(or(r.user_story, ""), 60) + "」。"
                    + (r.auto_thought == null ? "" : "其中反复出现的想法是「" + r.auto_thought + "」。")
                    + "开始时你的心情是「" + or(r.mood, "说不清") + "」，对这个想法的相信程度是" + r.rule + "%"
                    + (r.second_mood == null && r.second_rule == 0 ? "。" : "；回顾时心情是「" + or(r.second_mood, "说不清") + "」，相信程度是" + r.second_rule + "%，"
                    + (d > 0 ? "下降了" + d + "个百分点。" : d < 0 ? "上升了" + -d + "个百分点。" : "没有变化。"))
                    + (r.self_summarize == null ? "" : "你给自己的总结是：「" + r.self_summarize + "」。");
            r.summarize = text;
            end = obj("summarize", text, "rule", r.rule, "second_rule", r.second_rule, "mood", r.mood, "second_mood", r.second_mood,
                    "first_strategy_result", r.first_strategy_result, "second_strategy_result", r.second_strategy_result);
        } else if (sub == 71 || sub == 72) {
            String name = sub == 71 ? r.first_strategy : r.second_strategy, result = sub == 71 ? r.first_strategy_result : r.second_strategy_result;
            text = result == null ? "" : "你用「" + name + "」重新看了「" + thought + "」。" + result + "。";
            if (sub == 71) r.first_strategy_summarize = text;
            else r.second_strategy_summarize = text;
            end = obj(sub == 71 ? "first_strategy_summarize" : "second_strategy_summarize", text);
            if (sub == 72 && r.substates != 100) {
                r.paternal = 7;
                r.substates = 72;
            }
        } else if (stage == 2 || stage == 4 || stage == 5) {
            if (msg.isEmpty()) r.turns.clear();
            else r.turns.add(msg);
            String strategy = s.data.getAsJsonObject("strategies").has(String.valueOf(stage)) ? str(s.data.getAsJsonObject("strategies"), String.valueOf(stage)) : "";
            String t1 = r.turns.isEmpty() ? "" : clip(r.turns.get(0), 40), t2 = r.turns.size() < 2 ? "" : clip(r.turns.get(1), 40);
            if (r.turns.isEmpty()) {
                text = stage == 2 ? "我们回到你说的那件事：「" + clip(or(r.user_story, or(r.problem, "")), 40) + "」。当时你感到「" + or(r.mood, "不好受") + "」。那一刻，你脑海里冒出的第一个念头是什么？"
                        : stage == 4 ? "这一阶段我们用「" + strategy + "」来看看这个想法：「" + thought + "」。你对它的相信程度是" + r.rule + "%。有哪些事实支持这个想法？"
                        : "现在试试「" + strategy + "」。如果你的好朋友遇到了「" + or(r.problem, "同样的事") + "」，也认为「" + thought + "」，你会对他说什么？";
            } else if (r.turns.size() == 1) {
                text = stage == 2 ? "你想到的是「" + t1 + "」。这个念头里，有没有一句对自己、对别人或对未来的评价？试着用一句话把它说出来。"
                        : stage == 4 ? "你列出的支持理由是「" + t1 + "」。那么，有哪些事实并不支持它，或者是它忽略了的？"
                        : "你会对朋友说「" + t1 + "」。这句话如果说给你自己听，你有什么感觉？";
            } else {
                if (stage == 2) {
                    r.auto_thought = t2;
                    r.substates = 27;
                    text = "我们把这个自动思维记下来：「" + t2 + "」。它来自你想到的「" + t1 + "」。下一步，我们来看看你有多相信它。";
                } else if (stage == 4) {
                    r.first_strategy = strategy;
                    r.first_strategy_result = "支持它的是「" + t1 + "」，不支持它的是「" + t2 + "」";
                    r.substates = 45;
                    text = "把两边放在一起看：" + r.first_strategy_result + "。面对「" + thought + "」，也许可以有一个更平衡的说法。这一阶段就到这里。";
                } else {
                    r.second_strategy = strategy;
                    r.second_strategy_result = "你对朋友说「" + t1 + "」，说给自己听时感到「" + t2 + "」";
                    r.substates = 55;
                    text = r.second_strategy_result + "。对自己，也可以像对朋友一样温和。这一阶段就到这里。";
                }
                r.paternal = stage;
                r.updated_at = now();
                end = obj("is_state_end", true);
                r.turns.clear();
            }
        } else {
            return;
        }
        stream(c, head, text, end);
    }
}
