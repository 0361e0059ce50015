// Backend stand-in: accounts (users, picture captchas, SMS codes kept and logged here, tokens), profile, feedback, uploads.
package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import static backend.BackendServer.*;

public class Account {
    /** A user as login/get-user sends it (the fields of the app's UserBeen); password is not sent. */
    public static class User {
        public int id;
        public String user;
        public String mobile;
        public transient String password;
        /** 0 new (set a password next), 3 password set, 1 profile done. */
        public int status;
        public String name;
        public String nickname;
        public int gender;
        public String birthday;
        public String Constellation;
        public String mbti;
        /** 2 or 3 = member, until level_expire ("yyyy-MM-dd HH:mm:ss"). */
        public int level;
        public String level_expire;
        public String invitation_code;
        public String avatar = "";
        public int user_type;
        public String created_at;
        public String updated_at;

        public boolean member() {
            return (level == 2 || level == 3) && (level_expire == null || LocalDateTime.parse(level_expire, TIME).isAfter(LocalDateTime.now()));
        }
    }

    private final BackendServer s;
    /** user id -> user */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** token -> user id */
    public final Map<String, String> tokens = new HashMap<>();
    /** captcha_id -> the code drawn in that picture */
    public final Map<String, String> captchas = new HashMap<>();
    /** mobile -> last SMS code sent to it (also written to the log) */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** mobiles whose SMS code passed login/check-code, until their password is set */
    public final Set<String> verified = new HashSet<>();
    public final List<JsonObject> feedbacks = new ArrayList<>();
    /** upload id -> bytes of the uploaded file */
    public final Map<String, byte[]> uploads = new HashMap<>();

    Account(BackendServer s) {
        this.s = s;
    }

    public User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User byToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** Whether the user id belongs to a user who is logged in somewhere. */
    boolean loggedIn(String userId) {
        return users.containsKey(userId) && tokens.containsValue(userId);
    }

    User byInvitation(String code) {
        for (User u : users.values()) if (u.invitation_code.equalsIgnoreCase(code)) return u;
        return null;
    }

    /** A new user, status 0: no password and no profile yet. */
    public User newUser(String mobile) {
        User u = new User();
        u.id = users.size() + 1;
        u.user = uuid();
        u.mobile = mobile;
        u.invitation_code = Integer.toString(100000 + u.id * 7919 % 900000, 36).toUpperCase();
        u.created_at = u.updated_at = now();
        users.put(u.user, u);
        return u;
    }

    private JsonObject login(User u) {
        String token = uuid().replace("-", "");
        tokens.put(token, u.user);
        return ok(obj("user", u.user, "token", token, "status", u.status));
    }

