package com.ns.whasappstatus.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ns.whasappstatus.activity.SplashActivity;
import com.whazappstatus.mage.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFireBaseMessagingService.class.getSimpleName();

    private NotificationHelper notificationHelper;



    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Every call with a token stores is_subscribe_to_topic as false in the shared preferences.
        clearTopicSubscription(token);

    }

    /**
     * Clear Topic Subscription
     *
     * @param token String
     */
    private void clearTopicSubscription(String token) {
        SharedPreferences preferences = getSharedPreferences("WhasAppStatusPreferenceUtils", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is stored before this method returns.
        preferences.edit().putBoolean("is_subscribe_to_topic", false).commit();

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null message is ignored.
        if (remoteMessage == null)
            return;
        // Check if the message contains a data payload
        if (remoteMessage.getData().size() > 0) {
            // Any exception from handling is only printed, and the message is dropped with no
            // notification.
            try {
                // Handle data payload of FCM message
                handleDataMessage(remoteMessage.getData());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Handle Data Push Notification
     *
     * @param data
     */
    private void handleDataMessage(Map<String, String> data) {

        // Title, message or type_name may be absent from the map and then come back null.
        try {
            // Extract data from Push Json Object
            String title = data.get("title");
            String message = data.get("message");
            String type = data.get("type_name");
            // An image address, when the message carries one, makes it a big picture notification.
            String image = data.get("image");

            Log.d(TAG, "===========title=====" + title);
            Log.d(TAG, "===========message=====" + message);
            Log.d(TAG, "===========type_name=====" + type);
            // Push Payload
            NotificationPayload payload = new NotificationPayload();
            payload.setTitle(title);
            payload.setMessage(message);
            payload.setTypeName(type);

            // Launch App Activity on Notification Click
            Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
            resultIntent.setAction(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Needed because the activity is started from a service, outside any existing task.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.putExtra("PUSH_NOTIFICATION_PAYLOAD", payload);
            // type_name must parse as an integer; null or non-numeric text throws here, the catch
            // below runs, and nothing is shown.
            if (Integer.valueOf(type)==1){
                if (NotificationHelper.isReminderDue(getApplicationContext())){
                    // Type 1 is only shown when the reminder is due
                    showNotification(getApplicationContext(), title, message, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), resultIntent, image, null, getResources().getString(R.string.default_notification_channel_id));
                }


            }else {
                // Any other type is always shown
                showNotification(getApplicationContext(), title, message, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), resultIntent, image, null, getResources().getString(R.string.default_notification_channel_id));

            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Display Simple Push Notification
     *
     * @param context      Context
     * @param title        String
     * @param message      String
     * @param time         String
     * @param intent       Intent
     * @param imageUrl     String, or null for a big text notification
     * @param object       JSONObject
     * @param channelId String
     */
    private void showNotification(Context context, String title, String message, String time, Intent intent, String imageUrl, JSONObject object, String channelId) {
        // A new helper is created for every notification shown.
        notificationHelper = new NotificationHelper(context);
        notificationHelper.showNotificationWithImage(title, message, time, intent, imageUrl, object, channelId);
    }
}
