/*
 * Checks the input rules and failure paths that the account tasks rest on: phone and password
 * checks, wrong logins, captcha refusal, a stale token, and what screens do when the server cannot
 * be reached or answers with something other than JSON. Failures are forced by pointing a static
 * AppUrl field at DOWN or NOT_JSON and restoring it in a finally block; the fields are static, so
 * a missed restore would carry into later tests. The lifecycle tests destroy screens and then
 * check that no looper task, receiver or new Timer thread remains. The click, type, login, home
 * and loggedIn helpers come from AccountJobsTest.
 */
package com.zenrozo.cytd.merrilymerrily.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.amap.api.fence.GeoFence;
import com.zenrozo.cytd.merrilymerrily.TestSupport;
import com.zenrozo.cytd.merrilymerrily.activity.ForgetpasswordActivity;
import com.zenrozo.cytd.merrilymerrily.activity.InfoActivity;
import com.zenrozo.cytd.merrilymerrily.activity.Infomation;
import com.zenrozo.cytd.merrilymerrily.activity.LoginActivity;
import com.zenrozo.cytd.merrilymerrily.activity.MainActivity;
import com.zenrozo.cytd.merrilymerrily.activity.RegisterChangeActivity;
import com.zenrozo.cytd.merrilymerrily.activity.SettingActivity;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.fragment.MyFragment;
import com.zenrozo.cytd.merrilymerrily.utils.EncryptUtils;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrymerry.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static com.zenrozo.cytd.merrilymerrily.account.AccountJobsTest.click;
import static com.zenrozo.cytd.merrilymerrily.account.AccountJobsTest.home;
import static com.zenrozo.cytd.merrilymerrily.account.AccountJobsTest.loggedIn;
import static com.zenrozo.cytd.merrilymerrily.account.AccountJobsTest.login;
import static com.zenrozo.cytd.merrilymerrily.account.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * A base URL on port 1 of the loopback address, where no server is expected to listen, so any
     * request to it fails.
     */
    private static final String DOWN = "http://127.0.0.1:1/marriage/";
    /**
     * A file served by the app server that is not JSON, used to check how screens handle an answer
     * they cannot parse.
     */
    private static final String NOT_JSON = AppUrl.BASE_URL + "static/placeholder.png";

    @Before
    public void setUp() {
        stub.server.AppServer.ensureStarted();
    }

    @Test
    public void mobileNumbersAreElevenDigitsFrom13To19() {
        // The number has only ten digits, so the check fails and the screen stays open.
        LoginActivity a = login("1380013800", "123456");
        assertEquals("请输入正确手机号或密码", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void loginRejectsUnknownUserAndWrongPassword() {
        login("13900000001", "123456");
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        LoginActivity a = login("13800138000", "1234567");
        assertEquals("帐号密码不正确", ShadowToast.getTextOfLatestToast());
        // A five-character password gets the length toast. None of the three attempts logs in.
        a = login("13800138000", "12345");
        assertEquals("密码不得小于6位", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(loggedIn());
    }

    @Test
    public void appLoginDialogTellsWhyItRefuses() {
        // Calls the app's static login directly with the SHA-384 hex of a wrong password, the form
        // in which the password is sent.
        MarriedApp.Login("13800138000", EncryptUtils.encryptSHA384ToString("654321"));
        TestSupport.settle();
        assertEquals("帐号密码不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fixWithoutCityStillGivesThePlace() {
        // There is no city before the first comma, yet the latitude must still reach zoomBean.
        System.setProperty("merrymerry.location", ",31.23,121.47");
        try {
            ((MarriedApp) RuntimeEnvironment.getApplication()).aMapLocationClient.startLocation();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("merrymerry.location");
        }
        assertEquals("31.23", MarriedApp.zoomBean.getWd());
    }

    @Test
    public void leavingTheFenceIsNoCheckIn() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.settle();
        SPUtils.put(main, "isLogin", true);
        SPUtils.put(main, "isSign", "0");
        // STATUS_OUT reports leaving the fence, so tapping the address must refuse check-in even
        // for a logged-in, unsigned user.
        main.sendBroadcast(new Intent(MyFragment.GEOFENCE_BROADCAST_ACTION).putExtra("event", GeoFence.STATUS_OUT));
        TestSupport.settle();
        click(main, R.id.address);
        assertEquals("签到失败，未在会场内", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordsMustMatchAndHaveSixCharacters() {
        // Both screens use the same field ids and rules, so one loop checks each. Each step breaks
        // one rule while the other fields stay valid.
        Activity[] screens = {Robolectric.setupActivity(RegisterChangeActivity.class),
                Robolectric.setupActivity(ForgetpasswordActivity.class)};
        for (Activity a : screens) {
            type(a, R.id.tel, "1380013800");
            click(a, R.id.get_code);
            assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
            type(a, R.id.tel, "13800138000");
            type(a, R.id.captcha, "123456");
            type(a, R.id.editText, "abcdef");
            type(a, R.id.repwd, "abcdeg");
            click(a, R.id.register_btn);
            assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
            type(a, R.id.editText, "abc");
            type(a, R.id.repwd, "abc");
            click(a, R.id.register_btn);
            assertEquals("密码不得小于6位", ShadowToast.getTextOfLatestToast());
            type(a, R.id.editText, "abcdef");
            type(a, R.id.repwd, "abcdef");
            type(a, R.id.captcha, "");
            click(a, R.id.register_btn);
            assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        }
        // SettingActivity opens its password dialog when it starts. The dialog gives its own
        // mismatch toast and stays open after each refusal.
        Robolectric.setupActivity(SettingActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.code, "123456");
        type(d, R.id.login_pass, "abcdef");
        type(d, R.id.repwd, "abcdeg");
        click(d, R.id.confirm);
        assertEquals("请详细核对密码信息", ShadowToast.getTextOfLatestToast());
        type(d, R.id.repwd, "abcdef");
        type(d, R.id.code, "");
        click(d, R.id.confirm);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
    }

    @Test
    public void registeredNumberGetsNoCaptcha() {
        RegisterChangeActivity a = Robolectric.setupActivity(RegisterChangeActivity.class);
        type(a, R.id.tel, "13800138000");
        click(a, R.id.get_code);
        assertEquals("该号码已注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signErrorLogsOutAndOpensLogin() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.settle();
        login("13800138000", "123456");
        assertTrue(loggedIn());
        // With a stale token, the next signed request is refused. The app then logs out, shows the
        // home login header and opens LoginActivity.
        SPUtils.put(main, "token", "stale");
        InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
        click(info, R.id.uploadSex);
        click(ShadowDialog.getLatestDialog(), R.id.photograph);
        assertEquals("您的账号已在其他设备登陆，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn());
        assertEquals(View.VISIBLE, MyFragment.index_title_login.getVisibility());
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoginAndProfileRequestsCloseTheLoadingDialog() {
        String login = AppUrl.LOGIN, personal = AppUrl.PERSONAL;
        // Both URLs point at DOWN, so the login and personal-centre requests fail. LoadingView's
        // static dialog must be null afterwards, which shows it was dismissed on failure.
        AppUrl.LOGIN = AppUrl.PERSONAL = DOWN;
        try {
            login("13800138000", "123456");
            assertNull(LoadingView.loadingDialog);
            assertFalse(loggedIn());
            MainActivity main = home();
            SPUtils.put(main, "isLogin", true);
            click(main, R.id.txt_me);
            assertNull(LoadingView.loadingDialog);
        } finally {
            AppUrl.LOGIN = login;
            AppUrl.PERSONAL = personal;
        }
    }

    @Test
    public void passwordResetSaysWhenItFails() {
        String url = AppUrl.RECOVER_PASS;
        ForgetpasswordActivity a = Robolectric.setupActivity(ForgetpasswordActivity.class);
        type(a, R.id.tel, "13800138000");
        type(a, R.id.captcha, "123456");
        type(a, R.id.editText, "abcdef");
        type(a, R.id.repwd, "abcdef");
        try {
            // An unreachable server and a non-JSON answer must each give the same failure toast.
            // reset clears the previous toast, so each pass checks only its own.
            for (String down : new String[] {DOWN, NOT_JSON}) {
                AppUrl.RECOVER_PASS = down;
                ShadowToast.reset();
                click(a, R.id.register_btn);
                assertEquals("密码修改失败", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            AppUrl.RECOVER_PASS = url;
        }
    }

    @Test
    public void closedLoginScreensStopRefreshingTheirButton() throws Exception {
        for (Class<? extends Activity> c : new Class[] {LoginActivity.class, ForgetpasswordActivity.class}) {
            ActivityController<? extends Activity> a = Robolectric.buildActivity(c).setup();
            // Lets each screen's repeating button refresh start, then destroys the screen. After
            // two more seconds of looper time, Duration.ZERO from getNextScheduledTaskTime means
            // no task is left queued.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            a.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }

    @Test
    public void profileSurvivesANonJsonAnswerAndReleasesTheNicknameReceiver() {
        login("13800138000", "123456");
        ActivityController<InfoActivity> c = Robolectric.buildActivity(InfoActivity.class).setup();
        String url = AppUrl.UPLOAD_SEX;
        // A non-JSON answer to the sex upload must not crash the screen or stop the later steps.
        AppUrl.UPLOAD_SEX = NOT_JSON;
        try {
            click(c.get(), R.id.uploadSex);
            click(ShadowDialog.getLatestDialog(), R.id.photograph);
        } finally {
            AppUrl.UPLOAD_SEX = url;
        }
        // Clicked twice, so if each click registers an updateNick receiver, destroy must release
        // all of them.
        click(c.get(), R.id.uploadNick);
        click(c.get(), R.id.uploadNick);
        c.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("updateNick")).count());
    }

    @Test
    public void nicknameScreenSurvivesANonJsonAnswerAndEndsItsTimer() throws Exception {
        // Snapshots the threads that already exist, so only Timer threads started by this screen
        // are counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        String url = AppUrl.UPLOAD_NAME;
        AppUrl.UPLOAD_NAME = NOT_JSON;
        Infomation a = Robolectric.setupActivity(Infomation.class);
        try {
            type(a, R.id.nickNames, "阿明");
            click(a, R.id.saves);
        } finally {
            AppUrl.UPLOAD_NAME = url;
        }
        assertFalse(a.isFinishing());
        boolean timerLeft = true;
        // Polls for up to two seconds (40 tries of 50 ms) for any new Timer thread to end after
        // the failed save.
        for (int i = 0; i < 40 && timerLeft; i++) {
            Thread.sleep(50);
            timerLeft = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t));
        }
        assertFalse(timerLeft);
    }
}
