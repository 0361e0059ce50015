/*
 * Drives MainActivity's home tab through Robolectric against the backend object from AppTestBase.
 * The tests cover a signed-in user's greeting and date, a scale list built from the backend's
 * questionnaire forms, and the first hot item opening AdviceMainActivity. They also check that the
 * lunar-date dialog closes and reopens, that WebActivity loads its url extra, and that replies
 * arriving after the activity is destroyed do no harm. Results from network replies are awaited
 * with waitFor; only the last test also pauses and idles, so late callbacks get a chance to run.
 */
package com.talneren.lycat;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talneren.lycat.ui.AdviceMainActivity;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import backend.Account;
import util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /** Job 2: date, greeting and the stand-in's scales (types 2, 4, 5) on the home tab; the first hot item opens the consultation. */
    @Test
    public void homeTab() {
        Account.User user = signIn();
        // The name is changed on the backend's record after signIn returns, so the greeting
        // reflects the record as the app reads it.
        user.name = "小满";
        MainActivity main = startApp();
        TextView name = main.findViewById(R.id.tv_user_name);
        // The greeting arrives with a reply, so waitFor polls until it shows the literal prefix
        // followed by the name.
        waitFor(() -> name.getText().toString().equals("Hello, 小满"));
        // The expected date comes from the test machine's clock when the assertion runs; the MM
        // and dd patterns zero-pad any month or day below ten.
        assertEquals("今天是" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), ((TextView) main.findViewById(R.id.tv_date)).getText().toString());

        // Expected titles follow the iteration order of forms.values(), keeping only forms whose
        // type is 2, 4 or 5, so the rows must appear in that same order.
        List<String> scales = new ArrayList<>();
        for (JsonObject f : backend.questionnaire.forms.values())
            if (List.of(2, 4, 5).contains(f.get("type").getAsInt())) scales.add(f.get("kf_name").getAsString());
        RecyclerView list = main.findViewById(R.id.recycle_test);
        // The wait needs both the adapter count and the attached child count, because getChildAt
        // below reads every row; this relies on all rows being laid out at once.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == scales.size() && list.getChildCount() == scales.size());
        for (int i = 0; i < scales.size(); i++)
            assertEquals(scales.get(i), ((TextView) list.getChildAt(i).findViewById(R.id.tv_type)).getText().toString());

        RecyclerView hot = main.findViewById(R.id.recycle_hot);
        // The hot list's count is read without waiting and must be exactly five.
        assertEquals(5, hot.getAdapter().getItemCount());
        hot.getChildAt(0).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // in the assertion below.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(AdviceMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 3: the date row opens the almanac; its close area shuts it, and one tap opens it again. */
    @Test
    public void almanacClosesAndReopensWithOneTap() {
        MainActivity main = startApp();
        // The almanac's views are found through the activity's decor view; once the almanac
        // closes, the same lookup returns null.
        View decor = main.getWindow().getDecorView();
        main.findViewById(R.id.ll_lunar_date).performClick();
        TextView lunar = decor.findViewById(R.id.tv_dialog_nong_date);
        assertNotNull(lunar);
        // Both the lunar date and the yi field are filled from a reply, so the wait requires both
        // to be non-empty.
        waitFor(() -> lunar.getText().length() > 0 && ((TextView) decor.findViewById(R.id.tv_dialog_yi)).getText().length() > 0);

        decor.findViewById(R.id.ll_dialog_out).performClick();
        assertNull(decor.findViewById(R.id.tv_dialog_nong_date));
        // After closing, a volume-up press must not be consumed, so onKeyDown returns false.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        main.findViewById(R.id.ll_lunar_date).performClick();
        // The reopened almanac is checked with no wait, so a single click must attach its views at
        // once.
        assertNotNull(decor.findViewById(R.id.tv_dialog_nong_date));
    }

    /** Job 29: the web page loads the address it is given. */
    @Test
    public void webPageLoadsItsUrl() {
        // The base address is the first comma-separated entry of the lycat.backend system
        // property, which must be set, or split fails on null.
        String url = System.getProperty("lycat.backend").split(",")[0] + "/article/scale-stress";
        Intent intent = new Intent(context, WebActivity.class).putExtra("url", url);
        WebActivity web = open(Robolectric.buildActivity(WebActivity.class, intent));
        // The shadow WebView records the last URL passed to loadUrl, which shows the extra reached
        // the page unchanged.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** The session has expired, and the home tab's answers come after the person has closed the app. */
    @Test
    public void expiredSessionAnsweredAfterTheAppClosed() throws InterruptedException {
        SpUtil.putToken(context, "expired");
        // The activity is created, started, then at once stopped and destroyed, so both replies
        // land with no live screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        main.stop().destroy();
        // The test counts LoggerInterepter lines that begin with 200 and name either endpoint; a
        // count of two means both replies have come back.
        waitFor(() -> ShadowLog.getLogsForTag("LoggerInterepter").stream().filter(l -> l.msg.startsWith("200 ")
                && (l.msg.contains("/customer-config/get-by-types") || l.msg.contains("/api/chinaCalendar"))).count() == 2);
        // The pause and idle let callbacks posted by those replies run on the main looper; the
        // test passes if none of them throws.
        Thread.sleep(200);
        idle(0);
    }
}
