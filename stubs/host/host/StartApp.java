// Stand-in for the phone that hosts the app: runs it under Robolectric from its launcher intent (see below).
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone that hosts the app: starts the backend stand-in on this machine, starts
 * the app under Robolectric from its manifest's MAIN/LAUNCHER intent, prints what each screen
 * shows (the visible views' ids and texts), and passes a person's input to it, one command a line
 * on standard input: tap <id> [n] (the n-th shown view with that id) | type <id> <text> | scroll <id> <n> (a list to
 * its n-th item, else down n pixels) | back | picture <id> (writes what an image
 * view shows to a file) | wait <seconds> | quit.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private String lastToast;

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
            if (words.length > 1 && !words[0].equals("wait") && view(words[1], 1) == null) {
                System.out.println("no view " + words[1] + " on this screen");
                continue;
            }
            switch (words[0]) {
                case "tap":
                    tap(view(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1));
                    break;
                case "type":
                    // A person taps the field first, so it holds the focus.
                    View field = view(words[1], 1);
                    field.requestFocus();
                    shadowOf(top()).setCurrentFocus(field);
                    ((TextView) field).setText(words.length > 2 ? words[2] : "");
                    break;
                case "back":
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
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
                    System.out.println("commands: tap <id> [n] | type <id> <text> | scroll <id> <n> | back | picture <id> | wait <seconds> | quit");
                    continue;
            }
            settle(500);
            show();
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.add(Robolectric.buildActivity(cls, intent).setup());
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
            screens.removeIf(c -> {
                if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    return true;
                }
                return false;
            });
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

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** A tap lands on the view, or on the nearest view around it that takes taps. */
    private static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The n-th shown view with that id (a list repeats ids), else any view with it. */
    private View view(String id, int n) {
        int res = top().getResources().getIdentifier(id, "id", top().getPackageName());
        List<View> shown = new ArrayList<>();
        find(root(), res, shown);
        return shown.size() >= n ? shown.get(n - 1) : top().getWindow().getDecorView().findViewById(res);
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
        System.out.println("== " + top().getClass().getSimpleName() + (dialog != null ? " + " + dialog.getClass().getSimpleName() : ""));
        print(root());
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
        }
        lastToast = toast;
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
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text != null && text.length() > 0 || id != null) {
            System.out.println("  " + (id != null ? id : "-") + " [" + view.getClass().getSimpleName() + "]"
                    + (text != null && text.length() > 0 ? " " + text.toString().replace('\n', ' ') : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
