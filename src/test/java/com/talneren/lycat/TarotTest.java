/*
 * Drives the tarot card of the main screen under Robolectric through the helpers of
 * EvaluationTestBase: a signed-in draw with its streamed reading and a repeat visit, a guest, a
 * card left before the server answers, and a draw without a connection. The first test reads the
 * drawn card back from the app's saved tarot info and compares it with the backend's record, keyed
 * by user and today's date. Two tests read FlipFragment's private rotateAnimator by reflection to
 * check whether the card's turn still plays or has stopped.
 */
package com.talneren.lycat;

import android.animation.ObjectAnimator;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talneren.lycat.ui.been.TarotBeen;
import com.talneren.lycat.ui.fragment.FlipFragment;
import com.talneren.lycat.ui.fragment.GoLoginFragment;
import com.talneren.lycat.ui.fragment.Tarot1Fragment;
import com.talneren.lycat.ui.fragment.Tarot2Fragment;
import com.talneren.lycat.ui.fragment.Tarot3Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;

import backend.Account;
import backend.Evaluation;
import util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TarotTest extends EvaluationTestBase {

    /** Job 17: the first draw of the day streams a reading of the drawn card; a second visit shows that card and reading on Tarot3. */
    @Test
    public void drawReadingThenTheSameCardAgain() {
        Account.User user = signIn();
        start();
        hot(2);
        tap(shown(Tarot1Fragment.class), R.id.tv_draw);
        // The card is read back from the JSON that SpUtil saved, so the asserts below follow
        // whichever card the draw picked.
        TarotBeen card = new Gson().fromJson(SpUtil.getTarotInfo(context), TarotBeen.class);
        Tarot2Fragment reading = shown(Tarot2Fragment.class);
        assertEquals(card.tarot_name, text(reading, R.id.tv_tarot_name));
        waitFor(() -> {
            // The reading streams in, so the test waits until today's record for this user is
            // marked read and the shown message equals its whole text; the key is the user's id, a
            // bar and LocalDate's ISO form, e.g. user "7" gives "7|" followed by yyyy-MM-dd.
            Evaluation.Tarot t = backend.evaluation.tarots.get(user.user + "|" + LocalDate.now());
            return t != null && t.read && text(reading, R.id.tv_message).equals(t.reading);
        });
        String whole = text(reading, R.id.tv_message);
        // The reading must name the drawn card between the corner brackets.
        assertTrue(whole, whole.contains("「" + card.tarot_name + "」"));

        tap(reading, R.id.tv_more_test);
        // A second visit on the same day must land on Tarot3 rather than a new draw.
        hot(2);
        Tarot3Fragment again = shown(Tarot3Fragment.class);
        assertEquals(card.tarot_name, text(again, R.id.tv_tarot_name));
        assertEquals(whole, text(again, R.id.tv_message));
        assertEquals(View.VISIBLE, again.requireView().findViewById(R.id.rl_limit).getVisibility());
    }

    @Test
    public void guestIsSentToTheLoginOverlay() {
        start();
        hot(2);
        // A guest gets the login overlay, and no flip card is added.
        shown(GoLoginFragment.class);
        assertNull(find(FlipFragment.class));
    }

    private static ObjectAnimator turning(FlipFragment flip) {
        try {
            // If the private field is renamed, the lookup fails and is rethrown as an
            // AssertionError, so the test fails.
            Field f = FlipFragment.class.getDeclaredField("rotateAnimator");
            f.setAccessible(true);
            return (ObjectAnimator) f.get(flip);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The person leaves the turning card before the server answers; the card shows its other face once a pass. */
    @Test
    public void cardLeftBeforeItsAnswerAndItsTurn() {
        signIn();
        start();
        RecyclerView hot = main.findViewById(R.id.recycle_hot);
        waitFor(() -> hot.getChildCount() > 0);
        // The hot list's third item is clicked here rather than through hot(2);
        // executePendingTransactions makes the added FlipFragment findable at once.
        hot.findViewHolderForAdapterPosition(2).itemView.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        FlipFragment flip = find(FlipFragment.class);
        // Back is pressed before the answer; the test then waits for the server to answer "hzy"
        // and checks that no flip or Tarot1 fragment came back.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> answered("hzy"));
        assertNull(find(FlipFragment.class));
        assertNull(find(Tarot1Fragment.class));

        // The animator is taken from the fragment kept in flip; stepping it by hand in 16 ms
        // frames up to 2000 ms must change the card's rotationY.
        ObjectAnimator turn = turning(flip);
        View card = (View) turn.getTarget();
        float face = card.getRotationY();
        for (long t = 0; t <= 2000; t += 16) turn.setCurrentPlayTime(t);
        assertNotEquals(face, card.getRotationY(), 0);
    }

    @Test
    public void cardWithoutAConnectionStopsAndSaysSo() {
        signIn();
        start();
        offline(() -> {
            // Inside offline, the draw must end in the net_erro toast; waitFor polls until the
            // latest toast has that text.
            hot(2);
            waitFor(() -> context.getString(R.string.net_erro).equals(ShadowToast.getTextOfLatestToast()));
        });
        idle(0);
        // After the looper idles, the flip's turn must have stopped.
        assertFalse(turning(find(FlipFragment.class)).isRunning());
    }
}
