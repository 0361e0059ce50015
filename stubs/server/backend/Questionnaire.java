// Backend stand-in: the scale and MBTI catalogue, their questions, test sessions with answers, and results
// (a scale score summed from the chosen options, an MBTI type counted from the answers) on the result socket.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static backend.BackendServer.*;

public class Questionnaire {
    /** One attempt at one questionnaire by one user (relation_id is the app's session id). */
    public static class Session {
        public int id;
        public String relation_id;
        public String user;
        public String open_kf_id;
        public String created_at;
        public String updated_at;
        /** question id -> the answer as the app's AnswerSelectBeen reads it */
        public final Map<Integer, JsonObject> answers = new TreeMap<>();
        /** "" until submitted; then plain text (scale type 2), JSON text {"detail":[...]} (other scales) or the MBTI type */
        public String result = "";
        public float score;
        /** MBTI only: the other fields of the app's MbitResultBeen */
        public JsonObject mbti;
    }

    private static final String[] AXES = {"EI", "SN", "TF", "JP"};
    private final BackendServer s;
    /** kf_id -> the questionnaire as the data defines it */
    public final Map<String, JsonObject> forms = new LinkedHashMap<>();
    /** kf_id -> its questions as the app's QuestionBeen list */
    public final Map<String, JsonArray> questions = new LinkedHashMap<>();
    public final List<Session> sessions = new ArrayList<>();

    Questionnaire(BackendServer s) {
        this.s = s;
        JsonArray all = s.data.getAsJsonArray("forms");
        for (int fi = 0; fi < all.size(); fi++) {
            JsonObject f = all.get(fi).getAsJsonObject();
            String kf = str(f, "kf_id");
            forms.put(kf, f);
            JsonArray list = new JsonArray();
            JsonArray qs = f.getAsJsonArray("questions");
            for (int i = 0; i < qs.size(); i++) {
                JsonElement question = qs.get(i);
                JsonArray def = question.isJsonArray() ? question.getAsJsonArray() : null;
                JsonArray opts = def != null && def.size() == 5 ? JsonParser.parseString("[[\"" + def.get(1).getAsString() + "\",1],[\""
                        + def.get(3).getAsString() + "\",1]]").getAsJsonArray() : f.getAsJsonArray("options");
                JsonArray option = new JsonArray();
                for (int j = 0; j < opts.size(); j++)
                    option.add(obj("content", opts.get(j).getAsJsonArray().get(0), "id", j + 1, "score", opts.get(j).getAsJsonArray().get(1)));
                list.add(obj("id", (fi + 1) * 100 + i + 1, "open_kf_id", kf, "option", option.toString(),
                        "question", def != null ? def.get(0).getAsString() : question.getAsString(), "question_type", num(f, "question_type"),
                        "sort", i + 1, "created_at", "2024-01-01 00:00:00", "updated_at", "2024-01-01 00:00:00"));
            }
            questions.put(kf, list);
        }
    }

    Session byRelation(String relationId) {
        for (Session se : sessions) if (se.relation_id.equals(relationId)) return se;
        return null;
    }

    private Session start(Account.User u, String kf) {
        Session se = new Session();
        se.id = sessions.size() + 1;
        se.relation_id = uuid();
        se.user = u.user;
        se.open_kf_id = kf;
        se.created_at = se.updated_at = now();
        sessions.add(se);
        return se;
    }

