/*
 * Builds a Bundle of event parameters and hands it to Firebase Analytics under a fixed event name,
 * with one public method per tracked occurrence. Each method puts the value of
 * CommonUtils.companion.getAndroidId under the device id key. It then adds either a formatted
 * local time under the time key (first install, start, close, piracy, media move failure) or a
 * fixed action label under the action key (the per-source save, share, delete and similar
 * methods). The static block creates the one object exposed as instance, and no method depends on
 * an earlier call in this class.
 */
package com.ns.analytics.events;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ns.whasappstatus.utils.CommonUtils;

import java.text.SimpleDateFormat;

/**
 * Sends Firebase Analytics events, each tagged with the device id and either a time or an action.
 */
public final class EventLogger {
    /**
     * Parameter key for the fixed action label; every method except the five time-stamped ones
     * uses it instead of timeKey.
     */
    private static String actionKey = "action";
    private static String appCloseEvent = "app_close";
    private static String appPiracyEvent = "app_piracy";
    private static String appStartEvent = "app_start";
    private static String dailyStatusEvent = "daily_status";
    /**
     * Parameter key present in every event this class sends, holding getAndroidId's result for the
     * context passed in.
     */
    private static String deviceIdKey = "device_id";
    private static String directMessageEvent = "direct_message";
    private static String facebookVideoEvent = "facebook_video";
    private static String firstInstalledEvent = "app_first_installed";
    private static String gbWhatsappEvent = "gbwhatsapp";
    /**
     * The single object, assigned in the static block; methods reach formatTimestamp through it,
     * which is the same object as this because the constructor is private.
     */
    public static final EventLogger instance;
    private static String instaStoryEvent = "insta_story";
    private static String instaVideoEvent = "insta_video";
    private static String mediaMoveFailEvent = "fail_to_move_media";
    private static String parallelSpaceEvent = "parallel_space";
    private static String parallelSpaceLiteEvent = "parallel_space_lite";
    /**
     * Parameter key for the formatted wall-clock string; only the five lifecycle-style events
     * carry it, so action events have no time parameter of their own in the bundle.
     */
    private static String timeKey = "time";
    private static String tiktokVideoEvent = "tiktok_video";
    private static String whatsappBusinessEvent = "whatsapp_business";
    /**
     * Event names are shared across methods: whatsapp, for example, is sent by five methods that
     * differ only in the action label, so reports must split by the action parameter to tell Save
     * from Share.
     */
    private static String whatsappEvent = "whatsapp";

    static {
        // Runs once when the class is first loaded, so instance exists before any caller can read
        // it.
        EventLogger eventLogger = new EventLogger();
        instance = eventLogger;
        // Gives each name and key field the same string as its declaration; field initializers run
        // first in textual order and this block after them, so the values here are the ones
        // methods see.
        firstInstalledEvent = "app_first_installed";
        appStartEvent = "app_start";
        appCloseEvent = "app_close";
        appPiracyEvent = "app_piracy";
        mediaMoveFailEvent = "fail_to_move_media";
        whatsappEvent = "whatsapp";
        gbWhatsappEvent = "gbwhatsapp";
        whatsappBusinessEvent = "whatsapp_business";
        parallelSpaceEvent = "parallel_space";
        parallelSpaceLiteEvent = "parallel_space_lite";
        directMessageEvent = "direct_message";
        instaVideoEvent = "insta_video";
        instaStoryEvent = "insta_story";
        facebookVideoEvent = "facebook_video";
        tiktokVideoEvent = "tiktok_video";
        dailyStatusEvent = "daily_status";
        deviceIdKey = "device_id";
        timeKey = "time";
        actionKey = "action";
    }

    /**
     * Private, so instance is the only object of this class.
     */
    private EventLogger() {
    }

    /**
     * Formats the current time as day-month-year followed by a 12-hour clock and AM/PM marker, in
     * the device's default locale and time zone; for example an instant at 15:05:09 local time
     * gives a time part of 03:05:09 PM, and 00:30:00 gives 12:30:00 AM, since hh runs 01 to 12.
     */
    private final String formatTimestamp() {
        // A new formatter per call means no SimpleDateFormat, which keeps mutable state while
        // formatting, is shared between threads that log at the same moment.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        // DateFormat.format(Object) accepts the boxed Long as milliseconds since the epoch.
        String format = simpleDateFormat.format(Long.valueOf(System.currentTimeMillis()));
        return format;
    }

    /**
     * Sends the first-install event with device id and time; nothing here checks that this really
     * is the first run, so that rests on when the caller invokes it.
     */
    public final void logAppFirstInstalled(Context context) {
        // A fresh Bundle per call keeps parameters from one event out of another.
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        // getAndroidId's result is stored as returned; how it behaves when no id is available is
        // decided in CommonUtils.
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        // Goes through instance, which is this same object.
        bundle.putString(timeKey, instance.formatTimestamp());
        // getInstance is called on every log rather than cached, so the method needs only the
        // context it is given.
        FirebaseAnalytics.getInstance(context).logEvent(firstInstalledEvent, bundle);
    }

