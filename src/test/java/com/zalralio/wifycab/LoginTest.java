/*
 * Robolectric tests of password login, referral-link registration, password reset and input
 * checks. Each screen is opened with open(), fields are filled with type(), the progress button is
 * pressed with go(), and next() takes the intent that screen started, which is then opened as the
 * next screen. Rider records are read from and changed in StandInServer, and local login state in
 * StorageManager. Frames are paused before each test, so the looper moves only through waitFor's
 * 16 ms steps.
 */
package com.zalralio.wifycab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.EnterPasswordActivity;
import com.zalralio.wifycab.Activities.LoginActivity;
import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Activities.NameActivity;
import com.zalralio.wifycab.Activities.OTPActivity;
import com.zalralio.wifycab.Activities.OTPChangePassActivity;
import com.zalralio.wifycab.Activities.ResetPasswordActivity;
import com.zalralio.wifycab.Activities.SetPasswordActivity;
import com.zalralio.wifycab.Activities.SplashScreenActivity;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Jobs 2 to 4: password login, registration, forgotten password; each from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule public ServerRule server = new ServerRule();

    /**
     * Frames only when the clock moves: the progress ring's endless animation would otherwise hold
     * the looper. waitFor moves the clock a frame at a time, which also lets a pending layout
     * release the messages queued behind it.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The condition is checked after every 16 ms step, so waitFor(() -> true) runs exactly one
     * frame. The 20 s limit is measured on the wall clock.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("nothing happened in 20 s");
            Thread.sleep(10);
        }
    }

    static Intent next(Activity from, Class<?> expected) throws InterruptedException {
        // peek waits without consuming; getNextStartedActivity then consumes, so a later null
        // check sees only intents started after this one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen and lets one frame lay it out. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // visible() attaches the window, and the 20 ms idle covers just over one 16 ms frame.
        T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return activity;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void go(Activity a) {
        // Every screen in these tests uses the same fabProgressCircle id for its submit button.
        a.findViewById(R.id.fabProgressCircle).performClick();
    }

    static String hint(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getHint().toString();
    }

    static StorageManager storage() {
        return new StorageManager(RuntimeEnvironment.getApplication());
    }

    /** The invitation link that ReferAndEarnActivity shares. */
    static Intent referLink(String referrer) {
        Context app = RuntimeEnvironment.getApplication();
        // The link joins the home_page string, the refer path, the package name and the referrer
        // code; the test checks that it resolves to LoginActivity.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.home_page)
                + "/app/php/refer.php?os=android&app_id=" + app.getPackageName() + "&referrer=" + referrer));
    }

    /** The login screen started by the intent, with a number typed in: the intent of the screen it opens. */
    static Intent login(Intent start, String mobile, Class<?> expected) throws InterruptedException {
        LoginActivity login = open(LoginActivity.class, start);
        type(login, R.id.etPhone, mobile);
        go(login);
        return next(login, expected);
    }

    @Test
    public void knownRiderLogsInWithPasswordAndStaysLoggedIn() throws Exception {
        // The first attempt differs from the stored password only in letter case, so passwords are
        // compared case-sensitively.
        StandInServer.addRider("9876500001", "Secret1", "Asha");
        Intent intent = login(new Intent(), "9876500001", EnterPasswordActivity.class);
        assertEquals("Asha", ((HashMap<?, ?>) intent.getSerializableExtra("profile_map")).get("name"));

        EnterPasswordActivity password = open(EnterPasswordActivity.class, intent);
        type(password, R.id.etPass, "secret1");
        go(password);
        // A rejection shows up as the field's hint; no screen is started and no login is stored.
        assertEquals("Wrong password", hint(password, R.id.etPass));
        assertNull(shadowOf(password).getNextStartedActivity());
        assertFalse(storage().CheckLogin());

        type(password, R.id.etPass, "Secret1");
        go(password);
        next(password, SplashScreenActivity.class);
        assertTrue(storage().CheckLogin());
        assertEquals("9876500001", storage().LoadProfile().get("mobile"));
        // the next start skips the login screen
        LoginActivity again = open(LoginActivity.class, new Intent());
        next(again, SplashScreenActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void newRiderInvitedByALinkRegistersThroughOtpPasswordAndName() throws Exception {
        // The inviter's referral code is taken from its server record.
        String code = StandInServer.addRider("9876500012", "Secret9", "Bina").get("Referral_Code");
        Intent link = referLink(code);
        assertEquals(LoginActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // A mobile unknown to the server leads to OTPActivity, with the mobile and the server's
        // OTP as extras.
        Intent intent = login(link, "9876500002", OTPActivity.class);
        assertEquals("9876500002", intent.getStringExtra("mobile"));
        assertEquals(StandInServer.otp("9876500002"), intent.getStringExtra("otp"));

        OTPActivity otp = open(OTPActivity.class, intent);
        // "0" never matches the OTP, so the hint changes and nothing opens.
        type(otp, R.id.etPass, "0");
        go(otp);
        assertEquals("Wrong OTP", hint(otp, R.id.etPass));
        assertNull(shadowOf(otp).getNextStartedActivity());
        type(otp, R.id.etPass, StandInServer.otp("9876500002"));
        go(otp);

        SetPasswordActivity setPassword = open(SetPasswordActivity.class, next(otp, SetPasswordActivity.class));
        type(setPassword, R.id.etPassword, "Secret2");
        type(setPassword, R.id.etPasswordConfirm, "Secret2");
        go(setPassword);

        NameActivity name = open(NameActivity.class, next(setPassword, NameActivity.class));
        type(name, R.id.etName, "Ravi");
        go(name);
        Intent splash = next(name, SplashScreenActivity.class);
        // Registration writes the password and the name into the server record.
        assertEquals("Secret2", StandInServer.rider("9876500002").get("Password"));
        assertEquals("Ravi", StandInServer.rider("9876500002").get("Name"));
        assertTrue(storage().CheckLogin());
        assertEquals("Ravi", storage().LoadProfile().get("name"));
        // the splash applies the inviter's code on the way home
        StartTest.device(true, true);
        next(open(SplashScreenActivity.class, splash), MainPageActivity.class);
        // Referred_By is expected to be set only after the splash has moved on to the main page.
        assertEquals(code, StandInServer.rider("9876500002").get("Referred_By"));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneWorks() throws Exception {
        StandInServer.addRider("9876500003", "OldPass", "Mina");
        EnterPasswordActivity password = open(EnterPasswordActivity.class, login(new Intent(), "9876500003", EnterPasswordActivity.class));
        // The forgot link opens a confirmation dialog; its positive button leads to
        // OTPChangePassActivity.
        password.findViewById(R.id.ttForgotPass).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.POSITIVE).performClick();

        Intent intent = next(password, OTPChangePassActivity.class);
        OTPChangePassActivity otp = open(OTPChangePassActivity.class, intent);
        type(otp, R.id.etPass, StandInServer.otp("9876500003"));
        go(otp);

        ResetPasswordActivity reset = open(ResetPasswordActivity.class, next(otp, ResetPasswordActivity.class));
        type(reset, R.id.etPassword, "NewPass");
        type(reset, R.id.etPasswordConfirm, "NewPass");
        go(reset);
        // back while the update is on its way gives the form back
        reset.onBackPressed();
        assertFalse(reset.isFinishing());
        // so does a failed update, after its message
        Map<String, String> rider = StandInServer.riders().remove("9876500003");
        go(reset);
        StartTest.newDialog(ask);
        // After the failure the overlay is fully transparent again and the field's cursor is back,
        // so the form can be used.
        assertEquals(0f, reset.findViewById(R.id.rootOverlay).getAlpha(), 0f);
        assertTrue(((EditText) reset.findViewById(R.id.etPassword)).isCursorVisible());
        StandInServer.riders().put("9876500003", rider);
        go(reset);
        next(reset, SplashScreenActivity.class);
        assertEquals("NewPass", StandInServer.rider("9876500003").get("Password"));

        // Clearing storage logs the rider out, so the new password must work through the full
        // login path.
        storage().clearStorage();
        password = open(EnterPasswordActivity.class, login(new Intent(), "9876500003", EnterPasswordActivity.class));
        type(password, R.id.etPass, "NewPass");
        go(password);
        next(password, SplashScreenActivity.class);
        assertTrue(storage().CheckLogin());
    }

    @Test
    public void badInputIsRefused() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // A 5-digit number is refused before any request.
        type(login, R.id.etPhone, "98765");
        go(login);
        assertEquals("Invalid number", hint(login, R.id.etPhone));
        Intent intent = new Intent().putExtra("mobile", "9876500004");
        SetPasswordActivity setPassword = open(SetPasswordActivity.class, intent);
        // An empty password is refused.
        go(setPassword);
        assertEquals("Invalid password", hint(setPassword, R.id.etPassword));
        type(setPassword, R.id.etPassword, "Secret2");
        // The confirmation differs only in case, so no screen may open; this is checked below.
        type(setPassword, R.id.etPasswordConfirm, "secret2");
        go(setPassword);
        // The same intent is reused with a password extra so NameActivity can open; an empty name
        // is refused.
        NameActivity name = open(NameActivity.class, intent.putExtra("password", "x"));
        go(name);
        assertEquals("Invalid name", hint(name, R.id.etName));
        // 300 ms of real time and then one frame let any late background reply run before the
        // checks that nothing navigated and that no rider was created.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(shadowOf(setPassword).getNextStartedActivity());
        assertNull(shadowOf(name).getNextStartedActivity());
        assertTrue(StandInServer.riders().isEmpty());
    }
}
