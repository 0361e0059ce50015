/*
 * Checks the sand tray from the home tab in two cases. A member gets a scene, replies and an end
 * analysis. A non-member whose free use is spent gets the MemberDialog3 sheet instead. The list
 * field is set in the member test and read by row and options, which return "" or null while the
 * wanted position has no view holder, so waits can poll them before rows are laid out.
 */
package com.talneren.lycat;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.ui.dialog.MemberDialog3;
import com.talneren.lycat.ui.fragment.SandEndFragment;
import com.talneren.lycat.ui.fragment.SandFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Account;
import backend.Rights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SandTest extends EvaluationTestBase {
    /**
     * The tray's open_kf_id, part of the backend's use-counter key and expected on the pack's
     * order.
     */
    private static final String SAND = "lGVmDRmK6W30ROG5eSN8wOlXlroy0D6t";
    private RecyclerView list;

    /** The text of the row at the position of the tray's chat list. */
    private String row(int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition gives null for positions not laid out, hence "", so a
        // contains check fails instead of throwing.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** The tray's header options. */
    private RecyclerView options() {
        RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
        return header == null ? null : header.itemView.findViewById(R.id.recycle_config);
    }

    /** Job 19: a member picks a scene, places things, gets replies and the analysis; the scene stays highlighted. */
    @Test
    public void memberFromSceneThroughRepliesToAnalysis() {
        Account.User user = signIn();
        // A membership level with a far expiry makes the user a member, so the tray opens without
        // the pack sheet.
        user.level = 2;
        user.level_expire = "2099-01-01 00:00:00";
        start();
        hot(4);
        SandFragment tray = shown(SandFragment.class);
        list = tray.requireView().findViewById(R.id.recycle_sand);
        // The header row at position 0 holds the four scene options.
        waitFor(() -> options() != null && options().getChildCount() == 4);
        options().getChildAt(0).performClick();
        waitFor(() -> row(2, R.id.tv_left_msg).contains("「森林」"));

        ((EditText) tray.requireView().findViewById(R.id.et_chat)).setText("中间放一座房子，旁边种一棵树");
        tap(tray, R.id.tv_send);
        assertEquals("中间放一座房子，旁边种一棵树", row(3, R.id.tv_right_msg));
        waitFor(() -> row(4, R.id.tv_left_msg).contains("「房子」「树」"));
        // Scrolls back so the header is bound again and the chosen option can be read as selected.
        list.scrollToPosition(0);
        idle(50);
        assertTrue(options().getChildAt(0).findViewById(R.id.tv_name).isSelected());

        tap(tray, R.id.tv_end);
        SandEndFragment end = shown(SandEndFragment.class);
        waitFor(() -> text(end, R.id.tv_message).startsWith("在「森林」里，你摆放了「房子」「树」") && text(end, R.id.tv_message).endsWith("。"));
        // For a member the analysis shows no limit block.
        assertEquals(View.GONE, end.requireView().findViewById(R.id.rl_limit).getVisibility());
    }

    /** With its free use spent, a non-member's tap on the tray offers the sand-tray pack, whose order stays unpaid. */
    @Test
    public void nonMemberWithNoUsesLeftGetsMemberDialog3() {
        Account.User user = signIn();
        // The use counter is keyed by user and tray id joined by '|', and 1 marks the free use as
        // spent.
        backend.rights.used.put(user.user + "|" + SAND, 1);
        start();
        hot(4);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MemberDialog3 && ShadowDialog.getLatestDialog().isShowing());
        // The tray fragment must not have opened.
        assertNull(find(SandFragment.class));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(List.of(R.id.rl_sd_packet), sheetParts(sheet));
        sheet.findViewById(R.id.tv_im_pay).performClick();
        waitFor(() -> sdkAnswer("Member_pay") != null);
        Rights.Order order = lastOrder(user);
        assertEquals(1, order.pay_type);
        assertEquals(SAND, order.open_kf_id);
        assertFalse(order.paid);
        // The order carries the tray id and pay_type 1 but stays unpaid, and the sheet stays open.
        assertTrue(sheet.isShowing());
    }
}
