/*
 * Runs each account task end to end through the app's screens, with the local app server answering
 * the HTTP calls. The tasks are registering with an SMS captcha, logging in, resetting and
 * changing a password, logging out, editing the profile and checking in at a venue. The static
 * helpers chain together: newTel makes a fresh number, register fills RegisterChangeActivity using
 * the captcha read back from captured stdout, and login, home and meTabThenRegister build the
 * other screens. Every click calls TestSupport.settle, so each step waits for the answers it
 * triggered before the next reads views, toasts or values stored by SPUtils.
 */
package com.zenrozo.cytd.merrilymerrily.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.TestSupport;
import com.zenrozo.cytd.merrilymerrily.activity.InfoActivity;
import com.zenrozo.cytd.merrilymerrily.activity.Infomation;
import com.zenrozo.cytd.merrilymerrily.activity.LoginActivity;
import com.zenrozo.cytd.merrilymerrily.activity.MainActivity;
import com.zenrozo.cytd.merrilymerrily.activity.RegisterChangeActivity;
import com.zenrozo.cytd.merrilymerrily.activity.ForgetpasswordActivity;
import com.zenrozo.cytd.merrilymerrily.activity.SettingActivity;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.fragment.MeFragment;
import com.zenrozo.cytd.merrilymerrily.fragment.MyFragment;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.window.ModifyLoginPass;
import com.zenrozo.cytd.merrilymerrily.window.SignDialog;
import com.zenrozo.cytd.merrymerry.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each run through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Collects every byte written to stdout after setUp installs Tee. It is never cleared, so
     * captcha must pick the last match for a number.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    /**
     * Seeds the counter from the clock, taken modulo one million, so separate runs are unlikely to
     * start from the same number. Each newTel call increments it.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() / 1000 % 1000000));

    @Before
    public void setUp() {
        stub.server.AppServer.ensureStarted();
        // The instanceof check stops a second Tee from wrapping the first, which would copy every
        // byte into LOG twice.
        if (!(System.out instanceof Tee)) System.setOut(new Tee(System.out));
    }

    /** Keeps a copy of stdout, where the SMS stand-in writes the captchas it sends. */
    static class Tee extends PrintStream {
        Tee(final PrintStream out) {
            // Each byte goes to the previous stdout and into LOG. The write holds LOG's lock
            // because worker threads may print while captcha reads the buffer. The true argument
            // turns on autoflush.
            super(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (LOG) { LOG.write(b); }
                }
            }, true);
        }
    }

    /**
     * Returns the digits of the last "captcha for <tel>: <digits>" line, or null if none has been
     * printed yet. The number is placed in the regex unquoted, which matches only because it is
     * all digits.
     */
    static String captcha(String tel) throws Exception {
        String text;
        synchronized (LOG) { text = LOG.toString("UTF-8"); }
        Matcher m = Pattern.compile("captcha for " + tel + ": (\\d+)").matcher(text);
        String last = null;
        while (m.find()) last = m.group(1);
        return last;
    }

    static String newTel() {
        // Formats "137" plus the counter zero-padded to eight digits, giving eleven digits. For
        // example, a counter of 42 gives 13700000042.
        return String.format("137%08d", SEQ.incrementAndGet());
    }

    /**
     * Sets the text directly, without a settle, so any work the field's watchers post runs at the
     * next click or idle.
     */
    static void type(Object screen, int id, String text) {
        ((EditText) find(screen, id)).setText(text);
    }

    /**
     * Clicks and then settles, so any requests the click starts have been answered before the
     * caller checks results.
     */
    static void click(Object screen, int id) {
        find(screen, id).performClick();
        TestSupport.settle();
    }

    /**
     * A screen is either an Activity or a Dialog; any other object throws ClassCastException.
     */
    static View find(Object screen, int id) {
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a new user with this phone number through RegisterChangeActivity (password "abcdef"); returns the screen. */
    static RegisterChangeActivity register(String tel) throws Exception {
        RegisterChangeActivity a = Robolectric.setupActivity(RegisterChangeActivity.class);
        type(a, R.id.tel, tel);
        // Asking for a code makes the server print the captcha, which the next line reads back.
        // This works only because click settled first; otherwise captcha could still return null.
        click(a, R.id.get_code);
        type(a, R.id.captcha, captcha(tel));
        type(a, R.id.editText, "abcdef");
        type(a, R.id.repwd, "abcdef");
        click(a, R.id.register_btn);
        return a;
    }

    /**
     * Writes a blank 40x30 PNG into the app cache and returns it, to be the picked photo in the
     * head-image upload.
     */
    static File photo() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    static LoginActivity login(String tel, String pwd) {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        type(a, R.id.phoneNum, tel);
        type(a, R.id.passWord, pwd);
        click(a, R.id.login);
        return a;
    }

    static boolean loggedIn() {
        // isLogin is stored as a Boolean, and the default of false covers a store that has never
        // been written.
        return (Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), "isLogin", false);
    }

    static MainActivity home() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // setupActivity has already run the lifecycle; settle lets the home screen's loading
        // requests finish before the caller inspects it.
        TestSupport.settle();
        return main;
    }

    /** Opens the Me tab logged out, registers, then opens it again (MainActivity asks the personal centre before adding the tab). */
    static MainActivity meTabThenRegister(String tel) throws Exception {
        MainActivity main = home();
        click(main, R.id.txt_me);
        register(tel);
        click(main, R.id.txt_me);
        return main;
    }

    @Test
    public void loginStoresProfileAndSwitchesHomeHeader() {
        home();
        assertEquals(View.VISIBLE, MyFragment.index_title_login.getVisibility());
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        TestSupport.settle();
        type(a, R.id.phoneNum, "13800138000");
        // The login button's state is refreshed by posted work, so one second of looper time is
        // run before each check. With only a phone number, the button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(a.findViewById(R.id.login).isEnabled());
        type(a, R.id.passWord, "123456");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.findViewById(R.id.login).isEnabled());
        click(a, R.id.login);
        // A successful login stores the profile in SPUtils and switches the home header, held in
        // MyFragment's static views, from the login prompt to the news title.
        assertTrue(loggedIn());
        assertEquals("小明", SPUtils.get(a, "user_name", ""));
        assertEquals("0", SPUtils.get(a, "isSign", ""));
        assertEquals(View.GONE, MyFragment.index_title_login.getVisibility());
        assertEquals(View.VISIBLE, MyFragment.index_title_news.getVisibility());
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerWithCaptchaLogsInAndClosesAfterCountdown() throws Exception {
        String tel = newTel();
        RegisterChangeActivity a = register(tel);
        assertTrue(loggedIn());
        assertEquals(tel, SPUtils.get(a, "tel", ""));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // After registering, the code button stays unclickable and register_btn shows the
        // countdown text. The screen finishes only after six seconds of looper time.
        assertFalse(a.findViewById(R.id.get_code).isClickable());
        assertTrue(((TextView) a.findViewById(R.id.register_btn)).getText().toString().endsWith("秒后重新发送"));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(a.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCaptcha() throws Exception {
        String tel = newTel();
        register(tel);
        // Logs out by clearing the flag alone, so the reset starts from a logged-out state. home()
        // then rebuilds the header for that state.
        SPUtils.put(RuntimeEnvironment.getApplication(), "isLogin", false);
        home();
        ForgetpasswordActivity a = Robolectric.setupActivity(ForgetpasswordActivity.class);
        type(a, R.id.tel, tel);
        click(a, R.id.get_code);
        type(a, R.id.editText, "newpass");
        type(a, R.id.repwd, "newpass");
        // A leading "x" makes the captcha wrong, so the first submit must give the error toast and
        // leave the screen open for the retry.
        type(a, R.id.captcha, "x" + captcha(tel));
        click(a, R.id.register_btn);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.captcha, captcha(tel));
        click(a, R.id.register_btn);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertFalse(loggedIn());
        login(tel, "newpass");
        assertTrue(loggedIn());
    }

    @Test
    public void settingsChangesPasswordAndLogsOut() throws Exception {
        String tel = newTel();
        MainActivity main = meTabThenRegister(tel);
        main.findViewById(R.id.repwd).performClick();
        // The repwd view on the Me tab starts SettingActivity for a result. The test builds that
        // activity by hand from the same intent, because Robolectric only records the start.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        // SettingActivity shows the ModifyLoginPass dialog when it starts, and its static
        // textPhone field is prefilled with the logged-in number.
        ModifyLoginPass d = (ModifyLoginPass) ShadowDialog.getLatestDialog();
        assertEquals(tel, ModifyLoginPass.textPhone.getText().toString());
        click(d, R.id.get_code);
        type(d, R.id.code, captcha(tel));
        type(d, R.id.login_pass, "second");
        type(d, R.id.repwd, "second");
        click(d, R.id.confirm);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());

        click(s, R.id.exit);
        assertTrue(s.isFinishing());
        // Feeds SettingActivity's result code back to MainActivity, which then shows a
        // confirmation dialog. Pressing its positive button logs the user out.
        shadowOf(main).receiveResult(started, shadowOf(s).getResultCode(), null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(loggedIn());
        assertEquals("未登录", MeFragment.tel.getText().toString());
        assertEquals(View.VISIBLE, MyFragment.index_title_login.getVisibility());
        login(tel, "second");
        assertTrue(loggedIn());
    }

    @Test
    public void meTabAsksForLoginThenShowsThePersonalCentre() {
        MainActivity main = home();
        click(main, R.id.txt_me);
        // While logged out, myorder opens LoginActivity instead.
        main.findViewById(R.id.myorder).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        login("13800138000", "123456");
        click(main, R.id.txt_me);
        assertEquals("小明", MeFragment.tel.getText().toString());
        // Only the prefix of the last-login time is checked, with the year starting with 20.
        assertTrue(MeFragment.logintime.getText().toString().startsWith("上次登录时间:20"));
        main.findViewById(R.id.imageView).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileChangesSexNicknameAndHeadImage() throws Exception {
        meTabThenRegister(newTel());
        InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
        click(info, R.id.uploadSex);
        // The album button in the sex dialog sets the value that SPUtils stores as "0".
        click(ShadowDialog.getLatestDialog(), R.id.album);
        assertEquals("女", ((TextView) info.findViewById(R.id.infoSex)).getText().toString());
        assertEquals("0", SPUtils.get(info, "sex", ""));

        click(info, R.id.uploadNick);
        // Infomation is built from the intent that InfoActivity started. Saving there updates the
        // nickname shown back on InfoActivity.
        Infomation nick = Robolectric.buildActivity(Infomation.class, shadowOf(info).getNextStartedActivity()).setup().get();
        type(nick, R.id.nickNames, "阿明");
        click(nick, R.id.saves);
        assertEquals("阿明", ((TextView) info.findViewById(R.id.nickName)).getText().toString());

        String before = (String) SPUtils.get(info, "userhead", "");
        click(info, R.id.uploadImg);
        click(ShadowDialog.getLatestDialog(), R.id.album);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the ACTION_PICK with a file URI to the generated PNG. The upload's answer must
        // store a new userhead path containing /upload/head_.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        TestSupport.settle();
        String after = (String) SPUtils.get(info, "userhead", "");
        assertTrue(after.contains("/upload/head_") && !after.equals(before));
        info.onBackPressed();
        idle();
        assertTrue(info.isFinishing());
        assertEquals("阿明", MeFragment.tel.getText().toString());

        // a new profile screen saves the uploaded head image locally
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "info/default.png");
        // The file is deleted first, so the exists check proves that the new InfoActivity wrote
        // it.
        saved.delete();
        info = Robolectric.setupActivity(InfoActivity.class);
        // The image is saved off the main thread, so the test polls for up to five seconds: 100
        // tries of 50 ms each.
        for (int i = 0; i < 100 && !saved.exists(); i++) Thread.sleep(50);
        assertTrue(saved.exists());
        click(info, R.id.backspace);
        assertTrue(info.isFinishing());
    }

    @Test
    public void checkInOnGeofenceBroadcastWhenLoggedInAndNotSigned() throws Exception {
        MainActivity main = home();
        TextView label = (TextView) main.findViewById(R.id.address);
        // Tapping the address label while logged out only shows a toast.
        label.performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        register(newTel());
        assertEquals("0", SPUtils.get(main, "isSign", ""));
        label.setText("");
        // The location client reads this property as city, latitude and longitude, and the test
        // clears it straight after startLocation so later tests are unaffected.
        System.setProperty("merrymerry.location", "北京市,39.96,116.31");
        ((MarriedApp) RuntimeEnvironment.getApplication()).aMapLocationClient.startLocation();
        System.clearProperty("merrymerry.location");
        idle();
        // With a fix and a logged-in, unsigned user, the label shows the check-in text. Tapping it
        // still fails until a geofence broadcast arrives.
        assertEquals("签到", label.getText().toString());
        assertEquals("116.31", MarriedApp.zoomBean.getJd());
        label.performClick();
        assertEquals("签到失败，未在会场内", ShadowToast.getTextOfLatestToast());

        // An event value of 1, unlike STATUS_OUT in AccountRulesTest, opens SignDialog. Signing
        // then sets isSign to "1", so a second tap is refused.
        main.sendBroadcast(new Intent(MyFragment.GEOFENCE_BROADCAST_ACTION).putExtra("event", 1));
        idle();
        SignDialog sign = (SignDialog) ShadowDialog.getLatestDialog();
        click(sign, R.id.signbutton);
        assertEquals("签到成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", SPUtils.get(main, "isSign", ""));
        label.performClick();
        assertEquals("已签到，请勿重复签到", ShadowToast.getTextOfLatestToast());
    }
}