    /**
     * Same two parameters as the first-install event; start and close differ only in event name,
     * so pairing them per device relies on the time strings, which have one-second resolution and
     * are in local time.
     */
    public final void logAppStart(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(timeKey, instance.formatTimestamp());
        FirebaseAnalytics.getInstance(context).logEvent(appStartEvent, bundle);
    }

    /**
     * Carries the time so a close can be matched against a start from the same device id.
     */
    public final void logAppClose(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(timeKey, instance.formatTimestamp());
        FirebaseAnalytics.getInstance(context).logEvent(appCloseEvent, bundle);
    }

    /**
     * Sends unconditionally; the decision that piracy occurred is made entirely by the caller.
     */
    public final void logAppPiracy(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(timeKey, instance.formatTimestamp());
        FirebaseAnalytics.getInstance(context).logEvent(appPiracyEvent, bundle);
    }

    /**
     * Reports a failed media move with only the device id and time; no path or error detail is
     * included.
     */
    public final void logMediaMoveFailure(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(timeKey, instance.formatTimestamp());
        FirebaseAnalytics.getInstance(context).logEvent(mediaMoveFailEvent, bundle);
    }

    /**
     * Action events start here: device id plus a fixed label, sent under the source's event name.
     * Save, Share, SaveAll, Delete and Rename all go to whatsapp, so the label alone tells them
     * apart.
     */
    public final void logWhatsappSave(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        // Labels are case-sensitive values in the reports; SaveAll is one word, unlike the spaced
        // Story and Daily Status labels further down.
        bundle.putString(actionKey, "Save");
        FirebaseAnalytics.getInstance(context).logEvent(whatsappEvent, bundle);
    }

    public final void logWhatsappShare(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Share");
        FirebaseAnalytics.getInstance(context).logEvent(whatsappEvent, bundle);
    }

