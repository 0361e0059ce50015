/*
 * Exercises the Mine tab and the screens it opens (profile edit, password change, logout, about,
 * feedback and coupons) by tapping views, then checks both the UI and the backend's in-memory
 * state: users, tokens, SMS codes, captchas, feedbacks, uploads and coupons. In most tests the
 * server data is arranged on the signed-in user before startApp, so the first load already sees
 * it. Flows that need a code read it straight from the backend. updatePwScreen finds the captcha
 * issued for the new screen by comparing captcha ids before and after, and askSms copies the SMS
 * code stored for the phone. The coupon helper builds coupons and appends them to the backend
 * list.
 */
package com.talneren.lycat;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.talneren.lycat.ui.AboutActivity;
import com.talneren.lycat.ui.FeedBackActivity;
import com.talneren.lycat.ui.LoginActity;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.MyCardActivity;
import com.talneren.lycat.ui.OneLoginActivity;
import com.talneren.lycat.ui.ProtectActivity;
import com.talneren.lycat.ui.SettingPw2Activity;
import com.talneren.lycat.ui.UpdateInfoMainActivity;
import com.talneren.lycat.ui.UpdatePwActivity;
import com.talneren.lycat.ui.WheelPicker.WheelPicker;
import com.talneren.lycat.ui.been.UserBeen;
import com.talneren.lycat.ui.fragment.MbitOptionFragment;
import com.talneren.lycat.ui.fragment.MineFragment;
import com.talneren.lycat.ui.fragment.PwLoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.Account;
import backend.Rights;
import net.HttpManager;
import util.SpUtil;
import util.UsersManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestBase {

    @Test
    public void guestSeesTouristAndNoAccountRows() {
        View mine = mineTab(startApp());
        // With no sign-in the name reads "游客", and the logout and change-password rows are gone.
        assertEquals("游客", text(mine, R.id.tv_name));
        assertEquals(View.GONE, mine.findViewById(R.id.rl_exit_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.rl_update_pw).getVisibility());
    }

    /** A guest who logs in while the tab lives gets the account rows back; a logout answered after the screen closed changes nothing. */
    @Test
    public void tabFollowsTheSessionAndDropsLateLogoutAnswer() {
        MainActivity main = startApp();
        View mine = mineTab(main);
        signIn();
        // The pause and resume give the live tab a resume pass after the sign-in, and awaitReplies
        // lets its requests answer before the rows are checked.
        screen(main).pause().resume();
        awaitReplies();
        for (int id : new int[]{R.id.rl_exit_login, R.id.rl_info, R.id.rl_update_pw, R.id.rl_feedback, R.id.rl_juan})
            assertEquals(View.VISIBLE, mine.findViewById(id).getVisibility());

        mine.findViewById(R.id.rl_exit_login).performClick();
        // The screen is destroyed before the logout request is answered, so the reply reaches a
        // dead screen and must not start the login entry.
        screen(main).pause().stop().destroy();
        awaitReplies();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void memberSeesNameDaysLeftAndCouponDot() {
        Account.User user = signIn();
        user.name = "阿喵";
        user.mbti = "INFP";
        user.level = 2;
        // One extra hour puts the expiry a little over ten days away, and the tab is expected to
        // show 10 days left.
        user.level_expire = LocalDateTime.now().plusDays(10).plusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // A usable coupon makes the tab show its tv_flow dot; the dot is waited for separately
        // from the name.
        coupon(user);
        View mine = mineTab(startApp());
        waitFor(() -> "阿喵".equals(text(mine, R.id.tv_name)));
        assertEquals("会员剩余10天", text(mine, R.id.tv_remain_day));
        assertEquals("INFP", text(mine, R.id.tv_mbti));
        waitFor(() -> mine.findViewById(R.id.tv_flow).getVisibility() == View.VISIBLE);
    }

    @Test
    public void logOutEndsSessionAndOpensLoginEntry() {
        signIn();
        // The token saved by signIn is kept so the backend can be checked for it after logout.
        String token = SpUtil.getToken(context);
        MainActivity main = startApp();
        tap(mineTab(main), R.id.rl_exit_login);
        waitFor(main::isFinishing);
        assertEquals(main.getString(R.string.exit_success), ShadowToast.getTextOfLatestToast());
        // Logging out empties the saved token and removes it from the backend's live tokens.
        assertEquals("", SpUtil.getToken(context));
        assertFalse(backend.account.tokens.containsKey(token));
        next(main, OneLoginActivity.class);
    }

    @Test
    public void editProfileSavesAndCaches() {
        Account.User user = signIn();
        user.name = "旧名";
        user.gender = 1;
        MainActivity main = startApp();
        View mine = mineTab(main);
        waitFor(() -> "旧名".equals(text(mine, R.id.tv_name)));
        tap(mine, R.id.rl_info);
        UpdateInfoMainActivity edit = next(main, UpdateInfoMainActivity.class);
        View v = edit.getWindow().getDecorView();
        assertEquals("旧名", text(v, R.id.et_nick));
        // The typed nickname ends in '#', and the saved name asserted below has no '#', so the
        // screen is expected to drop it.
        type(v, R.id.et_nick, "新名#");
        tap(v, R.id.ll_female);
        type(v, R.id.et_mbit, "ENFP");
        tap(v, R.id.ll_select_birth);
        // The year wheel is set to 1999 minus the current year plus 100, and the month and day
        // wheels to 11 and 24. The birthday asserted below shows these are zero-based positions
        // for December and the 25th, and that date gives the sign "摩羯座".
        Dialog birth = ShadowDialog.getLatestDialog();
        ((WheelPicker) birth.findViewById(R.id.wp_picker_year)).setSelectedItemPosition(1999 - Calendar.getInstance().get(Calendar.YEAR) + 100);
        ((WheelPicker) birth.findViewById(R.id.wp_picker_month)).setSelectedItemPosition(11);
        ((WheelPicker) birth.findViewById(R.id.wp_picker_day)).setSelectedItemPosition(24);
        // Confirming fills the zodiac field from the chosen date before anything is saved.
        tap(birth.getWindow().getDecorView(), R.id.tv_confirm);
        assertEquals("摩羯座", text(v, R.id.tv_xz));
        // tv_next sends the edits; the screen closes on success, and then the backend user and the
        // cached UserBeen both hold the new values.
        tap(v, R.id.tv_next);
        waitFor(edit::isFinishing);
        assertEquals("新名", user.name);
        assertEquals(2, user.gender);
        assertEquals("1999-12-25", user.birthday);
        assertEquals("ENFP", user.mbti);
        UserBeen cached = UsersManager.getInstance().getUserInfo(context);
        assertEquals("新名", cached.name);
        // The cached user also carries the zodiac sign, which is not checked on the backend user.
        assertEquals("摩羯座", cached.Constellation);
    }

    @Test
    public void mbtiJumpOpensTheMbtiEntry() {
        signIn();
        MainActivity main = startApp();
        tap(mineTab(main), R.id.iv_info);
        UpdateInfoMainActivity edit = next(main, UpdateInfoMainActivity.class);
        // The jump closes the edit screen at once and leaves the MBTI option fragment visible on
        // the main screen.
        tap(edit.getWindow().getDecorView(), R.id.tv_to_mbit);
        assertTrue(edit.isFinishing());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MbitOptionFragment && f.isVisible()));
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        Account.User user = signIn();
        user.password = "old111";
        MainActivity main = startApp();
        UpdatePwActivity update = updatePwScreen(main);
        View v = update.getWindow().getDecorView();
        // The phone must be the signed-in user's own; changePasswordRefusesAnotherPhone covers
        // another number.
        askSms(v, user.mobile);
        tap(v, R.id.tv_next);
        // Passing the SMS step opens the second screen, where the new password is typed twice.
        SettingPw2Activity set = next(update, SettingPw2Activity.class);
        View s = set.getWindow().getDecorView();
        type(s, R.id.et_first_pw, "new333");
        type(s, R.id.et_second_pw, "new333");
        tap(s, R.id.tv_confirm);
        waitFor(set::isFinishing);
        assertEquals(set.getString(R.string.update_pw_success), ShadowToast.getTextOfLatestToast());

        // Logs out, then back in with the new password through the login entry, the phone login
        // screen and its password tab.
        tap(mineTab(main), R.id.rl_exit_login);
        OneLoginActivity entry = next(main, OneLoginActivity.class);
        tap(entry.getWindow().getDecorView(), R.id.tv_phone_login);
        LoginActity login = next(entry, LoginActity.class);
        tap(login.getWindow().getDecorView(), R.id.ll_pw_login);
        View pw = login.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PwLoginFragment).findFirst().get().getView();
        type(pw, R.id.et_phone, user.mobile);
        type(pw, R.id.et_pw, "new333");
        // The agreement switch is turned on before the login button is tapped.
        tap(pw, R.id.iv_aggrement_switch);
        tap(pw, R.id.tv_login_bt);
        next(login, MainActivity.class);
        // The token now saved in preferences maps to this user in the backend, so the login used
        // the changed password.
        assertEquals(user.user, backend.account.tokens.get(SpUtil.getToken(context)));
    }

    /** The picture code cannot be fetched (no network): the change-password screen says so. */
    @Test
    public void changePasswordSaysWhenThePictureCodeFails() {
        String base = HttpManager.baseUrl;
        HttpManager.init(context).setBaseUrl(context, "http://127.0.0.1:1/");
        try {
            UpdatePwActivity update = open(Robolectric.buildActivity(UpdatePwActivity.class));
            waitFor(() -> update.getString(R.string.net_erro).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // HttpManager's base URL is static, so it is restored in finally even when the wait
            // fails, keeping later tests on the backend.
            HttpManager.init(context).setBaseUrl(context, base);
        }
    }

    @Test
    public void changePasswordRefusesAnotherPhone() {
        signIn();
        UpdatePwActivity update = updatePwScreen(startApp());
        View v = update.getWindow().getDecorView();
        String other = newPhone();
        askSms(v, other);
        tap(v, R.id.tv_next);
        // The code for the other phone was issued, but the next step refuses with no_me and starts
        // no screen.
        assertEquals(update.getString(R.string.no_me), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(update).getNextStartedActivity());
        assertTrue(backend.account.smsCodes.containsKey(other));
    }

    @Test
    public void aboutOpensThePrivacyPolicy() {
        MainActivity main = startApp();
        tap(mineTab(main), R.id.rl_about);
        AboutActivity about = next(main, AboutActivity.class);
        tap(about.getWindow().getDecorView(), R.id.rl_personal);
        ProtectActivity protect = next(about, ProtectActivity.class);
        // The policy screen's title must be the aggrement4 string.
        assertEquals(about.getString(R.string.aggrement4), text(protect.getWindow().getDecorView(), R.id.tv_title));
    }

    /** The picker itself is not run here: the test hands its result over as PictureSelector does (compress engine, then result listener). */
    @Test
    public void feedbackWithPictureIsUploadedAndSent() throws Exception {
        signIn();
        MainActivity main = startApp();
        tap(mineTab(main), R.id.rl_feedback);
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        View v = feedback.getWindow().getDecorView();
        type(v, R.id.et_content, "聊天页偶尔卡顿");
        tap(v, R.id.iv_add_pic);
        // Tapping add-picture opens PictureSelector's host activity; the picker is driven below
        // through its config instead.
        next(feedback, PictureSelectorSupporterActivity.class);

        File png = new File(context.getCacheDir(), "shot.png");
        // The file gets known bytes, so the upload can be matched to it at the end.
        Files.write(png.toPath(), "picture".getBytes());
        LocalMedia media = LocalMedia.generateLocalMedia(png.getAbsolutePath(), "image/png");
        // The config holds what the feedback screen set when it opened the picker, including its
        // compress engine and result listener.
        SelectorConfig picker = SelectorProviders.getInstance().getSelectorConfig();
        List<Uri> sources = new ArrayList<>(List.of(Uri.fromFile(png)));
        // The cast holds because sources is built as an ArrayList. The callback records the
        // compressed path, and a null path leaves the media uncompressed, so the wait below would
        // time out.
        picker.compressFileEngine.onStartCompress(context, (ArrayList<Uri>) sources, (source, compressed) -> {
            media.setCompressPath(compressed);
            media.setCompressed(compressed != null);
        });
        waitFor(media::isCompressed);
        // Hands the compressed media to the result listener, as the picker does on confirm.
        picker.onResultCallListener.onResult(new ArrayList<>(List.of(media)));
        RecyclerView pics = v.findViewById(R.id.recycle_pic);
        // The wait needs both the single row and its shown picture.
        waitFor(() -> pics.getChildCount() == 1 && pics.getChildAt(0).findViewById(R.id.rl_show_pic).getVisibility() == View.VISIBLE);
        tap(pics.getChildAt(0), R.id.iv_pic);
        Dialog preview = ShadowDialog.getLatestDialog();
        // Tapping the picture opens a preview whose pager has exactly one page.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.vp_preview)).getAdapter().getCount());
        preview.dismiss();

        // The count before submitting is the index the new feedback takes in the backend list.
        int sent = backend.account.feedbacks.size();
        tap(v, R.id.tv_submit);
        waitFor(feedback::isFinishing);
        JsonObject saved = backend.account.feedbacks.get(sent);
        assertEquals("聊天页偶尔卡顿", saved.get("content").getAsString());
        String url = saved.get("images").getAsString();
        // The last path segment of the stored image URL is the upload's key, and its bytes must be
        // those written to the file.
        assertEquals("picture", new String(backend.account.uploads.get(url.substring(url.lastIndexOf('/') + 1))));
    }

    @Test
    public void myCouponIsListedAndUsed() {
        Account.User user = signIn();
        Rights.Coupon coupon = coupon(user);
        MainActivity main = startApp();
        tap(mineTab(main), R.id.rl_juan);
        MyCardActivity cards = next(main, MyCardActivity.class);
        RecyclerView list = cards.findViewById(R.id.recycle_card);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("聊天流量包", text(list.getChildAt(0), R.id.tv_card_des));
        tap(list.getChildAt(0), R.id.tv_go_use);
        // Using the coupon keeps it in the list with its use button hidden, and moves the backend
        // coupon's state from 1 to 2.
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tv_go_use).getVisibility() == View.GONE);
        assertEquals(2, coupon.state);
        assertEquals(cards.getString(R.string.use_card_success), ShadowToast.getTextOfLatestToast());
    }

    /** After the main screen is recreated (a rotation), the tabs still switch, over one set of pages. */
    @Test
    public void tabsSwitchAfterTheScreenIsRecreated() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        open(screen);
        // recreate destroys the activity and builds a new one from saved state; the count
        // afterwards requires that no second MineFragment appears next to the restored one.
        screen.recreate();
        assertTrue(mineTab(screen.get()).isShown());
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).count());
    }

    /** A usable (received) chat-pack coupon of the user. */
    private static Rights.Coupon coupon(Account.User user) {
        Rights.Coupon c = new Rights.Coupon();
        // The id is the list size plus one, which stays distinct while coupons are only appended;
        // the expiry is far ahead.
        c.id = backend.rights.coupons.size() + 1;
        c.coupon_id = 4;
        c.name = "聊天流量包";
        c.user = user.user;
        c.state = 1;
        c.expire = "2099-01-01 00:00:00";
        backend.rights.coupons.add(c);
        return c;
    }

    private View mineTab(MainActivity main) {
        tap(main.getWindow().getDecorView(), R.id.rl_mine);
        // Unlike the MemberTest helper this does not wait: the fragment's view is read right after
        // the tap.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).findFirst().get().getView();
    }

    /** The Mine tab's "change password" once the account is loaded. */
    private UpdatePwActivity updatePwScreen(MainActivity main) {
        View mine = mineTab(main);
        waitFor(() -> UsersManager.getInstance().getUserInfo(context) != null);
        // Captcha ids known before the screen opens; the one added after its picture loads belongs
        // to this screen, and its answer goes into the picture-code field.
        Set<String> old = new HashSet<>(backend.account.captchas.keySet());
        tap(mine, R.id.rl_update_pw);
        UpdatePwActivity update = next(main, UpdatePwActivity.class);
        ImageView picture = update.findViewById(R.id.iv_pic_code);
        // Waiting for the picture means the captcha request has been answered, so the new id
        // exists.
        waitFor(() -> picture.getDrawable() != null);
        Set<String> ids = new HashSet<>(backend.account.captchas.keySet());
        ids.removeAll(old);
        type(update.getWindow().getDecorView(), R.id.et_pic_code, backend.account.captchas.get(ids.iterator().next()));
        return update;
    }

    /** Asks for an SMS code for the phone (the picture code is already typed) and types it in. */
    private static void askSms(View screen, String phone) {
        type(screen, R.id.et_phone, phone);
        tap(screen, R.id.tv_send_code);
        // The code is read from the backend once one is stored for the phone.
        waitFor(() -> backend.account.smsCodes.containsKey(phone));
        type(screen, R.id.et_code, backend.account.smsCodes.get(phone));
    }
}
