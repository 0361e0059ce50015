package util;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tells a repeated tap on the same view apart from a real one.
 */
public class AntiShakeUtils {
    private static final long INTERVAL = 500;
    private static final Map<View, Long> lastClicks = new WeakHashMap<>();

    /**
     * True when the view was clicked less than INTERVAL ms after its last accepted click.
     */
    public static boolean isInvalidClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(view);
        if (last != null && now - last < INTERVAL) {
            return true;
        }
        lastClicks.put(view, now);
        return false;
    }
}
