/*
 * Wraps one SharedPreferences file and a single shared editor in static fields. Typed getters and
 * putters are reached either through the Companion instance or through static methods that forward
 * to it. initPreferences must run first: until then both fields are null, and every get or put
 * throws NullPointerException. Each put commits at once on the calling thread and ignores the
 * boolean that commit returns.
 */
package com.ns.whasappstatus.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceHelper {

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    /**
     * The Companion constructor is private, so this is the only instance.
     */
    public static final Companion Companion = new Companion();
    /** The same instance, for Java callers that write PreferenceHelper.companion. */
    public static final Companion companion = Companion;
    private static final String[] adAppIds={"pub-0000000000000000"};

    public static final SharedPreferences.Editor getEditor() {
        return editor;
    }

    public static final String[] getAdAppIds() {
        return adAppIds;
    }

    public static final SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static final void setEditor(SharedPreferences.Editor newEditor) {
        editor = newEditor;
    }

    public static final void setSharedPreferences(SharedPreferences newPreferences) {
        sharedPreferences = newPreferences;
    }

    // Static forms of the Companion calls, for Kotlin callers that write PreferenceHelper.getString(...).
    public static final String getString(String prefName, String value) {
        return Companion.getString(prefName, value);
    }

    public static final void putString(String prefName, String value) {
        Companion.putString(prefName, value);
    }

    public static final boolean getBoolean(String prefName, boolean value) {
        return Companion.getBoolean(prefName, value);
    }

    public static final void putBoolean(String prefName, boolean value) {
        Companion.putBoolean(prefName, value);
    }

    public static final int getInt(String prefName, int value) {
        return Companion.getInt(prefName, value);
    }

    public static final void putInt(String prefName, int value) {
        Companion.putInt(prefName, value);
    }

    public static final void putLong(String prefName, long value) {
        Companion.putLong(prefName, value);
    }

    public static final class Companion {
        public final String[] getAdAppIds() {
            return PreferenceHelper.getAdAppIds();
        }

        public final void putInt(String prefName, int value) {
            SharedPreferences.Editor prefsEditor = getEditor();
            prefsEditor.putInt(prefName,value).commit();
        }

        private Companion() {
        }

        public final void initPreferences(Context context) {
            // MODE_PRIVATE limits the file to this app. Calling this again replaces both the
            // stored preferences and the editor.
            SharedPreferences preferences = context.getSharedPreferences("WhasAppStatusPreferenceUtils", Context.MODE_PRIVATE);
            setSharedPreferences(preferences);
            SharedPreferences.Editor newEditor = getSharedPreferences().edit();
            // One editor is reused for every put, so changes from all callers go through the same
            // object.
            setEditor(newEditor);


        }


        public final void putString(String prefName, String value) {
            SharedPreferences.Editor prefsEditor = getEditor();

            // commit blocks until the value is written, so a put from the main thread does disk
            // work there.
            prefsEditor.putString(prefName,value).commit();
        }

        public final void putBoolean(String prefName, boolean value) {
            SharedPreferences.Editor prefsEditor = getEditor();

            prefsEditor.putBoolean(prefName,value).commit();
        }

        public final int getInt(String prefName, int value) {
            SharedPreferences preferences = getSharedPreferences();
            // A key saved under another type, for example with putString, makes getInt throw
            // ClassCastException rather than return the default.
            return preferences.getInt(prefName,value);
        }

        public final void putLong(String prefName, long value) {
            SharedPreferences.Editor prefsEditor = getEditor();
            prefsEditor.putLong(prefName, value).commit();

        }


        public final String getString(String prefName, String value) {
            SharedPreferences preferences = getSharedPreferences();
            String storedValue = preferences.getString(prefName,value);
            if (storedValue == null) {
                // A null result comes from an absent key with a null default, for example
                // getString("k", null) on a fresh file. That case throws here instead of returning
                // null.
                throw new NullPointerException();
            }
            return storedValue;
        }

        public final boolean getBoolean(String prefName, boolean value) {
            SharedPreferences preferences = getSharedPreferences();
            return preferences.getBoolean(prefName,value);
        }

        public final long getLong(String prefName, long defaultValue) {
            SharedPreferences preferences = getSharedPreferences();
            // NtpTimeUtils reads the first install time through this method and treats the default
            // of 0 as not recorded.
            return preferences.getLong(prefName,defaultValue);
        }
    }
}
