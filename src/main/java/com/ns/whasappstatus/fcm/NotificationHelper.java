/*
 * Builds and posts notifications for pushed messages and tracks when the app was last opened.
 * showNotificationWithImage is the entry point: with a usable image address it downloads the
 * picture and posts a big-picture notification, falling back to a big-text one if decoding fails;
 * with no address it posts a big-text notification and also plays the bundled sound. isReminderDue
 * and recordLastOpened share the "LastOpenedAt" value in the "WhasAppStatusPreferenceUtils"
 * preferences. The instance methods all post through the Context given to the constructor.
 */
package com.ns.whasappstatus.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.whazappstatus.mage.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class NotificationHelper {

    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch millis for
     * setWhen; text that does not parse leaves the result at 0.
     */
    public static long parseTimestamp(String time) {
        long startTime = 0L;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(time);

            startTime = date.getTime();


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startTime;
    }

    /**
     * Passes a null image, so it always takes the big-text path and plays the sound.
     */
    public void showNotification(String title, String message, String time, Intent intent, JSONObject object, String channelId) {
        showNotificationWithImage(title, message, time, intent, null, object, channelId);
    }

    public void showNotificationWithImage(String title, String message, String time, Intent intent, String imageUrl, JSONObject object, String channelId) {

        // A null or empty message stops here, before any PendingIntent, download or channel is
        // created.
        if (TextUtils.isEmpty(message))
            return;

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so
        // a tap delivers the extras attached to this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);


        // Raw resource named "notification" in this package, set as the notification's sound.
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/notification");
        if (!TextUtils.isEmpty(imageUrl)) {

            // The address must be longer than four characters and match Patterns.WEB_URL before
            // any network request is made.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {

                Bitmap bitmap = downloadBitmap(imageUrl);
                if (bitmap != null) {
                    postBigPictureNotification(bitmap, builder, R.drawable.download,
                            title, message, time, pendingIntent, uri, object, channelId);
                } else {
                    postNotification(builder, R.drawable.download,
                            title, message, time, pendingIntent, uri, object, channelId);
                }
            }
        } else {
            // Without an image address the sound is played directly as well as set on the builder.
            postNotification(builder, R.drawable.download,
                    title, message, time, pendingIntent, uri, object, channelId);
            playNotificationSound();
        }
    }

    /**
     * Checks if the reminder  is due
     *
     * @param context application context
     * @return true if last opened date is seven days behind the current time
     */
    public static boolean isReminderDue(Context context) {

        boolean isReminderDue = false;

        long currentTimeInMillis = System.currentTimeMillis();
        SharedPreferences preferences = context.getSharedPreferences("WhasAppStatusPreferenceUtils", Context.MODE_PRIVATE);
        // 0 is both the stored default and the "never recorded" marker tested below.
        long lastOpenedAt = preferences.getLong("LastOpenedAt", 0);

        // Nothing recorded yet, so the reminder counts as due
        if (lastOpenedAt == 0) {
            isReminderDue = true;
        } else {

            long diff =
                    currentTimeInMillis -
                            lastOpenedAt;
            // Integer division floors to whole days: a gap of 6.9 days gives 6 and is not due,
            // while 8 days (691,200,000 ms) gives 8 and is due.
            long daysCount =
                    diff / (24 * 60 * 60 * 1000);

            if ((int) daysCount >= 7) {
                isReminderDue = true;
            }
        }

        return isReminderDue;
    }

    /**
     * Big-text style keeps long messages readable when expanded; the same builder settings are
     * used as in the picture variant.
     */
    private void postNotification(NotificationCompat.Builder builder, int icon, String title, String message, String time, PendingIntent pendingIntent, Uri uri, JSONObject object, String channelId) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        builder.setSmallIcon(icon);
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setTicker(title);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentIntent(pendingIntent);
        builder.setSound(uri);
        builder.setStyle(bigTextStyle);
        builder.setWhen(parseTimestamp(time));
        builder.setContentText(message);
        builder.setChannelId(channelId);

        Notification buildNotification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification needs a channel; creating one whose id already exists
        // leaves its importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Status Saver Channel", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The current time, truncated to int, serves as the notification id, so separate posts
        // usually get different ids.
        notificationManager.notify((int) System.currentTimeMillis(), buildNotification);
    }

    private void postBigPictureNotification(Bitmap bitmap, NotificationCompat.Builder builder, int icon, String title, String message, String time, PendingIntent pendingIntent, Uri uri, JSONObject object, String channelId) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // Html.fromHtml strips markup for the summary line, while the content text keeps the raw
        // message.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);
        builder.setSmallIcon(icon);
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setTicker(title);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentIntent(pendingIntent);
        builder.setSound(uri);
        builder.setStyle(bigPictureStyle);
        builder.setWhen(parseTimestamp(time));
        builder.setContentText(message);
        builder.setChannelId(channelId);

        Notification buildNotification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Status Saver Channel", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify((int) System.currentTimeMillis(), buildNotification);
    }

    /**
     * Returns null when the connection or read throws an IOException, or when BitmapFactory cannot
     * decode the stream.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) imageUrl.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            // The stream is closed by try-with-resources before the finally block disconnects.
            try (InputStream in = httpURLConnection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                httpURLConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Playing notification sound
     */
    public void playNotificationSound() {

        try {
            // Same raw resource as the builder's sound, played at once through a Ringtone.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/notification");
            Ringtone ringtone = RingtoneManager.getRingtone(context, alarmSound);
            // A null ringtone or a failed playback is caught below and only logged.
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the seven-day reminder window; commit writes synchronously, so a following
     * isReminderDue call sees the new value.
     */
    public static void recordLastOpened(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("WhasAppStatusPreferenceUtils", Context.MODE_PRIVATE);
        preferences.edit().putLong("LastOpenedAt", System.currentTimeMillis()).commit();
    }
}
