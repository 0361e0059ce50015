/*
 * Walks the login flows against the backend's account store. It covers SMS-code login of a new
 * phone followed by a password and profile, password login, a password reset, the guest overlay's
 * path to the login entry, refusals of a wrong code and a malformed phone, replies that land after
 * the screen is gone, and a recreated screen. Captcha answers are read from the backend: ids
 * already issued are noted before each test, and captchaOf takes the single new id each picture
 * adds. Tests using the code tab call loginScreen first, because it fills captcha. Helpers find
 * fragments by class and act on their views.
 */
package com.talneren.lycat;

import android.app.Dialog;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.ui.ForgetPw1Activity;
import com.talneren.lycat.ui.LoginActity;
import com.talneren.lycat.ui.MainActivity;
import com.talneren.lycat.ui.OneLoginActivity;
import com.talneren.lycat.ui.PersonInfoMainActivity;
import com.talneren.lycat.ui.SettingPwActivity;
import com.talneren.lycat.ui.WheelPicker.WheelPicker;
import com.talneren.lycat.ui.fragment.CodeLoginFragment;
import com.talneren.lycat.ui.fragment.GoLoginFragment;
import com.talneren.lycat.ui.fragment.PwLoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.Account;
import util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    /**
     * Captcha ids seen so far, letting captchaOf tell which key the latest picture added; JUnit
     * builds a new instance per test, so this starts empty each time.
     */
    private final Set<String> seenCaptchas = new HashSet<>();
    /** The code in the picture of the code tab. */
    private String captcha;

    @Before
    public void noteOldCaptchas() {
        // Runs before each test, so captchas issued earlier in the same backend never count as
        // new.
        seenCaptchas.addAll(backend.account.captchas.keySet());
    }

    @Test
    public void codeLoginOfNewUserSetsPasswordAndProfile() {
        String phone = newPhone();
        LoginActity login = loginScreen();
        View code = fragment(login, CodeLoginFragment.class);
        askSms(code, phone, captcha);
        // The SMS code is read from the backend's map keyed by phone, as a person would read it
        // from the message.
        type(code, R.id.et_code, backend.account.smsCodes.get(phone));
        // The agreement switch is turned on before login; logInWithPassword shows the login button
        // stays disabled until it is.
        tap(code, R.id.iv_aggrement_switch);
        tap(code, R.id.tv_login_bt);

        // A phone with no account goes to SettingPwActivity titled 设置密码 instead of straight to the
        // home tab.
        SettingPwActivity setPw = next(login, SettingPwActivity.class);
        assertEquals("设置密码", text(setPw.getWindow().getDecorView(), R.id.tv_title));
        setPassword(setPw, "abc123");

        PersonInfoMainActivity info = next(setPw, PersonInfoMainActivity.class);
        View v = info.getWindow().getDecorView();
        type(v, R.id.et_nick, "小鱼!");
        tap(v, R.id.ll_female);
        tap(v, R.id.ll_select_birth);
        Dialog birth = ShadowDialog.getLatestDialog();
        // The year wheel starts 100 years before the current year, so position 2000 - firstYear
        // selects 2000; month position 2 and day position 24 count from zero, giving March and the
        // 25th.
        int firstYear = Calendar.getInstance().get(Calendar.YEAR) - 100;
        ((WheelPicker) birth.findViewById(R.id.wp_picker_year)).setSelectedItemPosition(2000 - firstYear);
        ((WheelPicker) birth.findViewById(R.id.wp_picker_month)).setSelectedItemPosition(2);
        ((WheelPicker) birth.findViewById(R.id.wp_picker_day)).setSelectedItemPosition(24);
        tap(birth.getWindow().getDecorView(), R.id.tv_confirm);
        // The birth text is not zero-padded, so it reads 2000-3-25, and the sign for that date is
        // shown alongside it.
        assertEquals("2000-3-25", text(v, R.id.tv_birth));
        assertEquals("白羊座", text(v, R.id.tv_xz));
        tap(v, R.id.tv_next);

        next(info, MainActivity.class);
        // The backend's record must hold the password and the nickname with its ! dropped. It must
        // also have gender 2 for the female option, the birthday and sign, status 1, and a token
        // mapped to this user.
        Account.User user = backend.account.byMobile(phone);
        assertEquals("abc123", user.password);
        assertEquals("小鱼", user.name);
        assertEquals(2, user.gender);
        assertEquals("2000-3-25", user.birthday);
        assertEquals("白羊座", user.Constellation);
        assertEquals(1, user.status);
        assertEquals(user.user, backend.account.tokens.get(SpUtil.getToken(context)));
    }

    @Test
    public void passwordLoginOpensMainScreen() {
        // registered creates an active backend user with a known password, skipping the code-login
        // path.
        Account.User user = registered("pw2024");
        LoginActity login = loginScreen();
        logInWithPassword(login, user.mobile, "pw2024");
        next(login, MainActivity.class);
        // Both the user id stored on the device and the owner of the stored token in the backend
        // must be this user.
        assertEquals(user.user, SpUtil.getUseId(context));
        assertEquals(user.user, backend.account.tokens.get(SpUtil.getToken(context)));
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        Account.User user = registered("old111");
        LoginActity login = loginScreen();
        // The forgot-password link sits on the password tab, so the tab is opened first.
        tap(passwordTab(login), R.id.tv_forget_pw);

        ForgetPw1Activity forget = next(login, ForgetPw1Activity.class);
        View v = forget.getWindow().getDecorView();
        // The forget screen shows its own captcha picture, read the same way as the code tab's.
        askSms(v, user.mobile, captchaOf(v));
        type(v, R.id.et_code, backend.account.smsCodes.get(user.mobile));
        tap(v, R.id.tv_next);

        SettingPwActivity setPw = next(forget, SettingPwActivity.class);
        assertEquals("重置密码", text(setPw.getWindow().getDecorView(), R.id.tv_title));
        EditText first = setPw.findViewById(R.id.et_first_pw);
        // Text made of a Chinese character and a space is refused by the field, which stays empty.
        first.setText(new SpannableString("密码 "));
        assertEquals("", first.getText().toString());
        setPassword(setPw, "new222");
        // A reset finishes SettingPwActivity instead of opening another screen; the new password
        // is written to the same backend user object held here.
        waitFor(setPw::isFinishing);
        assertEquals("new222", user.password);

        // The original login screen is still alive under the reset screens, so the same instance
        // logs in again.
        logInWithPassword(login, user.mobile, "new222");
        next(login, MainActivity.class);
        assertEquals(user.user, backend.account.tokens.get(SpUtil.getToken(context)));
    }

    @Test
    public void guestOverlayLeadsToLoginEntry() {
        MainActivity main = startApp();
        // As a guest, the hot item opens the GoLoginFragment overlay instead of starting an
        // activity.
        guestTapsHotItem(main);
        View overlay = fragment(main, GoLoginFragment.class);
        assertEquals(main.getString(R.string.test_cat_option), text(overlay, R.id.tv_title));
        tap(overlay, R.id.iv_close);
        // Closing removes the overlay from the fragment manager entirely, not just hiding it.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof GoLoginFragment));

        guestTapsHotItem(main);
        tap(fragment(main, GoLoginFragment.class), R.id.tv_go_login);
        // Go login finishes MainActivity and starts OneLoginActivity; the guest button there
        // finishes the entry and returns to MainActivity.
        assertTrue(main.isFinishing());
        OneLoginActivity entry = next(main, OneLoginActivity.class);
        tap(entry.getWindow().getDecorView(), R.id.tv_guest);
        assertTrue(entry.isFinishing());
        next(entry, MainActivity.class);
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        String phone = newPhone();
        LoginActity login = loginScreen();
        View code = fragment(login, CodeLoginFragment.class);
        askSms(code, phone, captcha);
        // Picks a six-digit code certain to differ from the one sent: 000000, unless that is the
        // real code, in which case 111111.
        type(code, R.id.et_code, backend.account.smsCodes.get(phone).equals("000000") ? "111111" : "000000");
        tap(code, R.id.iv_aggrement_switch);
        tap(code, R.id.tv_login_bt);
        // The refusal shows this toast, starts nothing, and creates no backend user for the phone.
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(backend.account.byMobile(phone));
    }

    @Test
    public void malformedPhoneIsRefused() {
        LoginActity login = loginScreen();
        View code = fragment(login, CodeLoginFragment.class);
        // Ten digits, one short of a phone number, so sending a code shows the inline phone error
        // line.
        type(code, R.id.et_phone, "1381234567");
        type(code, R.id.et_pic_code, captcha);
        tap(code, R.id.tv_send_code);
        assertEquals(View.VISIBLE, code.findViewById(R.id.tv_phone_r_option).getVisibility());

        // An eleven-digit number that the password form still refuses with the check_phone toast,
        // so no login screen follows.
        logInWithPassword(login, "12345678901", "abc");
        assertEquals(login.getString(R.string.check_phone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Answers that come after the login screen has closed change nothing: a password login, an SMS code, a code login. */
    @Test
    public void repliesAfterLeavingTheLoginScreenAreDropped() {
        Account.User user = registered("pw2024");
        LoginActity login = loginScreen();
        View pw = passwordTab(login);
        type(pw, R.id.et_phone, user.mobile);
        type(pw, R.id.et_pw, "pw2024");
        tap(pw, R.id.iv_aggrement_switch);
        // The login button is clicked directly instead of through tap, so the request is still in
        // flight when the screen is torn down.
        pw.findViewById(R.id.tv_login_bt).performClick();
        // The screen's controller takes it down through pause, stop and destroy; awaitReplies then
        // lets the reply land on the destroyed screen.
        screen(login).pause().stop().destroy();
        awaitReplies();

        // Each round needs a fresh login screen, and with it a fresh captcha read by loginScreen.
        login = loginScreen();
        View code = fragment(login, CodeLoginFragment.class);
        type(code, R.id.et_phone, newPhone());
        type(code, R.id.et_pic_code, captcha);
        code.findViewById(R.id.tv_send_code).performClick();
        screen(login).pause().stop().destroy();
        awaitReplies();

        login = loginScreen();
        code = fragment(login, CodeLoginFragment.class);
        askSms(code, user.mobile, captcha);
        type(code, R.id.et_code, backend.account.smsCodes.get(user.mobile));
        tap(code, R.id.iv_aggrement_switch);
        code.findViewById(R.id.tv_login_bt).performClick();
        screen(login).pause().stop().destroy();
        awaitReplies();
        // Only the last screen is checked for a started activity; the earlier rounds pass if
        // nothing throws.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A recreated login screen (a rotation) keeps one form of each kind, not a new pair over the restored one. */
    @Test
    public void recreatedLoginScreenKeepsOneFormEach() {
        ActivityController<LoginActity> screen = Robolectric.buildActivity(LoginActity.class);
        open(screen);
        // recreate restores the fragments from saved state, so a second pair added on creation
        // would raise each count to two.
        screen.recreate();
        idle(0);
        List<Fragment> forms = screen.get().getSupportFragmentManager().getFragments();
        assertEquals(1, forms.stream().filter(f -> f instanceof CodeLoginFragment).count());
        assertEquals(1, forms.stream().filter(f -> f instanceof PwLoginFragment).count());
    }

    /** From the app's start: the guest overlay's "go login", then phone login on the entry screen. */
    private LoginActity loginScreen() {
        MainActivity main = startApp();
        guestTapsHotItem(main);
        tap(fragment(main, GoLoginFragment.class), R.id.tv_go_login);
        OneLoginActivity entry = next(main, OneLoginActivity.class);
        tap(entry.getWindow().getDecorView(), R.id.tv_phone_login);
        LoginActity login = next(entry, LoginActity.class);
        // The captcha is read once per login screen, right after the code tab shows its picture.
        captcha = captchaOf(fragment(login, CodeLoginFragment.class));
        return login;
    }

    /** A guest's tap on the home tab's first hot item, which asks for a login first. */
    private static void guestTapsHotItem(MainActivity main) {
        RecyclerView hot = main.findViewById(R.id.recycle_hot);
        waitFor(() -> hot.getChildCount() > 0);
        View item = hot.getChildAt(0);
        // checkedPerformClick fails the test if the item cannot take a click, unlike a plain
        // performClick.
        shadowOf(item).checkedPerformClick();
        idle(0);
    }

    /** The code in the picture a screen just showed, as a person reads it off the image. */
    private String captchaOf(View screen) {
        ImageView picture = screen.findViewById(R.id.iv_pic_code);
        // The picture is set after the captcha reply, so by the time a drawable shows, the backend
        // has recorded the new key.
        waitFor(() -> picture.getDrawable() != null);
        Set<String> ids = new HashSet<>(backend.account.captchas.keySet());
        ids.removeAll(seenCaptchas);
        // Exactly one unseen id is required; it is then marked as seen so the next picture can be
        // told apart.
        assertEquals(1, ids.size());
        seenCaptchas.addAll(ids);
        return backend.account.captchas.get(ids.iterator().next());
    }

    private void askSms(View screen, String phone, String captcha) {
        type(screen, R.id.et_phone, phone);
        type(screen, R.id.et_pic_code, captcha);
        tap(screen, R.id.tv_send_code);
        // A code stored for this phone in the backend is the sign that the send request went
        // through.
        waitFor(() -> backend.account.smsCodes.containsKey(phone));
    }

    private static View passwordTab(LoginActity login) {
        tap(login.getWindow().getDecorView(), R.id.ll_pw_login);
        // Any fragment change posted by the tab switch runs here, before the fragment is looked
        // up.
        idle(0);
        return fragment(login, PwLoginFragment.class);
    }

    private static void logInWithPassword(LoginActity login, String phone, String password) {
        View pw = passwordTab(login);
        type(pw, R.id.et_phone, phone);
        type(pw, R.id.et_pw, password);
        // The switch is tapped only while the login button is disabled, so calling this again on
        // the same tab does not tap it a second time.
        if (!pw.findViewById(R.id.tv_login_bt).isEnabled()) {
            tap(pw, R.id.iv_aggrement_switch);
        }
        tap(pw, R.id.tv_login_bt);
    }

    private static void setPassword(SettingPwActivity screen, String password) {
        View v = screen.getWindow().getDecorView();
        type(v, R.id.et_first_pw, password);
        type(v, R.id.et_second_pw, password);
        tap(v, R.id.tv_confirm);
    }

    private static Account.User registered(String password) {
        // newPhone gives a number with no account; status 1 and a known password let the user log
        // in at once.
        Account.User user = backend.account.newUser(newPhone());
        user.password = password;
        user.status = 1;
        return user;
    }

    private static View fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        // Pending fragment changes run first, then the first fragment of the requested class
        // supplies its view; if none is found, the test fails with the class's name.
        idle(0);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
