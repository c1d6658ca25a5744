/*
 * Drives the direct-chat dialog opened from the main activity's menu: choosing a country code in a
 * second dialog, typing a number and message, and checking the WhatsApp intent that Send starts,
 * plus the error for an empty number. lineOf finds a country's row by reading the raw
 * country_codes resource line by line, so it relies on the picker listing countries in that file's
 * order. layOut gives the RecyclerView fixed bounds so the scrolled-to row gets a view holder that
 * can be clicked.
 */
package com.ns.whasappstatus.activity;

import static com.ns.testsupport.AppRun.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.ns.testsupport.AppRun;
import com.whazappstatus.mage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class DirectChatTest {

    @Before
    public void prepare() throws Exception {
        AppRun.prepare();
    }

    @Test
    public void directChatOpensWhatsAppChatForTypedNumber() throws Exception {
        MainActivity activity = AppRun.startMain();
        shadowOf(activity).clickMenuItem(R.id.action_direct_chat);
        Dialog chat = latestDialog();

        chat.findViewById(R.id.llCountryCode).performClick();
        Dialog picker = latestDialog();
        // The picker must be a new dialog; if latestDialog returned the chat dialog again, the
        // lookups below would search the wrong view tree.
        assertNotSame(chat, picker);
        RecyclerView countries = picker.findViewById(R.id.rvCountryCodes);
        int india = lineOf("India;");
        countries.scrollToPosition(india);
        // Without a measure and layout pass the RecyclerView has created no view holders, and
        // findViewHolderForAdapterPosition would return null.
        layOut(countries);
        countries.findViewHolderForAdapterPosition(india).itemView.performClick();
        assertFalse(picker.isShowing());
        assertEquals("IN +91", ((TextView) chat.findViewById(R.id.tvCountryCode)).getText().toString());

        ((EditText) chat.findViewById(R.id.etMobileNumber)).setText("98765 43210");
        ((EditText) chat.findViewById(R.id.etMessage)).setText("Hi there");
        chat.findViewById(R.id.btnSend).performClick();

        Intent chatIntent = shadowOf(activity).getNextStartedActivity();
        // "98765 43210" loses its space and gains the picked code 91 without the plus, giving
        // phone=919876543210, while the message is URL-encoded so its space becomes a plus sign.
        assertEquals("whatsapp://send/?text=Hi+there&phone=919876543210", chatIntent.getDataString());
        assertFalse(chat.isShowing());
    }

    @Test
    public void emptyNumberIsRefusedUntilOneIsTyped() throws Exception {
        MainActivity activity = AppRun.startMain();
        shadowOf(activity).clickMenuItem(R.id.action_direct_chat);
        Dialog chat = latestDialog();
        TextInputLayout numberLayout = chat.findViewById(R.id.tilMobileNumber);

        ((EditText) chat.findViewById(R.id.etMobileNumber)).setText(" - ");
        // A number made only of a space, a dash and a space must count as empty, so separators are
        // dropped before the emptiness check.
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals(activity.getString(R.string.direct_chat_empty_number), numberLayout.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) chat.findViewById(R.id.etMobileNumber)).setText("5");
        // Typing a digit is expected to clear the error at once, before Send is pressed again.
        assertNull(numberLayout.getError());
        chat.findViewById(R.id.ivClose).performClick();
        assertFalse(chat.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static int lineOf(String prefix) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AppRun.app().getResources().openRawResource(R.raw.country_codes)))) {
            int index = 0;
            // index counts from 0 like adapter positions, and the loop update reads the next line
            // and advances index together, so both stay in step.
            for (String line = reader.readLine(); line != null; line = reader.readLine(), index++) {
                if (line.startsWith(prefix)) {
                    return index;
                }
            }
        }
        // Reached only when no line of the resource starts with prefix.
        throw new AssertionError(prefix + " is not listed");
    }

    private static void layOut(View view) {
        // Fixed EXACTLY bounds of 720 by 800 pixels, so the layout does not depend on any parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 800);
    }
}
