/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification that
 * opens NotificationActivity. A new registration token is stored in AppPreferences. A data message
 * is read for "title", "description" and "type", where "type" equal to "1" labels the action
 * "Recharge" and any other value labels it "Pay". sendNotification builds the notification,
 * registers a high-importance channel on Android 8.0 and later, and posts it under a fixed id, so
 * each push replaces the one shown before it.
 */
package meldarel.smartmeter.fcm;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import meldarel.smartmeter.NotificationActivity;
import meldarel.smartmeter.R;
import meldarel.smartmeter.pref.AppPreferences;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Log tag used by onMessageReceived.
     */
    private static final String TAG = "MyFirebaseMsgService";
   /**
    * Channel id shared by the channel creation and the builder; the builder must carry the same id
    * for the notification to appear on Android 8.0 and later.
    */
   public static final String NOTIFICATION_CHANNEL_ID = "10001";

    @Override
    public void onNewToken(String token) {
        // Stores each refreshed token so other code can read it later from preferences.
        AppPreferences.getInstance().setFCMToken(token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Only the data map is read; any notification payload on the message is ignored by
            // this handler.
            Log.e(TAG, "onMessageReceived: "+new Gson().toJson(remoteMessage.getData()) );
            // If "type" is absent, get returns null and equals throws; the catch below swallows
            // it, so no notification is shown for that message.
            sendNotification(remoteMessage.getData().get("title"),remoteMessage.getData().get("description"),
                    remoteMessage.getData().get("type").equals("1")?"Recharge":"Pay");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create and show a notification containing the received FCM message.
     *
     * @param title FCM message title received.
     * @param description FCM message body received.
     * @param type label of the notification action.
     */
    private void sendNotification(String title, String description, String type) {
        // CLEAR_TOP reuses an existing NotificationActivity in the task and drops any activities
        // above it.
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once, so after the body or the action
        // button is tapped the other no longer launches.
        PendingIntent notifyIntent=PendingIntent.getActivity(this,0,intent,
                PendingIntent.FLAG_ONE_SHOT);
        // The expanded style shows the full description when the notification is pulled down; the
        // plain content text is cut to one line.
        NotificationCompat.BigTextStyle bigTextStyle=new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(description);

        Uri defaultSound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setStyle(bigTextStyle)
                .addAction(R.mipmap.ic_launcher, type,notifyIntent)
                .setContentIntent(notifyIntent);
        NotificationManager notificationManager=(NotificationManager)getSystemService(
                Context.NOTIFICATION_SERVICE
        );

        // Create a channel (Android 8.0+ only)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its settings, so the lights
            // and vibration set below apply only the first time.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(channel);
        }

        if (notificationManager != null) {
            // The fixed id 0 means a new push replaces any notification from this service that is
            // still showing.
            notificationManager.notify(0 /* Request Code */, notificationBuilder.build());
        }
    }

    /**
     * Returns the launcher icon on every API level.
     */
    public static int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return R.mipmap.ic_launcher;
        return R.mipmap.ic_launcher;
    }

    /**
     * Formats the current time as "yyyy-MM-dd HH:mm:ss" in the device locale.
     */
    private String getDateTime() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
}
