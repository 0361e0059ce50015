package com.talneren.lycat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.SpashActivity;

import org.java_websocket.client.WebSocketClient;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Account;
import backend.BackendServer;
import backend.Rights;
import net.HttpManager;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend stand-in (started once), the app's start, a session, and
 * waiting for answers that arrive on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final BackendServer backend = BackendServer.shared();
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 9000));
    protected final Context context = RuntimeEnvironment.getApplication();
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * The answers still under way are taken, and the screens a test opened are closed, so neither
     * reaches later tests (an answer there would store this test's ids).
     */
    @After
    public void closeScreens() {
        awaitReplies();
        RuntimeException failed = null;
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            try {
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                failed = failed != null ? failed : e;
            }
        }
        screens.clear();
        // A new process would start with no queued socket messages.
        LYCatApplication.Companion.getSendErrorList().clear();
        if (failed != null) {
            throw failed;
        }
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        return "1390000" + String.format("%04d", phones.incrementAndGet() % 10000);
    }

    /** Lets the app's clock run for the given time. */
    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds; fails after 20 s of real time. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 20 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until no request is under way and every answer has been handled. */
    protected void awaitReplies() {
        try {
            Field field = HttpManager.class.getDeclaredField("retrofit");
            field.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) ((Retrofit) field.get(HttpManager.init(context))).callFactory()).dispatcher();
            waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the screen has taken an answer from the server since the log was cleared: its "body:" line under the tag. */
    protected static boolean answered(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith("body:"));
    }

    /** Runs the step while the server cannot be reached (nothing listens where the app's client points). */
    protected void offline(Runnable step) {
        String url = HttpManager.baseUrl;
        HttpManager.init(context).setBaseUrl(context, "http://127.0.0.1:1/");
        try {
            step.run();
        } finally {
            HttpManager.init(context).setBaseUrl(context, url);
        }
    }

    /** A person takes a moment before sending on a screen: by then MainActivity's socket to the path is open. */
    protected static void waitForSocket(MainActivity main, String path) {
        waitFor(() -> socket(main).isOpen() && socket(main).getURI().getPath().equals(path));
    }

    /** MainActivity's current socket client. */
    protected static WebSocketClient socket(MainActivity main) {
        try {
            Field field = MainActivity.class.getDeclaredField("client");
            field.setAccessible(true);
            return (WebSocketClient) field.get(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's start with consent given: the launcher intent, the splash's fade, then MainActivity. */
    protected MainActivity startApp() {
        SpUtil.putAgreeProtect(context, true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SpashActivity splash = open(Robolectric.buildActivity(SpashActivity.class, launch));
        idle(2100);
        return next(splash, MainActivity.class);
    }

    /** Opens the screen that the given one starts (waiting for it), and checks it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(type, intent));
    }

    /** The controller of a screen the test opened: to pause and resume it, or close it as the system does a screen left. */
    protected static ActivityController<?> screen(Activity activity) {
        return screens.stream().filter(s -> s.get() == activity).findFirst().get();
    }

    /** Sets the screen up, and closes it after the test. */
    protected static <T extends Activity> T open(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    /** A registered user with a live session, stored where the login screens store it. */
    protected Account.User signIn() {
        Account.User user = backend.account.newUser(newPhone());
        user.status = 1;
        String token = UUID.randomUUID().toString().replace("-", "");
        backend.account.tokens.put(token, user.user);
        SpUtil.putToken(context, token);
        SpUtil.putUseId(context, user.user);
        return user;
    }

    /** Types into the field, as a person would. */
    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps the view, which must be shown and clickable. */
    protected static void tap(View root, int id) {
        View view = root.findViewById(id);
        shadowOf(view).checkedPerformClick();
        idle(0);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The parts of the purchase sheet that show: membership, its code field, or one pack. */
    protected static List<Integer> sheetParts(Dialog sheet) {
        List<Integer> shown = new ArrayList<>();
        for (int id : new int[]{R.id.ll_member, R.id.et_code, R.id.rl_advice_packet, R.id.rl_traffic_packet, R.id.rl_sd_packet})
            if (sheet.findViewById(id).isShown()) shown.add(id);
        return shown;
    }

    /** The payment SDK's resultStatus as the screen logged it, or null before its answer. */
    protected static String sdkAnswer(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith("resultStatus:")) {
                return item.msg.substring("resultStatus:".length());
            }
        }
        return null;
    }

    protected static Rights.Order lastOrder(Account.User user) {
        Rights.Order last = null;
        for (Rights.Order o : backend.rights.orders) {
            if (user.user.equals(o.user)) {
                last = o;
            }
        }
        return last;
    }
}