    public final void logWhatsappSaveAll(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "SaveAll");
        FirebaseAnalytics.getInstance(context).logEvent(whatsappEvent, bundle);
    }

    public final void logWhatsappDelete(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Delete");
        FirebaseAnalytics.getInstance(context).logEvent(whatsappEvent, bundle);
    }

    public final void logWhatsappRename(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Rename");
        FirebaseAnalytics.getInstance(context).logEvent(whatsappEvent, bundle);
    }

    /**
     * The same five labels as the whatsapp group but under gbwhatsapp, so per-source totals come
     * from the event name and per-action totals from the label.
     */
    public final void logGbWhatsappSave(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Save");
        FirebaseAnalytics.getInstance(context).logEvent(gbWhatsappEvent, bundle);
    }

    public final void logGbWhatsappShare(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Share");
        FirebaseAnalytics.getInstance(context).logEvent(gbWhatsappEvent, bundle);
    }

    public final void logGbWhatsappSaveAll(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "SaveAll");
        FirebaseAnalytics.getInstance(context).logEvent(gbWhatsappEvent, bundle);
    }

    public final void logGbWhatsappDelete(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Delete");
        FirebaseAnalytics.getInstance(context).logEvent(gbWhatsappEvent, bundle);
    }

    public final void logGbWhatsappRename(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Rename");
        FirebaseAnalytics.getInstance(context).logEvent(gbWhatsappEvent, bundle);
    }

    /**
     * whatsapp_business group, again with Save, Share, SaveAll, Delete and Rename.
     */
    public final void logWhatsappBusinessSave(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Save");
        FirebaseAnalytics.getInstance(context).logEvent(whatsappBusinessEvent, bundle);
    }

    public final void logWhatsappBusinessShare(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Share");
        FirebaseAnalytics.getInstance(context).logEvent(whatsappBusinessEvent, bundle);
    }

    public final void logWhatsappBusinessSaveAll(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "SaveAll");
        FirebaseAnalytics.getInstance(context).logEvent(whatsappBusinessEvent, bundle);
    }

    public final void logWhatsappBusinessDelete(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Delete");
        FirebaseAnalytics.getInstance(context).logEvent(whatsappBusinessEvent, bundle);
    }

    public final void logWhatsappBusinessRename(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Rename");
        FirebaseAnalytics.getInstance(context).logEvent(whatsappBusinessEvent, bundle);
    }

    /**
     * parallel_space group; parallel_space_lite below is a separate event name, so the two are
     * counted apart even for the same action.
     */
    public final void logParallelSpaceSave(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Save");
        FirebaseAnalytics.getInstance(context).logEvent(parallelSpaceEvent, bundle);
    }

    public final void logParallelSpaceShare(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Share");
        FirebaseAnalytics.getInstance(context).logEvent(parallelSpaceEvent, bundle);
    }

    public final void logParallelSpaceSaveAll(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "SaveAll");
        FirebaseAnalytics.getInstance(context).logEvent(parallelSpaceEvent, bundle);
    }

    public final void logParallelSpaceDelete(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Delete");
        FirebaseAnalytics.getInstance(context).logEvent(parallelSpaceEvent, bundle);
    }

    public final void logParallelSpaceRename(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Rename");
        FirebaseAnalytics.getInstance(context).logEvent(parallelSpaceEvent, bundle);
    }

    /**
     * parallel_space_lite group, mirroring the five labels of parallel_space.
     */
    public final void logParallelSpaceLiteSave(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Save");
        FirebaseAnalytics.getInstance(context).logEvent(parallelSpaceLiteEvent, bundle);
    }

    public final void logParallelSpaceLiteShare(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Share");
        FirebaseAnalytics.getInstance(context).logEvent(parallelSpaceLiteEvent, bundle);
    }

    public final void logParallelSpaceLiteSaveAll(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "SaveAll");
        FirebaseAnalytics.getInstance(context).logEvent(parallelSpaceLiteEvent, bundle);
    }

    public final void logParallelSpaceLiteDelete(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Delete");
        FirebaseAnalytics.getInstance(context).logEvent(parallelSpaceLiteEvent, bundle);
    }

    public final void logParallelSpaceLiteRename(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Rename");
        FirebaseAnalytics.getInstance(context).logEvent(parallelSpaceLiteEvent, bundle);
    }

    /**
     * insta_video uses Share, Download, Repost and Delete; Repost appears in no other group.
     */
    public final void logInstaVideoShare(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Share");
        FirebaseAnalytics.getInstance(context).logEvent(instaVideoEvent, bundle);
    }

    public final void logInstaVideoDownload(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Download");
        FirebaseAnalytics.getInstance(context).logEvent(instaVideoEvent, bundle);
    }

    public final void logInstaVideoRepost(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Repost");
        FirebaseAnalytics.getInstance(context).logEvent(instaVideoEvent, bundle);
    }

    public final void logInstaVideoDelete(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Delete");
        FirebaseAnalytics.getInstance(context).logEvent(instaVideoEvent, bundle);
    }

    /**
     * insta_story labels carry a Story prefix, as in Story Share, so they stay distinct from
     * insta_video's Share even if reports merge the two event names.
     */
    public final void logInstaStoryShare(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Story Share");
        FirebaseAnalytics.getInstance(context).logEvent(instaStoryEvent, bundle);
    }

    public final void logInstaStorySave(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Story Save");
        FirebaseAnalytics.getInstance(context).logEvent(instaStoryEvent, bundle);
    }

    public final void logInstaStoryDelete(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Story Delete");
        FirebaseAnalytics.getInstance(context).logEvent(instaStoryEvent, bundle);
    }

    /**
     * facebook_video includes Watch, the one label that describes playback rather than a file
     * operation.
     */
    public final void logFacebookVideoWatch(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Watch");
        FirebaseAnalytics.getInstance(context).logEvent(facebookVideoEvent, bundle);
    }

    public final void logFacebookVideoShare(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Share");
        FirebaseAnalytics.getInstance(context).logEvent(facebookVideoEvent, bundle);
    }

    public final void logFacebookVideoDownload(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Download");
        FirebaseAnalytics.getInstance(context).logEvent(facebookVideoEvent, bundle);
    }

    public final void logFacebookVideoDelete(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Delete");
        FirebaseAnalytics.getInstance(context).logEvent(facebookVideoEvent, bundle);
    }

    /**
     * Clicked goes under the same tiktok_video name as downloads and shares, so click counts come
     * only from the label.
     */
    public final void logTiktokClicked(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Clicked");
        FirebaseAnalytics.getInstance(context).logEvent(tiktokVideoEvent, bundle);
    }

    public final void logTiktokDownload(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Download");
        FirebaseAnalytics.getInstance(context).logEvent(tiktokVideoEvent, bundle);
    }

    public final void logTiktokDelete(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Delete");
        FirebaseAnalytics.getInstance(context).logEvent(tiktokVideoEvent, bundle);
    }

    public final void logTiktokShare(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Share");
        FirebaseAnalytics.getInstance(context).logEvent(tiktokVideoEvent, bundle);
    }

    /**
     * The only method sending direct_message, always with the label Send.
     */
    public final void logDirectMessageSend(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Send");
        FirebaseAnalytics.getInstance(context).logEvent(directMessageEvent, bundle);
    }

    /**
     * daily_status labels repeat the feature name in the text, as in Daily Status Save.
     */
    public final void logDailyStatusSave(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Daily Status Save");
        FirebaseAnalytics.getInstance(context).logEvent(dailyStatusEvent, bundle);
    }

    /**
     * Last of the action events; like the rest of them it adds no time parameter.
     */
    public final void logDailyStatusShare(Context context) {
        Bundle bundle = new Bundle();
        CommonUtils.Companion companion = CommonUtils.companion;
        bundle.putString(deviceIdKey, companion.getAndroidId(context));
        bundle.putString(actionKey, "Daily Status Share");
        FirebaseAnalytics.getInstance(context).logEvent(dailyStatusEvent, bundle);
    }
}
