/*
 * Keeps a login cookie string in the app preferences through PreferenceHelper, clears the WebView
 * cookie store, and checks a cookie string for a session id. The saved string and the WebView
 * store are separate: clearCookies leaves the saved preference untouched. PreferenceHelper must be
 * initialised before getCookie or setCookie runs.
 */
package com.ns.whasappstatus.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public final class CookieHelper {

        public static String getCookie() {
            return PreferenceHelper.Companion.getString("InstagramCookiesForWhasAppStatus", "");
        }

        public static void setCookie(String cookie) {
            PreferenceHelper.Companion.putString("InstagramCookiesForWhasAppStatus", cookie);
        }

        @SuppressLint("Deprecated")
        public static void clearCookies(Context context) {
            // Before API 21 the cookies are cleared through a CookieSyncManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A null callback means no completion is reported; flush then persists the cookie
                // store.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        }




        public static boolean hasSessionId(String cookie) {
            // true when the cookie string carries a session id
            if (cookie != null) {
                // A plain substring test, so "sessionid" anywhere in the string counts, for
                // example as part of a longer name.
                return cookie.contains("sessionid");
            }
            return false;
        }

}
