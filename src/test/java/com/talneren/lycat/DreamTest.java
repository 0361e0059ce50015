/*
 * Covers the dream overlay from the fifth item of the home tab's hot row, which is position 4
 * below the signed-in start. It checks that a blank dream is not sent, that a written one is
 * interpreted from its own words, and that a user who has used up the day's dreams sees the limit
 * panel.
 */
package com.talneren.lycat;

import android.view.View;
import android.widget.EditText;

import com.talneren.lycat.ui.fragment.DreamTest1Fragment;
import com.talneren.lycat.ui.fragment.DreamTest2Fragment;
import com.talneren.lycat.ui.fragment.DreamTest3Fragment;

import org.junit.Test;

import java.time.LocalDate;

import backend.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DreamTest extends EvaluationTestBase {
    private static final String DREAM = "我梦见自己在水里飞，后面一直有人在追我";

    /** From the hot item to the page where the dream is written. */
    private DreamTest2Fragment dreamPage() {
        // start() waits for the signed-in user's info to be stored before the hot row is tapped.
        start();
        hot(3);
        tap(shown(DreamTest1Fragment.class), R.id.tv_start);
        return shown(DreamTest2Fragment.class);
    }

    private static void send(DreamTest2Fragment write, String dream) {
        ((EditText) write.requireView().findViewById(R.id.et_dream)).setText(dream);
        tap(write, R.id.tv_send);
    }

    /** Job 18: an empty dream is not sent; a written one is interpreted from its own words. */
    @Test
    public void dreamIsInterpreted() {
        signIn();
        DreamTest2Fragment write = dreamPage();
        // A single space counts as empty: the write page stays visible and its send button stays
        // enabled.
        send(write, " ");
        assertTrue(write.isVisible() && write.requireView().findViewById(R.id.tv_send).isEnabled());

        send(write, DREAM);
        DreamTest3Fragment result = shown(DreamTest3Fragment.class);
        // The interpretation streams in, so the test waits until it quotes the dream and ends in
        // "。", which marks it as finished.
        waitFor(() -> text(result, R.id.tv_message).contains(DREAM) && text(result, R.id.tv_message).endsWith("。"));
        assertEquals(View.GONE, result.requireView().findViewById(R.id.rl_limit).getVisibility());
    }

    @Test
    public void limitPanelWhenTheDaysDreamsAreUsed() {
        Account.User user = signIn();
        // The backend counts dreams per user and day under the key user|date, and 3 here means the
        // day's dreams are used up.
        backend.evaluation.dreams.put(user.user + "|" + LocalDate.now(), 3);
        send(dreamPage(), DREAM);
        DreamTest3Fragment result = shown(DreamTest3Fragment.class);
        assertEquals(View.VISIBLE, result.requireView().findViewById(R.id.rl_limit).getVisibility());
        // With none left, the result page shows the limit panel, and its message says the dreams
        // are used up (用完).
        assertTrue(text(result, R.id.tv_message).contains("用完"));
    }
}
