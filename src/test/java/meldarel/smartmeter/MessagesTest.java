/*
 * Checks three features against the server under Robolectric. NotificationActivity lists a user's
 * notifications, and clear all removes them on the server. SettingsActivity turns the push, SMS
 * and email switches into server updates mirrored in AppPreferences. MyFirebaseMessagingService
 * turns a data message into a system notification and stores a new token. The notification and
 * settings tests set the user in preferences before building the screen, because the screen reads
 * it when it loads.
 */
package meldarel.smartmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.google.firebase.messaging.RemoteMessage;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import meldarel.smartmeter.fcm.MyFirebaseMessagingService;
import meldarel.smartmeter.pref.AppPreferences;

/** Notifications list and clear all, settings switches, a push message. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        // Each test needs the server running before a screen sends its first request.
        AppHost.startServer();
    }

    /**
     * Measures and lays out the view at a fixed 1080 by 1920 size; RecyclerView adds row views
     * only during layout, so children are counted after this call.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Only this test touches C2's notifications (nobody else clears them). */
    @Test
    public void notificationsListedAndClearAllDeletesThemOnTheServer() {
        AppPreferences.getInstance().setUserID("C2");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Lays out again on each check, since rows appear only after the server's answer has
        // reached the adapter and a layout pass runs.
        AppHost.waitFor("notifications", () -> {
            layOut(list);
            return list.getChildCount() > 0;
        });
        List<String> texts = AppHost.visibleTexts(list);
        // The first row's title, description and time; the expected time is yesterday at 09:00:00,
        // so the seeded notification is dated relative to the day the test runs.
        assertEquals(Arrays.asList("Low balance", "Wallet balance of flat B-204 is below 200.00.",
                LocalDate.now().minusDays(1) + " 09:00:00"), texts.subList(0, 3));
        assertTrue(texts.toString(), texts.contains("Bill generated"));

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        screen.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.clear_all));
        AppHost.waitFor("cleared", () -> list.getChildCount() == 0);
        // Forces a fresh layout so that rows kept only from the last pass would come back; zero
        // children shows the adapter itself is empty.
        list.requestLayout();
        layOut(list);
        assertEquals("rows stay gone on the next layout", 0, list.getChildCount());

        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // A newly built screen loads from the server again; its latest dialog closing marks the
        // answer as handled.
        AppHost.waitFor("answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        layOut(again.findViewById(R.id.recyclerView));
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recyclerView)).getChildCount());
    }

    /** C2 is a tenant: the email switch saves the stayer's email. The seed's values are restored. */
    @Test
    public void settingsSwitchesSavedOnServerAndInPreferences() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setUserID("C2");
        // Tenant, no email and push on, set before the screen is built so it starts from these
        // values.
        prefs.setStayerType("tenant");
        prefs.setStayerEmail("");
        prefs.setPushNoti(true);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch push = screen.findViewById(R.id.pushSwitch);
        Switch sms = screen.findViewById(R.id.smsSwitch);
        Switch email = screen.findViewById(R.id.emailSwitch);
        EditText address = screen.findViewById(R.id.edtEmailId);

        // An empty address is refused with a toast and the switch stays off, checked at once
        // without waiting for any answer.
        email.performClick();
        assertEquals("Enter Email-Id!", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isChecked());
        // An address with nothing after the @ fails the format check.
        address.setText("neha.shah@");
        email.performClick();
        assertEquals("Enter Valid Email-Id", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isChecked());
        address.setText("neha@example.org");
        email.performClick();
        // Saved only once the server answers: both the email flag and the stayer's email change in
        // preferences.
        AppHost.waitFor("email saved", () -> prefs.getEmailNoti() && "neha@example.org".equals(prefs.getStayerEmail()));
        // The customer record read back from the server carries the same change.
        assertTrue(AppHost.customerOnServer("C2").get("isSendEmail").getAsBoolean());
        assertEquals("neha@example.org", AppHost.customerOnServer("C2").get("stayeremail").getAsString());

        sms.performClick();
        AppHost.waitFor("sms on", prefs::getSmsNoti);
        assertTrue(AppHost.customerOnServer("C2").get("isSendSms").getAsBoolean());
        push.performClick();
        AppHost.waitFor("push off", () -> !prefs.getPushNoti());
        assertFalse(AppHost.customerOnServer("C2").get("isSendPush").getAsBoolean());

        sms.performClick(); // the seed's values back, one answer at a time
        AppHost.waitFor("sms off", () -> !prefs.getSmsNoti());
        push.performClick();
        AppHost.waitFor("push on", prefs::getPushNoti);
        email.performClick();
        AppHost.waitFor("email off", () -> !prefs.getEmailNoti());
        address.setText("neha.shah@example.com");
        email.performClick();
        // Ends with email on again at the seed's address, as the test found it on the server.
        AppHost.waitFor("email on", () -> "neha.shah@example.com".equals(prefs.getStayerEmail()));
    }

    @Test
    public void pushMessageShowsNotificationThatOpensNotifications() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A data-only message: title, description and type reach the service as data entries.
        service.onMessageReceived(new RemoteMessage.Builder("server@fcm.example").addData("title", "Low balance")
                .addData("description", "Recharge soon").addData("type", "1").build());

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The first notification the manager holds is the one this message posted.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Low balance", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Recharge soon", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The first action is labelled Recharge and, like a tap on the notification itself, opens
        // NotificationActivity.
        assertEquals("Recharge", shown.actions[0].title.toString());
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(shown.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        service.onNewToken("token-7"); // the token LoginActivity sends as deviceId
        assertEquals("token-7", AppPreferences.getInstance().getFCMToken());
    }
}
