// Backend stand-in: quotas per product key, orders (always left unpaid here: nothing in the stand-in can pay), coupons and invitations.
package backend;

import com.google.gson.JsonArray;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.*;

public class Rights {
    public static class Order {
        public String id;
        public String user;
        public String open_kf_id;
        public String invitation_code;
        /** 1 single use of open_kf_id, 2 month membership, 3 year membership */
        public int pay_type;
        public int pay_method;
        public String amount;
        public String created_at;
        /** Never set by the stand-in. */
        public boolean paid;
    }

    /** A coupon as the app's CardBeen reads it; coupon_id 4 = chat pack (flow), 6 = AI consultation card (month card). */
    public static class Coupon {
        public int id;
        public int coupon_id;
        public String name;
        public String user;
        /** 0 earned, not yet received; 1 received (usable); 2 used */
        public int state;
        public String expire;
        public String created_at;
        public String updated_at;
        public String use_time;
    }

    private final BackendServer s;
    /** "userId|key" (guests: "temp|userId|key") -> uses so far */
    public final Map<String, Integer> used = new HashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Coupon> coupons = new ArrayList<>();

    Rights(BackendServer s) {
        this.s = s;
    }

    /** Uses left: the key's allowance for members or others, plus paid single orders and used coupons for it, less uses. */
    public int remain(Account.User u, String key) {
        JsonArray limits = s.data.getAsJsonObject("rights").getAsJsonArray(key);
        int limit = limits == null ? 0 : limits.get(u.member() ? 1 : 0).getAsInt();
        for (Order o : orders) if (o.paid && o.pay_type == 1 && o.user.equals(u.user) && key.equals(o.open_kf_id)) limit++;
        for (Coupon c : coupons) {
            JsonArray bonus = s.data.getAsJsonObject("coupons").getAsJsonArray(String.valueOf(c.coupon_id));
            if (c.state == 2 && c.user.equals(u.user) && bonus.get(1).getAsString().equals(key)) limit += bonus.get(2).getAsInt();
        }
        return Math.max(0, limit - used.getOrDefault(u.user + "|" + key, 0));
    }

    int remainTemp(String userId, String key) {
        return Math.max(0, s.data.get("temp").getAsInt() - used.getOrDefault("temp|" + userId + "|" + key, 0));
    }

    /** Takes one use if one is left. */
    boolean consume(Account.User u, String key) {
        if (remain(u, key) == 0) return false;
        used.merge(u.user + "|" + key, 1, Integer::sum);
        return true;
    }

    boolean consumeTemp(String userId, String key) {
        if (remainTemp(userId, key) == 0) return false;
        used.merge("temp|" + userId + "|" + key, 1, Integer::sum);
        return true;
    }

    /** How many users have a paid order carrying this user's invitation code. */
    int invited(Account.User u) {
        Set<String> who = new HashSet<>();
        for (Order o : orders) if (o.paid && u.invitation_code.equalsIgnoreCase(o.invitation_code)) who.add(o.user);
        return who.size();
    }

    private Coupon coupon(Account.User u, int couponId) {
        Coupon c = new Coupon();
        c.id = coupons.size() + 1;
        c.coupon_id = couponId;
        c.name = s.data.getAsJsonObject("coupons").getAsJsonArray(String.valueOf(couponId)).get(0).getAsString();
        c.user = u.user;
        c.created_at = c.updated_at = now();
        coupons.add(c);
        return c;
    }

    private Coupon mine(Account.User u, int id) {
        for (Coupon c : coupons) if (c.id == id && c.user.equals(u.user)) return c;
        return null;
    }

