/*
 * Drives login through real activities under Robolectric, with a server started before each test.
 * A phone number on LoginActivity either stops at a local check, gets a toast, or opens
 * OTPActivity. A right OTP opens the terms dialog. Accepting the terms stores the user in
 * AppPreferences and starts MainActivity as a new task, and logout clears the user and returns to
 * LoginActivity. Helpers fetch OTPs and validated users straight through the app's Retrofit
 * service, so a test can start at any step.
 */
package meldarel.smartmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.checkout.TermsAndCondition;
import meldarel.smartmeter.model.LoginReq;
import meldarel.smartmeter.model.OtpReq;
import meldarel.smartmeter.model.UserResp;
import meldarel.smartmeter.pref.AppPreferences;

import stubserver.Server;

/** Login, OTP, terms acceptance and logout, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Both flags as one mask; the start checks AND the intent's flags with it, so they pass only
     * when both flags are set, whatever other flags the intent also carries.
     */
    private static final int NEW_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Before
    public void server() {
        // Runs before every test so each one has a server to answer the app's requests.
        AppHost.startServer();
    }

    /**
     * Fills one field and presses the screen's submit button; the login and OTP screens both use
     * btnSubmit, so only the field id differs between them.
     */
    private static void submit(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
        a.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * True when the text appears in any view under the window's decor view, which also holds
     * snackbars shown on the screen.
     */
    private static boolean shows(Activity a, String text) {
        return AppHost.visibleTexts(a.getWindow().getDecorView()).contains(text);
    }

    /** Asks the server for an OTP through the app's own service and returns the code "sent". */
    private static String requestOtp(String mobile) {
        LoginReq req = new LoginReq();
        req.setMobileno(mobile);
        // Blocks until the login call answers, so the server has issued the code before it is read
        // back.
        ServiceFactory.createRetrofitService(APIServices.class).login(req).toBlocking().single();
        return Server.pendingOtp(mobile);
    }

    private static UserResp.Result validatedUser(String mobile) {
        OtpReq req = new OtpReq();
        req.setMobileno(mobile);
        req.setOtp(requestOtp(mobile));
        // Validates the fresh code and returns the user record the server answers with, in the
        // form the terms dialog takes.
        return ServiceFactory.createRetrofitService(APIServices.class).validateOTP(req).toBlocking().single().getResult();
    }

    @Test
    public void loginAsksForOtpOrTellsWhatIsWrong() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Five digits fail the app's own check, so only a snackbar shows and no progress dialog
        // opens.
        submit(login, R.id.edtPhoneNo, "98765");
        AppHost.waitFor("snackbar", () -> shows(login, "Enter Phone Number!"));
        assertNull("no request (no progress dialog)", ShadowDialog.getLatestDialog());

        // A well-formed number the server does not know: a toast and no next screen.
        submit(login, R.id.edtPhoneNo, "9000000001");
        AppHost.waitForToast("No User Found!");
        assertNull(shadowOf(login).getNextStartedActivity());

        submit(login, R.id.edtPhoneNo, "9876543210");
        // Peek leaves the started intent in place so the next line can take and inspect it.
        AppHost.waitFor("OTP screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("mobile"));
    }

    @Test
    public void otpOpensTermsOrTellsWhatIsWrong() {
        String mobile = "9123456781";
        String code = requestOtp(mobile);
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class,
                new Intent().putExtra("mobile", mobile)).setup().get();
        // Two digits are rejected before any request, like the short phone number above.
        submit(otp, R.id.edtOTP, "12");
        AppHost.waitFor("snackbar", () -> shows(otp, "Enter OTP!"));

        // The valid code plus one, kept to four digits: 4711 gives 4712 and 9999 wraps to 0000, so
        // the server gets a well-formed but wrong code.
        submit(otp, R.id.edtOTP, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        AppHost.waitForToast("Invalid OTP!");

        submit(otp, R.id.edtOTP, code);
        AppHost.waitFor("terms dialog",
                () -> otp.getSupportFragmentManager().findFragmentByTag(TermsAndCondition.class.getName()) != null);
        assertNull("the code is used up", Server.pendingOtp(mobile));
    }

    /** Login and OTP screens closed while their request is pending: the late answers act on nothing. */
    @Test
    public void closedScreensIgnoreLateAnswers() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        submit(login.get(), R.id.edtPhoneNo, "9123456780");
        // Destroyed right after submitting, while the login request is still out.
        login.pause().stop().destroy();
        String mobile = "9123456781";
        ActivityController<OTPActivity> otp = Robolectric.buildActivity(OTPActivity.class,
                new Intent().putExtra("mobile", mobile)).setup();
        // The right code is sent, then the screen is closed before its answer can open the terms
        // dialog.
        submit(otp.get(), R.id.edtOTP, requestOtp(mobile));
        otp.pause().stop().destroy();
        long settled = System.currentTimeMillis() + 2000; // the server answers in far less
        AppHost.waitFor("two seconds", () -> System.currentTimeMillis() > settled);
        // After the wait, the login screen has started nothing and neither late answer showed a
        // toast.
        assertNull(shadowOf(login.get()).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptingTermsSavesUserAndOpensHome() {
        UserResp.Result user = validatedUser("9123456780");
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DialogFragment terms = TermsAndCondition.newInstance(user);
        terms.show(host.getSupportFragmentManager(), "terms");
        // Lets the fragment transaction run so the dialog and its accept button exist before the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        terms.getDialog().findViewById(R.id.btnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals("C2", prefs.getUserID());
        assertEquals("Vikram Shah", prefs.getOwnerName());
        assertEquals("Neha Shah", prefs.getStayerName());
        assertEquals("9123456780", prefs.getOwnerMobile());
        assertEquals("9123456781", prefs.getStayerMobile());
        assertEquals("B", prefs.getBlock());
        assertEquals("204", prefs.getFlatNo());
        assertEquals("P1", prefs.getProjectId());
        assertEquals("Lakeview Residency", prefs.getProjectName());
        // The user's project list is stored too; its second entry is flat 1102.
        assertEquals(2, prefs.getProjectUserData(host).size());
        assertEquals("1102", prefs.getProjectUserData(host).get(1).getFlatno());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NEW_TASK, next.getFlags() & NEW_TASK);
    }

    @Test
    public void logoutConfirmedClearsUserAndOpensLogin() {
        AppHost.signIn("C1");
        AppPreferences prefs = AppPreferences.getInstance();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs a second of main-looper time so work the home screen schedules on start is done
        // before logout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        main.findViewById(R.id.navLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = null;
        // Keeps the last AlertDialog still showing, so dialogs shown earlier and already dismissed
        // are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            confirm = d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : confirm;
        }
        assertNotNull("confirm dialog", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Null or empty both count as cleared for the user id, while the flat number must be
        // exactly empty.
        assertTrue(prefs.getUserID() == null || prefs.getUserID().isEmpty());
        assertEquals("", prefs.getFlatNo());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NEW_TASK, next.getFlags() & NEW_TASK);
        // MainActivity finishes itself as it hands over to the login screen.
        assertTrue(main.isFinishing());
    }
}
