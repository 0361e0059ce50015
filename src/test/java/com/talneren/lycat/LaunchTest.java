/*
 * Launches SpashActivity with the package's launch intent and checks the consent dialog. Agreeing
 * stores consent and, after the splash delay, opens MainActivity's home list; disagreeing finishes
 * the splash and starts nothing. A launch through startApp shows no dialog.
 */
package com.talneren.lycat;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.SpashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import util.SpUtil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    private SpashActivity launch() {
        // The intent is the one the launcher would send, so the splash starts exactly as on a real
        // launch.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(Robolectric.buildActivity(SpashActivity.class, launch));
    }

    @Test
    public void agreeingStoresConsentAndOpensTheHomeTab() {
        SpashActivity splash = launch();
        // The consent dialog is expected to be the latest dialog shown, already visible when
        // launch returns.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tv_agree).performClick();
        assertTrue(SpUtil.getAgreeProtect(context));
        // The clock is moved on 2100 ms, past the splash delay, before the next activity is
        // expected.
        idle(2100);
        MainActivity main = next(splash, MainActivity.class);
        waitFor(() -> main.findViewById(R.id.recycle_test) != null && main.findViewById(R.id.recycle_test).isShown());
    }

    @Test
    public void disagreeingClosesTheApp() {
        SpashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(SpUtil.getAgreeProtect(context));
        // Refusal finishes the splash, leaves consent false, and queues no started activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The one check of a later launch: with consent stored, no consent dialog, and the home tab's list follows. */
    @Test
    public void laterLaunchesSkipTheConsent() {
        RecyclerView list = startApp().findViewById(R.id.recycle_test);
        // getLatestDialog gives null when no dialog has been shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(() -> list.isShown() && list.getChildCount() > 0);
    }
}
