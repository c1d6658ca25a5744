/*
 * Exercises two rating flows of the main screen: the exit prompt, gated by the remote config flag
 * should_show_on_app_exit, and the star-rating dialog shown at startup when AppStartCount is
 * seeded to 5. Each test seeds preferences or remote config before AppRun.startMain. It then walks
 * the dialogs through answer, which checks the question on screen before pressing a button, and
 * reads the started intents or the RateAppShown flag. The feedback paths call installGmail first
 * so the mail intent resolves to the compose activity in GMAIL.
 */
package com.ns.whasappstatus.activity;

import static com.ns.testsupport.AppRun.find;
import static com.ns.testsupport.AppRun.latestDialog;
import static com.ns.testsupport.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ns.testsupport.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class RateAndFeedbackTest {

    /**
     * Market URI of the app's own package; both the exit prompt's yes path and a good star rating
     * are expected to end here.
     */
    private static final String STORE_PAGE = "market://details?id=com.whazappstatus.mage";
    /**
     * Compose activity that installGmail registers; feedback intents are expected to name it as
     * their component.
     */
    private static final ComponentName GMAIL =
            new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

    @Before
    public void prepare() throws Exception {
        AppRun.prepare();
    }

    @Test
    public void exitPromptYesAsksForRatingAndOpensStorePage() throws Exception {
        AppRun.remoteConfig("should_show_on_app_exit", "true");
        MainActivity activity = AppRun.startMain();

        // The first back press shows the prompt and does not close, which is why the activity is
        // not finishing yet.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        answer("Do you like Status Saver?", DialogInterface.BUTTON_POSITIVE);
        answer("Can you spent just a minute to rate the app and help others to find best app ?",
                DialogInterface.BUTTON_POSITIVE);

        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("RateAppShown", false));
        // With RateAppShown now stored, a second back press skips the prompt and finishes at once.
        activity.onBackPressed();
        assertTrue("asked once", activity.isFinishing());
    }

    @Test
    public void exitPromptNoAsksForFeedbackAndOpensMail() throws Exception {
        installGmail();
        AppRun.remoteConfig("should_show_on_app_exit", "true");
        MainActivity activity = AppRun.startMain();

        activity.onBackPressed();
        answer("Do you like Status Saver?", DialogInterface.BUTTON_NEGATIVE);
        answer("Can you spent just few minutes to help developers to improve the app by sending feedback ?",
                DialogInterface.BUTTON_POSITIVE);

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GMAIL, mail.getComponent());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Feedback of Status Saver V:1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void declinedFollowUpClosesTheApp() throws Exception {
        AppRun.remoteConfig("should_show_on_app_exit", "true");
        MainActivity activity = AppRun.startMain();

        activity.onBackPressed();
        answer("Do you like Status Saver?", DialogInterface.BUTTON_POSITIVE);
        answer("Can you spent just a minute to rate the app and help others to find best app ?",
                DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutRemoteConfigExitClosesAtOnce() throws Exception {
        AppRun.remoteConfig("should_show_on_app_exit", "false");
        MainActivity activity = AppRun.startMain();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goodStarRatingAfterEnoughStartsLeadsToStorePage() throws Exception {
        // Five starts is the seeded count at which these tests expect the rating dialog on
        // startup.
        prefs().edit().putInt("AppStartCount", 5).commit();
        MainActivity activity = AppRun.startMain();

        AlertDialog rating = (AlertDialog) latestDialog();
        // The bar and the comment box are looked up by type inside the dialog's decor view.
        find(rating.getWindow().getDecorView(), RatingBar.class).setRating(5);
        AppRun.answer(DialogInterface.BUTTON_POSITIVE);
        // The flag is already set once the rating is confirmed, before the follow-up store
        // question is answered.
        assertTrue(prefs().getBoolean("RateAppShown", false));
        answer("Thank you! Would you rate the app on Play Store too?", DialogInterface.BUTTON_POSITIVE);

        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void poorStarRatingSendsTheCommentAsFeedback() throws Exception {
        installGmail();
        prefs().edit().putInt("AppStartCount", 5).commit();
        MainActivity activity = AppRun.startMain();

        AlertDialog rating = (AlertDialog) latestDialog();
        // Two stars takes the feedback branch instead of the store question, and the comment typed
        // next becomes the mail body.
        find(rating.getWindow().getDecorView(), RatingBar.class).setRating(2);
        find(rating.getWindow().getDecorView(), EditText.class).setText("Too slow");
        AppRun.answer(DialogInterface.BUTTON_POSITIVE);

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GMAIL, mail.getComponent());
        assertEquals("Too slow", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void laterAsksAgainAfterMoreStartsAndNeverStopsAsking() throws Exception {
        prefs().edit().putInt("AppStartCount", 5).commit();
        AppRun.startMain();
        // The neutral button resets AppStartCount to 0 without setting RateAppShown, so the dialog
        // returns when the count reaches 5 again. The negative button on the second start does set
        // the flag.
        AppRun.answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs().getInt("AppStartCount", -1));
        assertFalse(prefs().getBoolean("RateAppShown", false));

        prefs().edit().putInt("AppStartCount", 5).commit();
        AppRun.startMain();
        AppRun.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("RateAppShown", false));
    }

    /** Checks the prompt on screen and taps one of its buttons. */
    private static void answer(String question, int button) {
        // The cast expects each prompt to be an AndroidX AlertDialog.
        AlertDialog prompt = (AlertDialog) latestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(question, ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        AppRun.answer(button);
    }

    private static void installGmail() {
        ShadowPackageManager packages = shadowOf(AppRun.app().getPackageManager());
        packages.addActivityIfNotPresent(GMAIL);
        // Only a SEND intent typed text/html resolves to this activity.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        try {
            // addDataType declares the checked MalformedMimeTypeException; rethrowing it as
            // AssertionError fails the test and does not swallow it.
            send.addDataType("text/html");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        packages.addIntentFilterForActivity(GMAIL, send);
    }
}
