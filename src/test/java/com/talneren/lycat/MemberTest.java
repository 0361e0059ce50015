/*
 * Drives the app under Robolectric through membership and single-purchase flows against the
 * in-process backend, with Alipay's result supplied by ShadowAlipayAnswer. A test either leaves
 * that shadow's answer null, so an order is created but never paid, or sets it to a function that
 * marks the backend order and user as paid and returns status "9000", after which the app
 * refreshes the user. The @After method puts the answer back to null, so a scripted payment never
 * carries into the next test. Private helpers reach the lobby, the membership screen and the Mine
 * tab by clicking, then wait until the wanted fragment is visible.
 */
package com.talneren.lycat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.MemberActivity;
import com.talneren.lycat.ui.OneLoginActivity;
import com.talneren.lycat.ui.SingPayActivity;
import com.talneren.lycat.ui.WelfareActivity;
import com.talneren.lycat.ui.dialog.GetCardDialog;
import com.talneren.lycat.ui.dialog.MemberDialog;
import com.talneren.lycat.ui.fragment.MineFragment;
import com.talneren.lycat.ui.fragment.NewAdFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import backend.Account;
import backend.Rights;
import util.UsersManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Membership, single purchase, the membership sheet and welfare, from the adventure lobby, the Mine
 * tab and the home tab. The chat tab's, the consultation's and the sand tray's sheets are checked
 * in their own tests, as those callers open them.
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
        MemberActivity member = memberScreen(main);
        member.findViewById(R.id.tv_im_open).performClick();
        // The plan selected when the screen opens shows 28 as its price; paying it is expected to
        // record pay_type 2 on the order.
        assertEquals("28", text(member, R.id.tv_pay_num));
        member.findViewById(R.id.tv_im_pay).performClick();
        // Waits until an answer has been recorded under "Member_pay", which shows the pay call
        // reached the SDK.
        waitFor(() -> sdkAnswer("Member_pay") != null);

        // With no scripted answer the status is not "9000", so the screen must stay open, the
        // order unpaid and the cached user at level 0.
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
        // The test plays Alipay and its notice to the server: the order and the membership are paid.
        ShadowAlipayAnswer.answer = () -> {
            Rights.Order order = lastOrder(user);
            order.paid = true;
            user.level = 3;
            // The expiry, one year ahead, uses the "yyyy-MM-dd HH:mm:ss" layout that the backend's
            // other timestamps in these tests use.
            user.level_expire = LocalDateTime.now().plusDays(365).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return Collections.singletonMap("resultStatus", "9000");
        };
        MemberActivity member = memberScreen(main);
        // Selecting rl_mem228 moves off the default plan; the order is then expected with pay_type
        // 3 instead of 2.
        member.findViewById(R.id.rl_mem228).performClick();
        member.findViewById(R.id.tv_im_open).performClick();
        member.findViewById(R.id.tv_im_pay).performClick();
        // A successful payment closes the membership screen, and the Mine tab shows the
        // opened-membership block once the refreshed user arrives.
        waitFor(member::isFinishing);
        View mine = mineTab(main);
        waitFor(() -> mine.findViewById(R.id.ll_opened_vip).isShown());
        assertEquals(3, UsersManager.getInstance().getUserInfo(context).level);
        assertEquals(3, lastOrder(user).pay_type);
    }

    /** The Mine tab's "open membership" shows the membership sheet, which the app forgets once closed. */
    @Test
    public void mineTabOffersTheMembershipSheet() {
        signIn();
        mineTab(startApp()).findViewById(R.id.tv_open_member).performClick();
        MemberDialog dialog = LYCatApplication.Companion.getMemberDialog();
        assertTrue(dialog.isShowing());
        // sheetParts gives the sheet's parts by view id; from this caller the sheet holds the
        // membership block and then the code field.
        assertEquals(List.of(R.id.ll_member, R.id.et_code), sheetParts(dialog));
        dialog.dismiss();
        // Lets the looper run the work queued by dismiss, so the app has dropped its reference
        // before the null check.
        idle(10);
        assertNull(LYCatApplication.Companion.getMemberDialog());
    }

    @Test
    public void refusedOrderPaysNothing() {
        Account.User user = signIn();
        MainActivity main = startApp();
        waitFor(() -> UsersManager.getInstance().getUserInfo(context) != null);
        // No adventures are left to this user: creating a room offers the single purchase.
        lobby(main).findViewById(R.id.ll_create_room).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        SingPayActivity pay = next(main, SingPayActivity.class);
        // Removing this user's token from the backend means the pay request carries a token the
        // server no longer accepts, so the app goes to the login entry and no order is created.
        backend.account.tokens.values().remove(user.user);
        pay.findViewById(R.id.tv_im_pay).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);

        next(pay, OneLoginActivity.class);
        assertNull(lastOrder(user));
        // Gives any late SDK call time to happen; "Dev_pay" staying null shows the payment never
        // reached the SDK.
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
        // Before claiming, the button reads "立即领取"; claiming shows GetCardDialog and turns the
        // button to "已领取".
        assertEquals("立即领取", text(welfare, R.id.tv_go_invite));
        welfare.findViewById(R.id.tv_go_invite).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GetCardDialog);
        assertEquals("已领取", text(welfare, R.id.tv_go_invite));
        // The invite card is saved to the gallery without a storage permission (API 29 and up).
        welfare.findViewById(R.id.ll_share_friend).performClick();
        // The share sheet's download action saves the card and confirms it with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechat_circle_download).performClick();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    /** The adventure lobby (as MainActivity.goAdGame shows it) once the user is known. */
    private static View lobby(MainActivity main) {
        // Waiting for the loaded user keeps goAdGame from running before the user is known.
        waitFor(() -> UsersManager.getInstance().getUserInfo(RuntimeEnvironment.getApplication()) != null);
        main.goAdGame();
        return visible(main, NewAdFragment.class);
    }

    /** The lobby's "open membership". */
    private static MemberActivity memberScreen(MainActivity main) {
        lobby(main).findViewById(R.id.tv_open_member).performClick();
        return next(main, MemberActivity.class);
    }

    private static View mineTab(MainActivity main) {
        main.findViewById(R.id.rl_mine).performClick();
        return visible(main, MineFragment.class);
    }

    private static View visible(MainActivity main, Class<? extends Fragment> type) {
        // Waits for a visible instance of the type, then returns the view of the first instance of
        // that type in the manager's list.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.isVisible()));
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    private static String text(Activity activity, int id) {
        // A view with that id that is not a TextView throws ClassCastException; no view with that
        // id throws NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
