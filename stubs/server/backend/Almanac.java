// Backend stand-in: the daily almanac (api/chinaCalendar): today's lunar date and the day's 宜/忌 drawn from the data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static backend.BackendServer.*;

class Almanac {
    /** Lunar years 2020-2049: bits 15..4 = months 1..12 long (30 days), bits 3..0 = leap month, bit 16 = leap month long. */
    private static final int[] YEARS = {
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0};
    /** First day of lunar year 2020. */
    private static final LocalDate START = LocalDate.of(2020, 1, 25);
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] TENS = {"初", "十", "廿", "三"};
    private static final String[] ONES = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private final BackendServer s;

    Almanac(BackendServer s) {
        this.s = s;
    }

    private static int monthDays(int y, int m) {
        return (YEARS[y] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int leapDays(int y) {
        return (YEARS[y] & 0xf) == 0 ? 0 : (YEARS[y] & 0x10000) != 0 ? 30 : 29;
    }

    /** e.g. "腊月初八", "闰六月十五"; "" outside 2020-2049. */
    static String lunar(LocalDate date) {
        long off = ChronoUnit.DAYS.between(START, date);
        if (off < 0) return "";
        int y = 0;
        for (; y < YEARS.length; y++) {
            int days = leapDays(y);
            for (int m = 1; m <= 12; m++) days += monthDays(y, m);
            if (off < days) break;
            off -= days;
        }
        if (y == YEARS.length) return "";
        int m = 1, leap = YEARS[y] & 0xf;
        boolean inLeap = false;
        while (true) {
            int days = inLeap ? leapDays(y) : monthDays(y, m);
            if (off < days) break;
            off -= days;
            if (!inLeap && m == leap) inLeap = true;
            else {
                inLeap = false;
                m++;
            }
        }
        int d = (int) off + 1;
        String day = d == 10 ? "初十" : d == 20 ? "二十" : d == 30 ? "三十" : TENS[d / 10] + ONES[d % 10 - 1];
        return (inLeap ? "闰" : "") + MONTHS[m - 1] + "月" + day;
    }

    private List<String> draw(String list, Random rnd, int n) {
        List<String> all = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonObject("almanac").getAsJsonArray(list)) all.add(e.getAsString());
        Collections.shuffle(all, rnd);
        return all.subList(0, n);
    }

    void routes() {
        s.guest("api/chinaCalendar", q -> {
            LocalDate today = LocalDate.now();
            Random rnd = new Random(today.toEpochDay());
            JsonArray yi = new JsonArray(), ji = new JsonArray();
            draw("yi", rnd, 4).forEach(yi::add);
            draw("ji", rnd, 3).forEach(ji::add);
            return ok(obj("china_date", lunar(today), "date", today.toString(), "suitable", yi, "taboo", ji));
        });
    }
}