    void routes() {
        s.open("login/get-captcha", q -> {
            String code = digits(4), id = uuid().replace("-", "");
            captchas.put(id, code);
            return ok(obj("captcha", "data:image/png;base64," + Base64.getEncoder().encodeToString(captcha(code)), "captcha_id", id, "captcha_length", code.length()));
        });
        s.open("login/send-sms", q -> {
            String mobile = str(q.body, "mobile"), code = captchas.remove(str(q.body, "captcha_id"));
            if (!mobile.matches("1[3-9]\\d{9}")) return fail(100001, "手机号格式不正确");
            if (code == null || !code.equalsIgnoreCase(str(q.body, "captcha"))) return fail(100001, "图形验证码错误，请刷新后重试");
            String sms = digits(6);
            smsCodes.put(mobile, sms);
            log("SMS code for " + mobile + ": " + sms);
            return ok(null);
        });
        s.open("login/login-by-code", q -> {
            String mobile = str(q.body, "mobile"), code = smsCodes.get(mobile);
            if (code == null || !code.equals(str(q.body, "code"))) return fail(100001, "短信验证码错误");
            smsCodes.remove(mobile);
            User u = byMobile(mobile);
            return login(u == null ? newUser(mobile) : u);
        });
        s.open("login", q -> {
            User u = byMobile(str(q.body, "mobile"));
            if (u == null || u.password == null || !u.password.equals(str(q.body, "password"))) return fail(100001, "手机号或密码错误");
            return login(u);
        });
        // No token: the app names the user by id in the body (first password, first profile, new password).
        s.open("login/update-login", q -> {
            User u = users.get(str(q.body, "user"));
            if (u == null) return fail(100001, "用户不存在");
            if (str(q.body, "password").isEmpty()) profile(u, q.body);
            else if (u.password != null && !verified.remove(u.mobile)) return fail(100001, "请先完成短信验证");
            else u.password = str(q.body, "password");
            if (num(q.body, "status") > 0) u.status = num(q.body, "status");
            u.updated_at = now();
            return login(u);
        });
        s.open("login/check-code", q -> {
            String mobile = q.q("mobile");
            boolean match = !q.q("code").isEmpty() && q.q("code").equals(smsCodes.get(mobile));
            if (match) {
                smsCodes.remove(mobile);
                verified.add(mobile);
            }
            return ok(obj("data", match));
        });
        s.open("login/update-password", q -> {
            String mobile = str(q.body, "mobile");
            User u = byMobile(mobile);
            if (u == null) return fail(100001, "该手机号尚未注册");
            if (str(q.body, "password").isEmpty()) return fail(100001, "请输入新密码");
            if (!verified.remove(mobile)) return fail(100001, "请先完成短信验证");
            u.password = str(q.body, "password");
            return ok(null);
        });
        s.auth("login/get-user", q -> ok(tree(q.user)));
        s.auth("login/logout", q -> {
            tokens.remove(q.token);
            return ok(null);
        });
        s.auth("user/update-user", q -> {
            profile(q.user, q.body);
            q.user.updated_at = now();
            return ok(null);
        });
        s.auth("feedback/save", q -> {
            JsonObject f = q.body.deepCopy();
            f.addProperty("user", q.user.user);
            f.addProperty("created_at", now());
            feedbacks.add(f);
            return ok(null);
        });
        s.open("upload", q -> {
            String id = uuid().replace("-", "");
            uploads.put(id, fileOf(q.raw, q.contentType));
            return ok(obj("url", s.restBase + "/upload/" + id));
        });
    }

    /** The app sends sex and constellation; login/get-user answers gender and Constellation. */
    private static void profile(User u, JsonObject b) {
        u.gender = num(b, "sex");
        if (!str(b, "name").isEmpty()) u.name = u.nickname = str(b, "name");
        if (!str(b, "birthday").isEmpty()) u.birthday = str(b, "birthday");
        if (!str(b, "constellation").isEmpty()) u.Constellation = str(b, "constellation");
        if (!str(b, "mbti").isEmpty()) u.mbti = str(b, "mbti");
    }

    /** The bytes of the first file part of a multipart body (the whole body if it is not multipart). */
    private static byte[] fileOf(byte[] raw, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) return raw;
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("filename=")) {
                String body = part.substring(head + 4);
                if (body.endsWith("\r\n")) body = body.substring(0, body.length() - 2);
                return body.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return raw;
    }

    /** 5x7 pixel digits, top-left pixel in bit 34; drawn without fonts so no font need be installed. */
    private static final long[] DIGITS = {0x3a33ae62eL, 0x11842108eL, 0x3a211111fL, 0x78217043eL, 0x8ca97c42L,
            0x7e1e0862eL, 0x1910f462eL, 0x7c2222108L, 0x3a317462eL, 0x3a317844cL};

    static byte[] captcha(String code) throws IOException {
        BufferedImage img = new BufferedImage(24 * code.length() + 16, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(RND.nextInt(160) + 80, RND.nextInt(160) + 80, RND.nextInt(160) + 80));
            g.drawLine(RND.nextInt(img.getWidth()), RND.nextInt(40), RND.nextInt(img.getWidth()), RND.nextInt(40));
        }
        for (int i = 0; i < code.length(); i++) {
            long bits = DIGITS[code.charAt(i) - '0'];
            int x0 = 10 + i * 24 + RND.nextInt(4), y0 = 5 + RND.nextInt(6);
            g.setColor(new Color(RND.nextInt(100), RND.nextInt(100), RND.nextInt(120)));
            for (int r = 0; r < 7; r++)
                for (int c = 0; c < 5; c++)
                    if ((bits >> (34 - r * 5 - c) & 1) != 0) g.fillRect(x0 + c * 3, y0 + r * 4, 3, 4);
        }
        g.dispose();
        return png(img);
    }
}