    /** The session as the app's LbResultBeen (and, for MBTI, MbitResultBeen) reads it. */
    JsonObject json(Session se) {
        JsonObject o = obj("created_at", se.created_at, "id", se.id, "open_kf_id", se.open_kf_id, "relation_id", se.relation_id,
                "result", se.result, "score", se.score, "status", se.result.isEmpty() ? 0 : 1, "updated_at", se.updated_at, "user", se.user);
        if (se.mbti != null) for (Map.Entry<String, JsonElement> e : se.mbti.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private JsonObject item(JsonObject f) {
        String kf = str(f, "kf_id");
        return obj("id", new ArrayList<>(forms.keySet()).indexOf(kf) + 1, "kf_id", kf, "kf_name", str(f, "kf_name"), "type", num(f, "type"),
                "description", str(f, "description"), "note", str(f, "note"), "summary", str(f, "summary"),
                "quote", s.restBase + "/article/" + kf, "h5_image", s.staticUrl(kf), "pc_image", s.staticUrl(kf),
                "total", questions.get(kf).size(), "created_at", "2024-01-01 00:00:00");
    }

    private JsonObject catalogue(Set<Integer> types) {
        JsonArray list = new JsonArray();
        for (JsonObject f : forms.values()) if (types.contains(num(f, "type"))) list.add(item(f));
        return ok(obj("list", list));
    }

    /** The page the catalogue's quote link opens. */
    String article(String kf) {
        JsonObject f = forms.get(kf);
        if (f == null) return "<html><body><p>页面不存在</p></body></html>";
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>" + str(f, "kf_name") + "</h2><p>" + str(f, "description") + "</p><ul>");
        for (JsonElement n : f.getAsJsonArray("note")) b.append("<li>").append(n.getAsString()).append("</li>");
        return b.append("</ul></body></html>").toString();
    }

    void routes() {
        s.guest("customer-config/get-by-types", q -> {
            Set<Integer> types = new HashSet<>();
            for (JsonElement e : JsonParser.parseString(str(q.body, "type")).getAsJsonArray()) types.add(e.getAsInt());
            return catalogue(types);
        });
        s.guest("customer-config/get-by-type", q -> catalogue(Set.of(num(obj("t", q.q("type")), "t"))));
        s.auth("questionnaire/get", q -> {
            String kf = q.q("open_kf_id");
            if (!forms.containsKey(kf)) return fail(100001, "问卷不存在");
            JsonObject d = obj("question", questions.get(kf));
            JsonArray result = new JsonArray();
            Session current = null;
            for (int i = sessions.size() - 1; i >= 0; i--) {
                Session se = sessions.get(i);
                if (se.user.equals(q.user.user) && se.open_kf_id.equals(kf)) {
                    if (current == null) current = se;
                    result.add(json(se));
                }
            }
            // The app reads an empty result list as a session (get(0)) and an empty response as position -1: leave both out.
            if (current != null) d.add("result", result);
            if (current != null && !current.answers.isEmpty()) d.add("response", tree(new ArrayList<>(current.answers.values())));
            return ok(d);
        });
        s.auth("generate/unique-id", q -> forms.containsKey(str(q.body, "open_kf_id"))
                ? ok(obj("id", start(q.user, str(q.body, "open_kf_id")).relation_id)) : fail(100001, "问卷不存在"));
        s.auth("questionnaire/paly-another", q -> forms.containsKey(str(q.body, "open_kf_id"))
                ? ok(obj("id", start(q.user, str(q.body, "open_kf_id")).relation_id)) : fail(100001, "问卷不存在"));
        s.auth("questionnaire/save", q -> {
            Session se = byRelation(str(q.body, "relation_id"));
            if (se == null || !se.user.equals(q.user.user) || !se.result.isEmpty()) return fail(100006, "答案未保存");
            int qid = num(q.body, "question_id"), oid = num(q.body, "option_id");
            for (JsonElement e : questions.get(se.open_kf_id)) {
                JsonObject bean = e.getAsJsonObject();
                if (num(bean, "id") != qid) continue;
                JsonArray options = JsonParser.parseString(str(bean, "option")).getAsJsonArray();
                if (oid < 1 || oid > options.size()) break;
                JsonObject opt = options.get(oid - 1).getAsJsonObject();
                JsonObject old = se.answers.get(qid);
                se.answers.put(qid, obj("answer", str(opt, "content"), "created_at", old == null ? now() : str(old, "created_at"),
                        "id", old == null ? se.id * 1000 + se.answers.size() + 1 : num(old, "id"), "message_id", str(q.body, "message_id"),
                        "open_kf_id", se.open_kf_id, "option_id", oid, "question", str(bean, "question"), "question_id", qid,
                        "relation_id", se.relation_id, "score", num(opt, "score"), "snapshot_option", str(bean, "option"),
                        "updated_at", now(), "user", se.user));
                se.updated_at = now();
                return ok(null);
            }
            return fail(100006, "答案未保存");
        });
        s.auth("questionnaire/get-result", q -> {
            for (int i = sessions.size() - 1; i >= 0; i--) {
                Session se = sessions.get(i);
                if (se.user.equals(q.user.user) && se.open_kf_id.equals(q.q("open_kf_id")) && !se.result.isEmpty()) return ok(obj("result", se.result));
            }
            return ok(obj("result", ""));
        });
    }

    /** Submit on /questionnaire/generate-result: one frame, the finished session. */
    void onMessage(WebSocket c, JsonObject m) {
        Session se = byRelation(str(m, "relation_id"));
        Account.User u = s.account.users.get(str(m, "user"));
        if (se == null || u == null || !se.user.equals(u.user)) return;
        if (se.result.isEmpty()) {
            JsonObject f = forms.get(se.open_kf_id);
            if (f.has("mbti")) mbti(se, f, u);
            else if (num(f, "type") == 2) total(se, f);
            else detail(se, f);
            se.updated_at = now();
        }
        send(c, json(se));
    }

    private static String band(JsonArray bands, int score) {
        String text = "";
        for (JsonElement b : bands) if (score >= b.getAsJsonArray().get(0).getAsInt()) text = b.getAsJsonArray().get(1).getAsString();
        return text;
    }

    private static int maxScore(JsonObject bean) {
        int max = 0;
        for (JsonElement o : JsonParser.parseString(str(bean, "option")).getAsJsonArray()) max = Math.max(max, num(o.getAsJsonObject(), "score"));
        return max;
    }

    private void total(Session se, JsonObject f) {
        int total = 0, max = 0;
        JsonObject top = null;
        for (JsonElement e : questions.get(se.open_kf_id)) {
            max += maxScore(e.getAsJsonObject());
            JsonObject a = se.answers.get(num(e.getAsJsonObject(), "id"));
            if (a == null) continue;
            total += num(a, "score");
            if (top == null || num(a, "score") > num(top, "score")) top = a;
        }
        se.score = total;
        se.result = "你的总分是" + total + "分（满分" + max + "分）。" + band(f.getAsJsonArray("bands"), total)
                + (top != null && num(top, "score") > 0 ? "得分最高的一题是「" + clip(str(top, "question"), 30) + "」，你的回答是「" + str(top, "answer") + "」。" : "");
    }

    private void detail(Session se, JsonObject f) {
        JsonArray detail = new JsonArray(), qs = questions.get(se.open_kf_id);
        int all = 0;
        for (JsonElement d : f.getAsJsonArray("dims")) {
            JsonObject dim = d.getAsJsonObject();
            JsonArray topics = new JsonArray();
            int score = 0;
            JsonObject top = null;
            for (JsonElement i : dim.getAsJsonArray("items")) {
                int qid = num(qs.get(i.getAsInt() - 1).getAsJsonObject(), "id");
                topics.add(qid);
                JsonObject a = se.answers.get(qid);
                if (a == null) continue;
                score += num(a, "score");
                if (top == null || num(a, "score") > num(top, "score")) top = a;
            }
            all += score;
            detail.add(obj("name", str(dim, "name"), "res", str(dim, "name") + "：" + score + "分，" + band(dim.getAsJsonArray("bands"), score),
                    "desc", str(dim, "desc") + (top == null ? "" : "；你最认同的是「" + clip(str(top, "question"), 24) + "」"), "score", score, "topics", topics));
        }
        se.score = all;
        se.result = obj("detail", detail).toString();
    }

    private static char other(char letter) {
        for (String ax : AXES) if (ax.indexOf(letter) >= 0) return ax.charAt(1 - ax.indexOf(letter));
        return letter;
    }

    private String names(String type, String sep) {
        StringBuilder b = new StringBuilder();
        for (char ch : type.toCharArray()) b.append(b.length() > 0 ? sep : "").append(s.data.getAsJsonObject("letters").getAsJsonArray(String.valueOf(ch)).get(0).getAsString());
        return b.toString();
    }

    private String word(char letter) {
        return s.data.getAsJsonObject("letters").getAsJsonArray(String.valueOf(letter)).get(1).getAsString();
    }

    private void mbti(Session se, JsonObject f, Account.User u) {
        Map<Character, Integer> pts = new TreeMap<>();
        for (String ax : AXES) for (char ch : ax.toCharArray()) pts.put(ch, 0);
        JsonArray qs = questions.get(se.open_kf_id), defs = f.getAsJsonArray("questions");
        String strongest = null;
        char strongestLetter = 'E';
        int strongestV = 0, n = 0;
        for (int i = 0; i < qs.size(); i++) {
            JsonObject a = se.answers.get(num(qs.get(i).getAsJsonObject(), "id"));
            if (a == null) continue;
            n++;
            JsonArray def = defs.get(i).getAsJsonArray();
            char letter;
            int v;
            if (def.size() == 5) {
                letter = def.get(num(a, "option_id") == 1 ? 2 : 4).getAsString().charAt(0);
                v = 1;
            } else {
                v = num(a, "score");
                letter = v >= 0 ? def.get(1).getAsString().charAt(0) : other(def.get(1).getAsString().charAt(0));
                v = Math.abs(v);
            }
            pts.merge(letter, v, Integer::sum);
            if (v > strongestV && def.size() != 5) {
                strongestV = v;
                strongest = def.get(0).getAsString();
                strongestLetter = letter;
            }
        }
        StringBuilder type = new StringBuilder(), content = new StringBuilder("在你回答的" + n + "道题里：");
        JsonArray scores = new JsonArray();
        double sum = 0;
        for (int i = 0; i < AXES.length; i++) {
            char x = AXES[i].charAt(0), y = AXES[i].charAt(1), w = pts.get(x) >= pts.get(y) ? x : y;
            int a = pts.get(x), b = pts.get(y);
            double frac = a + b == 0 ? 0.5 : Math.round(100.0 * Math.max(a, b) / (a + b)) / 100.0;
            sum += frac;
            type.append(w);
            scores.add(obj("type", i + 1, "name", String.valueOf(w), "score", frac,
                    "description", names(String.valueOf(x), "") + x + " " + a + "分，" + names(String.valueOf(y), "") + y + " " + b + "分"));
            content.append(names(String.valueOf(x), "")).append(a).append("分、").append(names(String.valueOf(y), "")).append(b)
                    .append("分，你更偏向").append(names(String.valueOf(w), "")).append("（").append(w).append("）；");
        }
        String t = type.toString();
        if (strongest != null) content.append("你最有感触的一题是「").append(strongest).append("」，它体现了你").append(names(String.valueOf(strongestLetter), "")).append("的一面。");
        String label = word(t.charAt(0)) + "," + word(t.charAt(1)) + "," + word(t.charAt(2)) + "," + word(t.charAt(3));
        content.append("总的来说，你是").append(label.replace(",", "、")).append("的").append(t).append("型。");
        String partner = "" + other(t.charAt(0)) + t.charAt(1) + t.charAt(2) + other(t.charAt(3));
        String mate = "" + other(t.charAt(0)) + t.substring(1);
        String temper = t.charAt(1) == 'N' ? "N" + t.charAt(2) : "S" + t.charAt(3);
        se.result = t;
        se.score = Math.round(sum / 4 * 100);
        se.mbti = obj("score", (int) se.score, "name", t, "name_type", names(t, "·"), "score_mbti", scores, "content", content.toString(), "message", content.toString(),
                "label", label, "partner", partner + "（" + names(partner, "·") + "）：在精力来源和做事节奏上与你互补",
                "mate", mate + "（" + names(mate, "·") + "）：看世界和做决定的方式与你相近",
                "simple_result", t + "（" + names(t, "·") + "）", "color", (int) Long.parseLong("FF" + str(s.data.getAsJsonObject("colors"), temper), 16),
                "nickname", u.name == null ? "你" : u.name, "h5_image", s.staticUrl("mbti-" + t), "pc_image", s.staticUrl("mbti-" + t), "is_end", true);
        u.mbti = t;
    }
}
