/*
 * Tests registration under Robolectric, opened from the login screen. A successful registration is
 * run with the get-code countdown stepped by hand, then the new account is proved by an API login.
 * The other tests cover the checks that stop registration before any request, and the server's
 * refusal of a wrong code. The RxJava scheduler hook set in the first test is shared by the whole
 * JVM, so the teardown clears it.
 */
package com.dorrara.account;

import android.widget.Button;

import com.dorrara.AppRun;
import com.dorrara.activitys.user.LoginActivity;
import com.dorrara.activitys.user.RegisterActivity;
import com.dorrara.network.RetrofitHelper;
import com.tortetec.example.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J3: register with an SMS code from the login screen; the checks and the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @After
    public void resetSchedulers() {
        // Without this reset the TestScheduler hook would stay in place for later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void registerWithTheSmsCodeThenTheAccountLogsIn() throws Exception {
        // Swapping the computation scheduler for a TestScheduler lets the test step the countdown
        // by hand, and the label assertions below depend on the countdown following this clock.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        LoginActivity login = Accounts.startToLogin();
        Accounts.click(login, R.id.bt_register);
        RegisterActivity register = AppRun.next(login);

        Accounts.type(register, R.id.et_username, "13900030101");
        Accounts.click(register, R.id.bt_getcode);
        Button getCode = register.findViewById(R.id.bt_getcode);
        // Right after the click, before the server answers, the button shows the sending label and
        // is disabled.
        assertEquals("Sending…", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        assertTrue(AppRun.waitUntil(() -> "Code sent".equals(ShadowToast.getTextOfLatestToast()), 10000));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        // idleFor(0) runs what the clock step posted to the main thread before the label is read.
        AppRun.idleFor(0);
        // One second after the code was sent the label reads 60S and the button stays disabled.
        // Sixty more seconds bring back the plain label and enable the button.
        assertEquals("60S", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        AppRun.idleFor(0);
        assertEquals("Get code", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        Accounts.type(register, R.id.et_code, AppRun.cloud.smsCode("13900030101"));
        Accounts.type(register, R.id.et_password, "pw0101");
        Accounts.type(register, R.id.et_repeatpassword, "pw0101");
        Accounts.click(register, R.id.bt_register);
        assertTrue(AppRun.waitUntil(register::isFinishing, 10000));
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        // An API login with the new password answers error code 1, so the account exists.
        assertEquals(1, RetrofitHelper.getLiveAPI().login("13900030101", "pw0101", "x").blockingFirst().getErrorCode());
    }

    @Test
    public void checksStopRegisteringWithTheirMessages() throws Exception {
        AppRun.standins();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // 2390003010 has only ten digits and no @, so the first check fails.
        Accounts.type(register, R.id.et_username, "2390003010");
        Accounts.click(register, R.id.bt_register);
        assertEquals("Please enter a valid phone number or email", ShadowToast.getTextOfLatestToast());

        // The checks run in order (name, then password, then the repeated password) and each stops
        // with its own toast and no request.
        Accounts.type(register, R.id.et_username, "13900030102");
        Accounts.click(register, R.id.bt_register);
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());

        Accounts.type(register, R.id.et_password, "pw0102");
        Accounts.type(register, R.id.et_repeatpassword, "pw0103");
        Accounts.click(register, R.id.bt_register);
        assertEquals("The two passwords do not match", ShadowToast.getTextOfLatestToast());
        // Idling the looper after the last check lets anything queued run before the screen is
        // checked to be still open.
        AppRun.idleFor(0);
        assertFalse(register.isFinishing());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        AppRun.standins();
        RetrofitHelper.getLiveAPI().getcode("13900030103").execute();
        // The first digit of the issued code is swapped, so the typed code is always wrong.
        String wrong = AppRun.cloud.smsCode("13900030103").startsWith("1") ? "200000" : "100000";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Accounts.type(register, R.id.et_username, "13900030103");
        Accounts.type(register, R.id.et_code, wrong);
        Accounts.type(register, R.id.et_password, "pw0103");
        Accounts.type(register, R.id.et_repeatpassword, "pw0103");
        Accounts.click(register, R.id.bt_register);
        assertTrue(AppRun.waitUntil(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(register.isFinishing());
        // Login for this number answers 2, not the 1 a real account gets, so the refused
        // registration created no account.
        assertEquals(2, RetrofitHelper.getLiveAPI().login("13900030103", "pw0103", "x").blockingFirst().getErrorCode());
    }
}
