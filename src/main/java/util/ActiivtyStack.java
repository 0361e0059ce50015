package util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks every live BaseActivity, so a flow can close the screens it leaves behind.
 */
public class ActiivtyStack {
    private static ActiivtyStack instance;
    private final List<Activity> activities = new ArrayList<>();

    public static ActiivtyStack getScreenManager() {
        if (instance == null) {
            instance = new ActiivtyStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The login expired: every screen closes; the login screen just started is not yet tracked.
     */
    public void exitLoginActivity() {
        clearAllActivity();
    }

    /**
     * Sign-up is done: the login screens left behind close.
     */
    public void finishLoginActivity() {
        clearAllActivity();
    }

    public void clearAllActivity() {
        // A copy, since each activity leaves the list only in its onDestroy.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
