/*
 * Robolectric tests that feed push data maps through AppRun.deliverPush and then read back what
 * the shadow NotificationManager recorded. Each map carries "title", "message" and "type_name",
 * which message() builds. An "image" address switches the style from big text to big picture, and
 * type "1" is shown only once "LastOpenedAt" is at least seven days old. A missing "message" or a
 * non-numeric type shows nothing. The last two tests follow the "is_subscribe_to_topic" flag: a
 * new token clears it, MainActivity queues a topic subscription while it is false, and
 * TopicSubscribeListener sets it only on a successful task.
 */
package com.ns.whasappstatus.fcm;

import static com.ns.testsupport.AppRun.app;
import static com.ns.testsupport.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.tasks.Tasks;
import com.ns.standin.FileHostStandIn;
import com.ns.standin.StandInServer;
import com.ns.testsupport.AppRun;
import com.ns.whasappstatus.activity.SplashActivity;
import com.ns.whasappstatus.activity.TopicSubscribeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startProcess() throws Exception {
        AppRun.prepare();
    }

    @After
    public void stopImageHost() throws Exception {
        StandInServer.unregister("push-images.example");
    }

    @Test
    public void dataMessageShowsBigTextNotificationThatOpensTheApp() throws Exception {
        // Rounded down to the whole second, so the lower bound still admits a post time with no
        // milliseconds; 5 432 ms becomes 5 000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        AppRun.deliverPush(message("New statuses", "Fresh statuses are waiting", "2"));

        List<Notification> posted = posted();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New statuses", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fresh statuses are waiting", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(app().getString(com.whazappstatus.mage.R.string.default_notification_channel_id), notification.getChannelId());
        assertTrue("posted at the time it came", notification.when >= before && notification.when <= System.currentTimeMillis());
        // getSavedIntent gives the Intent wrapped in the notification's PendingIntent, which is
        // what tapping the notification would launch.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertNotNull(opens.getSerializableExtra("PUSH_NOTIFICATION_PAYLOAD"));
    }

    @Test
    public void imageAddressMakesBigPictureNotification() throws Exception {
        // A 40 by 20 picture is written as PNG into the temporary folder, which the file host then
        // serves as offer.png.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "offer.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers the folder under this host name so the image address in the message resolves
        // to the file above; stopImageHost removes the registration after each test.
        FileHostStandIn.serve("push-images.example", folder.getRoot());
        Map<String, String> data = message("Offer", "See what is new", "2");
        data.put("image", "https://push-images.example/offer.png");
        AppRun.deliverPush(data);

        Notification notification = posted().get(0);
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void reminderOnlyAfterSevenDaysUnopened() throws Exception {
        // This is one minute short of seven days, so the type "1" reminder must stay hidden.
        prefs().edit().putLong("LastOpenedAt", System.currentTimeMillis() - 7 * DAY + 60000).commit();
        AppRun.deliverPush(message("We miss you", "Come back", "1"));
        assertTrue(posted().isEmpty());

        // This is exactly seven days, and a little more by the time the message is handled, so the
        // same reminder is now posted.
        prefs().edit().putLong("LastOpenedAt", System.currentTimeMillis() - 7 * DAY).commit();
        AppRun.deliverPush(message("We miss you", "Come back", "1"));
        assertEquals(1, posted().size());
    }

    @Test
    public void messageWithoutNumericTypeOrWithoutTextShowsNothing() throws Exception {
        // "news" is not a number, so this message is dropped.
        AppRun.deliverPush(message("News", "Something", "news"));
        Map<String, String> noText = message("News", "Something", "2");
        // Without the "message" key there is no text, so this message is dropped too, even though
        // its type "2" is valid.
        noText.remove("message");
        AppRun.deliverPush(noText);
        assertTrue(posted().isEmpty());
    }

    @Test
    public void newTokenClearsTopicFlagAndMainActivitySubscribesAgain() throws Exception {
        prefs().edit().putBoolean("is_subscribe_to_topic", true).commit();
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        // This is the action and extra that FirebaseMessagingService routes to onNewToken, which
        // runs the app's token handling without a real token refresh.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "new-token"));
        // The default is true, so this passes only if the flag was written back as false, not
        // merely removed.
        assertFalse(prefs().getBoolean("is_subscribe_to_topic", true));

        AppRun.startMain();
        // "S!status_saver" is the entry the Firebase topic queue holds for a pending subscription
        // to status_saver, so it shows MainActivity asked again.
        AppRun.waitFor("the topic subscription", () -> topicQueue().contains("S!status_saver"));
    }

    @Test
    public void subscribedTopicIsNotAskedAgainAndOnlySuccessIsStored() throws Exception {
        prefs().edit().putBoolean("is_subscribe_to_topic", true).commit();
        AppRun.startMain();
        // Gives MainActivity time to queue a subscription, so the next check shows that none was
        // queued.
        Thread.sleep(500);
        // The check matches the bare topic name, so any queued operation on it fails the test,
        // whatever its prefix.
        assertFalse(topicQueue().contains("status_saver"));

        prefs().edit().putBoolean("is_subscribe_to_topic", false).commit();
        // A failed task must leave the flag false; the default of true at the next line catches a
        // removed key.
        TopicSubscribeListener.INSTANCE.onComplete(Tasks.<Void>forException(new Exception("offline")));
        assertFalse(prefs().getBoolean("is_subscribe_to_topic", true));
        TopicSubscribeListener.INSTANCE.onComplete(Tasks.<Void>forResult(null));
        assertTrue(prefs().getBoolean("is_subscribe_to_topic", false));
    }

    private static Map<String, String> message(String title, String text, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("message", text);
        data.put("type_name", type);
        return data;
    }

    /**
     * Every notification the shadow manager has recorded in this test, in posting order.
     */
    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Reads the queue Firebase keeps in its own preferences file; it is an empty string when
     * nothing was ever queued.
     */
    private static String topicQueue() {
        return app().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
    }
}
