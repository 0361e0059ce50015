package com.talneren.lycat;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.MemberActivity;
import com.talneren.lycat.ui.OneLoginActivity;
import com.talneren.lycat.ui.SingPayActivity;
import com.talneren.lycat.ui.WelfareActivity;
import com.talneren.lycat.ui.dialog.GetCardDialog;
import com.talneren.lycat.ui.dialog.MemberDialog;
import com.talneren.lycat.ui.dialog.MemberDialog3;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import backend.Account;
import backend.Rights;
import util.UsersManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Membership, single purchase, the purchase sheets and welfare. MemberActivity, SingPayActivity
 * and the sheets are opened as their callers (the adventure, chat and Mine tabs) open them, as
 * those tabs cannot open them from the app's start yet; welfare opens from the home banner.
 */
public class MemberTest extends AppTestBase {

    @After
    public void sdkAnswersAgain() {
        ShadowAlipayAnswer.answer = null;
    }

    @Test
    public void monthOrderReachesAlipayAndLeavesUserUnpaid() {
        Account.User user = signIn();
        MainActivity main = startApp();
        waitFor(() -> UsersManager.getInstance().getUserInfo(context) != null);
        MemberActivity member = open(new Intent(main, MemberActivity.class), MemberActivity.class);
        member.findViewById(R.id.tv_im_open).performClick();
        assertEquals("28", text(member, R.id.tv_pay_num));
        member.findViewById(R.id.tv_im_pay).performClick();
        waitFor(() -> sdkAnswer("Member_pay") != null);

        assertNotEquals("9000", sdkAnswer("Member_pay"));
        Rights.Order order = lastOrder(user);
        assertEquals(2, order.pay_type);
        assertFalse(order.paid);
        assertFalse(member.isFinishing());
        assertEquals(0, UsersManager.getInstance().getUserInfo(context).level);
    }

    @Test
    public void paidAnswerRefreshesUserAsMember() {
        Account.User user = signIn();
        MainActivity main = startApp();
        waitFor(() -> UsersManager.getInstance().getUserInfo(context) != null);
        // The test plays Alipay and its notice to the server: the order and the membership are paid.
        ShadowAlipayAnswer.answer = () -> {
            Rights.Order order = lastOrder(user);
            order.paid = true;
            user.level = 3;
            user.level_expire = LocalDateTime.now().plusDays(365).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return Collections.singletonMap("resultStatus", "9000");
        };
        MemberActivity member = open(new Intent(main, MemberActivity.class), MemberActivity.class);
        member.findViewById(R.id.rl_mem228).performClick();
        member.findViewById(R.id.tv_im_open).performClick();
        member.findViewById(R.id.tv_im_pay).performClick();
        waitFor(member::isFinishing);
        waitFor(() -> UsersManager.getInstance().getUserInfo(context).level == 3);
        assertEquals(3, lastOrder(user).pay_type);
    }

    @Test
    public void sheetTypesShowTheirPartsAndSandPackOrders() {
        Account.User user = signIn();
        MainActivity main = startApp();
        int[] parts = {R.id.ll_member, R.id.rl_advice_packet, R.id.rl_traffic_packet, R.id.rl_sd_packet};
        for (int type = 0; type < 3; type++) {
            MemberDialog dialog = new MemberDialog(main, R.style.BottomSheetDialog, type);
            dialog.show(main);
            assertSame(dialog, LYCatApplication.Companion.getMemberDialog());
            for (int i = 0; i < parts.length; i++) {
                assertEquals(i == type, dialog.findViewById(parts[i]).isShown());
            }
            assertEquals(type == 0, dialog.findViewById(R.id.et_code).isShown());
            dialog.dismiss();
            idle(10);
            assertNull(LYCatApplication.Companion.getMemberDialog());
        }
        // With its free use spent, the home tab's sand tray (the fifth hot item) offers the pack.
        backend.rights.used.put(user.user + "|lGVmDRmK6W30ROG5eSN8wOlXlroy0D6t", 1);
        waitFor(() -> UsersManager.getInstance().getUserInfo(context) != null);
        RecyclerView hot = main.findViewById(R.id.recycle_hot);
        hot.scrollToPosition(4);
        waitFor(() -> hot.findViewHolderForAdapterPosition(4) != null);
        hot.findViewHolderForAdapterPosition(4).itemView.performClick();
        waitFor(() -> LYCatApplication.Companion.getMemberDialog() instanceof MemberDialog3);
        MemberDialog sand = LYCatApplication.Companion.getMemberDialog();
        assertTrue(sand.findViewById(R.id.rl_sd_packet).isShown());
        sand.findViewById(R.id.tv_im_pay).performClick();
        waitFor(() -> sdkAnswer("Member_pay") != null);
        Rights.Order order = lastOrder(user);
        assertEquals(1, order.pay_type);
        assertEquals("lGVmDRmK6W30ROG5eSN8wOlXlroy0D6t", order.open_kf_id);
        assertFalse(order.paid);
        assertTrue(sand.isShowing());
    }

    @Test
    public void refusedOrderPaysNothing() {
        Account.User user = signIn();
        MainActivity main = startApp();
        backend.account.tokens.values().remove(user.user);
        Intent intent = new Intent(main, SingPayActivity.class).putExtra("kf_id", "uqTIN13j6HKg2nYSyuTay6mHRQULNRSU");
        SingPayActivity pay = open(intent, SingPayActivity.class);
        pay.findViewById(R.id.tv_im_pay).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);

        next(pay, OneLoginActivity.class);
        assertNull(lastOrder(user));
        idle(100);
        assertNull(sdkAnswer("Dev_pay"));
    }

    @Test
    public void welfareShowsInvitesAndClaimShowsCard() {
        Account.User user = signIn();
        // A friend became a member with this user's invitation code.
        Rights.Order friendOrder = new Rights.Order();
        friendOrder.user = backend.account.newUser(newPhone()).user;
        friendOrder.invitation_code = user.invitation_code;
        friendOrder.pay_type = 2;
        friendOrder.paid = true;
        backend.rights.orders.add(friendOrder);
        MainActivity main = startApp();
        waitFor(() -> UsersManager.getInstance().getUserInfo(context) != null);
        // The home banner's second page opens welfare.
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner_main_pic)).getChildAt(0);
        pages.getChildAt(1).performClick();
        WelfareActivity welfare = next(main, WelfareActivity.class);
        waitFor(() -> text(welfare, R.id.tv_coupon_num).equals("1/3"));

        assertEquals(user.invitation_code, text(welfare, R.id.tv_local_invite_code));
        assertTrue(welfare.findViewById(R.id.tv_flow_finished).isShown());
        assertEquals("立即领取", text(welfare, R.id.tv_go_invite));
        welfare.findViewById(R.id.tv_go_invite).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GetCardDialog);
        assertEquals("已领取", text(welfare, R.id.tv_go_invite));
    }

    /** The screen opened with the intent its caller builds. */
    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The payment SDK's resultStatus as the screen logged it, or null before its answer. */
    private static String sdkAnswer(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith("resultStatus:")) {
                return item.msg.substring("resultStatus:".length());
            }
        }
        return null;
    }

    private static Rights.Order lastOrder(Account.User user) {
        Rights.Order last = null;
        for (Rights.Order o : backend.rights.orders) {
            if (user.user.equals(o.user)) {
                last = o;
            }
        }
        return last;
    }
}
