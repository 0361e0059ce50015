// Stand-in for the phone that hosts the app: runs it under Robolectric from its launcher intent (see below).
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone that hosts the app: starts the backend stand-in on this machine, starts
 * the app under Robolectric from its manifest's MAIN/LAUNCHER intent, prints what each screen
 * shows (the visible views' ids and texts), and passes a person's input to it, one command a line
 * on standard input: tap <id> [n] (a finger's touch on the n-th shown view with that id) | type <id> <text> | scroll <id> <n> (a list to
 * its n-th item, else down n pixels) | drag <id> <dx> <dy> (a finger's touch down, moves and up) | back
 * | picture <id> (writes what an image view shows to a file) | allow | deny (a permission the app
 * asks for) | wait <seconds> | quit. The commands go to the window on top: a popup window, else a
 * dialog, else the screen. Like the system, it pauses and stops a covered screen and restarts it
 * when it shows again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen: 1080 x 1920 pixels
public class StartApp {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private int toasts;
    /** The permission request the system is asking the person about, if any, and the screen that made it. */
    private Intent asked;
    private Activity asker;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("backend stand-in: " + BackendServer.shared().backendSetting());
        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle(500);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            String[] words = line.trim().split("\\s+", 3);
            int n = words[0].equals("tap") && words.length > 2 ? Integer.parseInt(words[2]) : 1;
            if (words.length > 1 && !words[0].equals("wait") && view(words[1], n) == null) {
                System.out.println("no view " + words[1] + " on this screen");
                continue;
            }
            if (asked != null && !words[0].matches("allow|deny|wait|quit")) {
                System.out.println("the system asks first: allow | deny");
                continue;
            }
            switch (words[0]) {
                case "tap":
                    tap(view(words[1], n));
                    break;
                case "type":
                    // A person taps the field first, so it holds the focus.
                    View field = view(words[1], 1);
                    field.requestFocus();
                    shadowOf(top()).setCurrentFocus(field);
                    ((TextView) field).setText(words.length > 2 ? words[2] : "");
                    break;
                case "back":
                    // The key goes to the window on top; a screen's or dialog's window hands it to them.
                    View window = root();
                    for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        window.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                    }
                    break;
                case "drag":
                    String[] by = words[2].split("\\s+");
                    drag(view(words[1], 1), Float.parseFloat(by[0]), Float.parseFloat(by[1]));
                    break;
                case "allow":
                case "deny":
                    answer(words[0].equals("allow"));
                    break;
                case "scroll":
                    View list = view(words[1], 1);
                    if (list instanceof RecyclerView) {
                        ((RecyclerView) list).scrollToPosition(Integer.parseInt(words[2]) - 1);
                    } else {
                        list.scrollBy(0, Integer.parseInt(words[2]));
                    }
                    break;
                case "picture":
                    picture(view(words[1], 1), words[1]);
                    continue;
                case "wait":
                    settle(Long.parseLong(words[1]) * 1000);
                    break;
                case "quit":
                    return;
                default:
                    System.out.println("commands: tap <id> [n] | type <id> <text> | scroll <id> <n> | drag <id> <dx> <dy> | back | picture <id> | allow | deny | wait <seconds> | quit");
                    continue;
            }
            settle(500);
            show();
        }
    }

    /** Opens the app's screen that the intent names or resolves to; the system's own requests are put to the person. */
    private void open(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = intent.getComponent() == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            asked = intent;
            asker = top();
            System.out.println("the app asks for " + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + ": allow | deny");
            return;
        }
        if (intent.getComponent() == null && (info == null || !app.getPackageName().equals(info.activityInfo.packageName))) {
            System.out.println("the app asked the system: " + intent.toUri(0) + " (nothing here opens it)");
            return;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> covered = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (covered != null && state(covered).isAtLeast(Lifecycle.State.RESUMED)) {
            covered.pause();
        }
        screens.add(Robolectric.buildActivity(cls, intent).setup());
        if (covered != null && state(covered).isAtLeast(Lifecycle.State.STARTED)) {
            covered.stop();
        }
    }

    private static Lifecycle.State state(ActivityController<? extends Activity> c) {
        return ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
    }

    /** The person's answer to the permission request, handed to the app as the system does. */
    private void answer(boolean allow) {
        if (asked == null) {
            System.out.println("nothing is asked");
            return;
        }
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        asked = null;
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** Lets the app run for the given time: the clock moves, network answers arrive, started screens open, finished ones close. */
    private void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (int i = screens.size() - 1; i >= 0; i--) {
                Intent next = shadowOf(screens.get(i).get()).getNextStartedActivity();
                if (next != null) {
                    open(next);
                }
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
            ActivityController<? extends Activity> shown = screens.get(screens.size() - 1);
            List<ActivityController<? extends Activity>> finished = new ArrayList<>();
            screens.removeIf(c -> c.get().isFinishing() && finished.add(c));
            for (ActivityController<? extends Activity> c : finished) {
                if (state(c).isAtLeast(Lifecycle.State.RESUMED)) {
                    c.pause();
                }
                if (c == shown && !screens.isEmpty() && !state(screens.get(screens.size() - 1)).isAtLeast(Lifecycle.State.STARTED)) {
                    screens.get(screens.size() - 1).restart().resume();
                }
                if (state(c).isAtLeast(Lifecycle.State.STARTED)) {
                    c.stop();
                }
                c.destroy();
            }
            if (screens.isEmpty()) {
                System.out.println("(the app has closed)");
                System.exit(0);
            }
        }
    }

    /** The dialog on top, if one shows. */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The popup window shown over the dialog or screen on top (added to the window manager after it), if any. */
    private PopupWindow popup() {
        Dialog dialog = dialog();
        View under = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = windows.size() - 1; i >= 0 && windows.get(i) != under; i--) {
            if (windows.get(i).getClass().getName().equals("android.widget.PopupWindow$PopupDecorView")) {
                PopupWindow popup = ReflectionHelpers.getField(windows.get(i), "this$0");
                if (popup.isShowing()) {
                    return popup;
                }
            }
        }
        return null;
    }

    /** The window on top: a popup window, else a dialog, else the screen. */
    private View root() {
        PopupWindow popup = popup();
        Dialog dialog = dialog();
        return popup != null ? popup.getContentView().getRootView()
                : dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /**
     * A finger's touch, down then up, on the middle of the view, sent to the window on top: it
     * reaches what a finger on that point reaches, not a covered view; a disabled one does nothing.
     */
    private void tap(View view) {
        View window = root();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View touched = null;
        boolean enabled = true;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            boolean taken = window.dispatchTouchEvent(event);
            event.recycle();
            if (action == MotionEvent.ACTION_DOWN && taken) {
                // The view that took the touch ends the chain of touch targets from the window down.
                touched = window;
                for (Object target; touched instanceof ViewGroup
                        && (target = ReflectionHelpers.getField(touched, "mFirstTouchTarget")) != null; ) {
                    touched = ReflectionHelpers.getField(target, "child");
                }
                enabled = touched.isEnabled();
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        View around = view;
        while (around != null && around != touched) {
            around = around.getParent() instanceof View ? (View) around.getParent() : null;
        }
        if (touched == null) {
            System.out.println("(nothing there takes the touch)");
        } else if (around == null) {
            System.out.println("(the touch landed on " + name(touched) + ", not on this view)");
        } else if (!enabled) {
            System.out.println("(disabled: the tap does nothing)");
        }
    }

    /** A finger on the view's middle moves by dx, dy in ten steps and lifts. */
    private static void drag(View view, float dx, float dy) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float step = Math.min(i, 10) / 10f;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * step, y + dy * step, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** The n-th shown view with that id (a list repeats ids), else none. */
    private View view(String id, int n) {
        int res = top().getResources().getIdentifier(id, "id", top().getPackageName());
        List<View> shown = new ArrayList<>();
        find(root(), res, shown);
        return shown.size() >= n ? shown.get(n - 1) : null;
    }

    private static void find(View view, int id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private void show() {
        Dialog dialog = dialog();
        System.out.println("== " + top().getClass().getSimpleName() + (dialog != null ? " + " + dialog.getClass().getSimpleName() : "")
                + (popup() != null ? " + PopupWindow" : ""));
        print(root());
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
    }

    /** Writes the picture an image view shows (a captcha, a QR code) to a file a person can open. */
    private static void picture(View view, String id) throws IOException {
        File file = new File("target/screen/" + id + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f || view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + name(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A view as the screen lists it: its id, its kind and its text. */
    private static String name(View view) {
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        return (id != null ? id : "-") + " [" + view.getClass().getSimpleName() + "]"
                + (text != null && text.length() > 0 ? " " + text.toString().replace('\n', ' ') : "");
    }
}