    void routes() {
        s.auth("rights/check", q -> {
            int remain = remain(q.user, str(q.body, "open_kf_id"));
            // enabled: 1 uses left, 3 none left but more can be bought, 2 none left and nothing to buy (members)
            return ok(obj("remain_times", remain, "enabled", remain > 0 ? 1 : q.user.member() ? 2 : 3));
        });
        s.open("rights/check-temp", q -> ok(obj("remain_times", remainTemp(str(q.body, "user"), str(q.body, "open_kf_id")), "enabled", 1)));
        s.auth("rights/generate", q -> {
            int type = num(q.body, "pay_type");
            JsonArray price = s.data.getAsJsonObject("prices").getAsJsonArray(String.valueOf(type));
            if (price == null) return fail(100001, "商品不存在");
            String code = str(q.body, "invitation_code");
            if (!code.isEmpty()) {
                Account.User inviter = s.account.byInvitation(code);
                if (inviter == null || inviter == q.user) return fail(100001, "邀请码无效");
            }
            Order o = new Order();
            o.id = "LY" + now().replaceAll("\\D", "") + digits(4);
            o.user = q.user.user;
            o.open_kf_id = str(q.body, "open_kf_id");
            o.invitation_code = code;
            o.pay_type = type;
            o.pay_method = num(q.body, "pay_method");
            o.amount = price.get(0).getAsString();
            o.created_at = now();
            orders.add(o);
            log("order " + o.id + " " + o.amount + " for " + q.user.mobile + " (unpaid)");
            // The order string handed to the payment SDK: unsigned, so no payment can complete from it.
            return ok(obj("url", "out_trade_no=" + o.id + "&total_amount=" + o.amount + "&subject="
                    + URLEncoder.encode(price.get(1).getAsString(), StandardCharsets.UTF_8) + "&product_code=QUICK_MSECURITY_PAY"));
        });
        s.auth("invitation/check", q -> {
            Account.User inviter = s.account.byInvitation(str(q.body, "invitation_code"));
            return inviter == null || inviter == q.user ? fail(100001, "邀请码无效") : ok(null);
        });
        s.auth("invited/info", q -> {
            int invited = invited(q.user);
            Coupon flow = null;
            List<Coupon> cards = new ArrayList<>();
            for (Coupon c : coupons) {
                if (!c.user.equals(q.user.user)) continue;
                if (c.coupon_id == 4) flow = c;
                if (c.coupon_id == 6) cards.add(c);
            }
            if (flow == null && invited >= 1) flow = coupon(q.user, 4);
            while (cards.size() < invited / 3) cards.add(coupon(q.user, 6));
            JsonArray coupon = new JsonArray();
            for (Coupon c : cards) coupon.add(obj("coupon_id", 6, "id", c.id, "invited", 3, "need", 3, "state", c.state));
            coupon.add(obj("coupon_id", 6, "id", 0, "invited", invited % 3, "need", 3, "state", 0));
            JsonArray flows = new JsonArray();
            flows.add(obj("coupon_id", 4, "id", flow == null ? 0 : flow.id, "invited", invited, "need", 1, "state", flow == null ? 0 : flow.state));
            return ok(obj("coupon", coupon, "flow", flows));
        });
        s.auth("coupon/receive", q -> {
            Coupon c = mine(q.user, num(q.body, "id"));
            if (c == null || c.state != 0) return fail(100001, "该券不可领取");
            c.state = 1;
            c.expire = LocalDateTime.now().plusDays(30).format(TIME);
            c.updated_at = now();
            return ok(tree(c));
        });
        s.auth("coupon/use", q -> {
            Coupon c = mine(q.user, num(q.body, "id"));
            if (c == null || c.state != 1) return fail(100001, "该券不可使用");
            c.state = 2;
            c.use_time = c.updated_at = now();
            return ok(tree(c));
        });
        s.auth("coupon/used", q -> {
            int remain = 0;
            for (Coupon c : coupons) if (c.user.equals(q.user.user) && c.state == 1) remain++;
            return ok(obj("remain", remain));
        });
        s.auth("coupon/list", q -> {
            int type = num(obj("t", q.q("coupon_type")), "t");
            JsonArray list = new JsonArray();
            for (Coupon c : coupons)
                if (c.user.equals(q.user.user) && c.state != 0 && (type == 0 || c.coupon_id == type)) list.add(tree(c));
            return ok(obj("list", list));
        });
    }
}
