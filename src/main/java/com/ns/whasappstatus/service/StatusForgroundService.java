/*
 * Foreground service that watches status source directories and reacts to new files in them. A
 * start intent posts the service notification through ServiceNotificationTask and, if the storage
 * permission is granted, puts one FileObserver on each source directory listed by CommonUtils.
 * Observer events pass through dispatchFileEvent to onFileEvent, which sends finished or moved-in
 * files to handleNewFile. Based on the action of the latest start intent, handleNewFile either
 * posts a notification or posts one and copies the file into the matching save directory. An
 * intent whose action is "stop" tears down the observers and the foreground state. The watching
 * flag and the observer list are static, so they are shared by every instance in the process.
 */
package com.ns.whasappstatus.service;

import android.Manifest;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.FileObserver;
import android.util.Log;
import android.widget.Toast;

import com.ns.whasappstatus.utils.CommonUtils;
import com.whazappstatus.mage.R;

import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class StatusForgroundService extends IntentService {
    /**
     * onStartCommand skips starting work while this is true. Only stopService clears it, so
     * repeated start intents never add a second set of observers.
     */
    private static boolean isWatching = false;
    /**
     * Every active observer is kept here so it can be stopped later. The list is null whenever
     * nothing is being watched.
     */
    private static ArrayList<FileObserver> fileObservers = null;
    /**
     * Holds the "action" extra of the most recent start intent. handleNewFile compares it with
     * preference key strings to pick notify-only or auto-save. It is "" until the first start.
     */
    private String lastAction;

    public StatusForgroundService() {
        // IntentService uses this name for its worker thread.
        super("TheirService");
        lastAction = "";
    }

    /**
     * The flag and the observers are cleared before stopForeground(true) removes the notification
     * and stopSelf ends the service, so a later start intent begins watching again.
     */
    private final void stopService() {
        isWatching = false;
        stopFileObservers();
        logMessage("Stop foreground service.");
        stopForeground(true);
        stopSelf();
    }

    /**
     * Each observer is stopped so no more events arrive, and the list is then dropped so the next
     * watch starts empty.
     */
    private final void stopFileObservers() {
        if (fileObservers != null) {
            if (fileObservers == null) Intrinsics.throwNpe();
            Iterator<FileObserver> iterator = fileObservers.iterator();
            while (iterator.hasNext()) {
                FileObserver observer = iterator.next();
                observer.stopWatching();
            }
            if (fileObservers != null) fileObservers.clear();
            fileObservers = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logMessage("onDestroy.");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logMessage("onHandleIntent.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        logMessage("onStartCommand.");
        // title and message are only needed when work is started. action is required on every
        // intent.
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String action = intent.getStringExtra("action");
        Intrinsics.checkExpressionValueIsNotNull(action, "intent.getStringExtra(\"action\")");
        // The action is stored before branching. An intent sent while already watching therefore
        // switches handleNewFile between notify and auto-save without rebuilding the observers.
        lastAction = action;
        // "stop" tears everything down. Any other action starts work only when no watch is active.
        if (lastAction != null && Intrinsics.areEqual(lastAction, "stop")) {
            stopService();
        } else if (!isWatching) {
            Intrinsics.checkExpressionValueIsNotNull(title, "title");
            Intrinsics.checkExpressionValueIsNotNull(message, "message");
            startForegroundWork(title, message);
        }
        // If the process is killed, the system recreates the service and redelivers the last
        // intent, which restores the mode and the watching.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        logMessage("onTaskRemoved.");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * isWatching is set only once the observers are created, so a start without the storage
     * permission leaves the next start free to watch.
     */
    private final void startForegroundWork(String title, String message) {
        logMessage("startForegroundService.");
        (new ServiceNotificationTask(this, this, title, message)).execute(new Long[0]);
        // The notification task is started before this check and regardless of its result; only
        // the file watching depends on the permission.
        if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            isWatching = true;
            startFileWatching();
        } else {
            Toast.makeText(this, "Read storage permission is required to notify", Toast.LENGTH_LONG).show();
        }
    }

    private final void logMessage(String message) {
        // All service logs go under the tag "TAG" with ======= framing.
        Log.d("TAG", "=======" + message + "=========");
    }

    private final void saveMatchingStatuses(Context context, String filePath) {
        // Each source id yields its own list of root paths. The new file is tested against every
        // root of every source, so each root it matches starts its own copy.
        ArrayList<String> whatsappRootPaths = CommonUtils.companion.getStatusSourcePaths(context, R.id.nav_wa_statuses);
        ArrayList<String> gbWhatsappRootPaths = CommonUtils.companion.getStatusSourcePaths(context, R.id.nav_gb_statuses);
        ArrayList<String> whatsappBusinessRootPaths = CommonUtils.companion.getStatusSourcePaths(context, R.id.nav_wa_business_statuses);
        ArrayList<String> whatsappPSRootPaths = CommonUtils.companion.getStatusSourcePaths(context, R.id.nav_parallel_space);
        ArrayList<String> whatsappPSLRootPaths = CommonUtils.companion.getStatusSourcePaths(context, R.id.nav_parallel_space_lite);
        Iterator<String> iterator = whatsappRootPaths.iterator();

        String whatsappRootPath;
        while (iterator.hasNext()) {
            whatsappRootPath = iterator.next();
            Intrinsics.checkExpressionValueIsNotNull(whatsappRootPath, "whatsappRootPath");
            // Case-sensitive substring test. A match starts a new non-daemon thread with default
            // name and priority that runs the copy away from the observer thread.
            if (StringsKt.contains(filePath, whatsappRootPath, false)) {
                ThreadsKt.thread(true, false, null, null, -1, new WaStatusSaveAction(context, filePath));
            }
        }
        iterator = gbWhatsappRootPaths.iterator();

        while (iterator.hasNext()) {
            whatsappRootPath = iterator.next();
            Intrinsics.checkExpressionValueIsNotNull(whatsappRootPath, "gbWhatsappRootPath");
            if (StringsKt.contains(filePath, whatsappRootPath, false)) {
                ThreadsKt.thread(true, false, null, null, -1, new GbStatusSaveAction(context, filePath));
            }
        }
        iterator = whatsappBusinessRootPaths.iterator();

        while (iterator.hasNext()) {
            whatsappRootPath = iterator.next();
            Intrinsics.checkExpressionValueIsNotNull(whatsappRootPath, "whatsappBusinessRootPath");
            if (StringsKt.contains(filePath, whatsappRootPath, false)) {
                // Unlike the other sources, this branch copies inline on the calling thread. The
                // name after the last "/" is used, e.g. "/dir/a.jpg" gives "a.jpg", and the whole
                // path comes back when there is no "/". The backslash split is tried only when
                // that result is empty, as for a path ending in "/".
                String fileName = StringsKt.substringAfterLast(filePath, "/", filePath);
                if (fileName == null || fileName.length() == 0) fileName = StringsKt.substringAfterLast(filePath, "\\", filePath);
                // The destination is the save directory for this source, plus a separator, plus
                // the bare file name.
                String destinationFilePath = CommonUtils.companion.getStatusDirectoryPath(this, R.id.nav_wa_business_statuses) + File.separator + fileName;
                CommonUtils.companion.copyFileAndScan(context, filePath, destinationFilePath);
            }
        }
        iterator = whatsappPSRootPaths.iterator();

        while (iterator.hasNext()) {
            whatsappRootPath = iterator.next();
            Intrinsics.checkExpressionValueIsNotNull(whatsappRootPath, "whatsappPSRootPath");
            if (StringsKt.contains(filePath, whatsappRootPath, false)) {
                ThreadsKt.thread(true, false, null, null, -1, new PsStatusSaveAction(context, filePath));
            }
        }
        iterator = whatsappPSLRootPaths.iterator();

        while (iterator.hasNext()) {
            whatsappRootPath = iterator.next();
            Intrinsics.checkExpressionValueIsNotNull(whatsappRootPath, "whatsappPSLRootPath");
            if (StringsKt.contains(filePath, whatsappRootPath, false)) {
                ThreadsKt.thread(true, false, null, null, -1, new PslStatusSaveAction(context, filePath));
            }
        }

    }

    private final void startFileWatching() {
        // Any earlier observers are stopped first, so calling this again replaces the watch set
        // instead of adding to it.
        stopFileObservers();
        ArrayList<String> paths = new ArrayList<String>();
        paths.addAll(CommonUtils.companion.getStatusSourcePaths(this, R.id.nav_wa_statuses));
        paths.addAll(CommonUtils.companion.getStatusSourcePaths(this, R.id.nav_gb_statuses));
        paths.addAll(CommonUtils.companion.getStatusSourcePaths(this, R.id.nav_wa_business_statuses));
        paths.addAll(CommonUtils.companion.getStatusSourcePaths(this, R.id.nav_parallel_space));
        paths.addAll(CommonUtils.companion.getStatusSourcePaths(this, R.id.nav_parallel_space_lite));
        if (fileObservers != null) {
            if (fileObservers != null) fileObservers.clear();
            fileObservers = null;
        }
        fileObservers = new ArrayList<FileObserver>();
        for (String path : paths) {
            // Each observer gets its own holder for its directory with a trailing separator.
            // onFileEvent can then build a full path by plain concatenation, e.g. "/sdcard/dir" +
            // "/" + "a.jpg".
            final Ref.ObjectRef<String> pathRef = new Ref.ObjectRef<>();
            pathRef.element = path + File.separator;

            logMessage("========My Service Started and trying to watch " + pathRef.element);
            // This constructor watches every event type on that one directory, not its
            // subdirectories. onEvent is called on the observer's own background thread.
            FileObserver observer = new FileObserver(pathRef.element) {
                @Override
                public void onEvent(int event, String path) {
                    // path is the file name relative to the watched directory, and events for
                    // ".probe" are dropped here.
                    if (!Intrinsics.areEqual(path, ".probe")) {
                        dispatchFileEvent(StatusForgroundService.this, pathRef.element, event, path);
                    }
                }
            };
            // Events start flowing only after startWatching. The observer is kept in the list so
            // stopFileObservers can stop it.
            observer.startWatching();
            if (fileObservers != null) fileObservers.add(observer);
        }
    }

    private final void onFileEvent(String directory, int event, String fileName) {
        // A missing permission only shows a toast, and the event is still processed.
        if (!hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(this, "Read storage permission is required to Save Statues", Toast.LENGTH_LONG).show();
        }
        // directory already ends with a separator, so no separator is added here.
        String fullPath = directory + fileName;

        String tag = "MediaListenerService";

        // The event is a bitmask and the branches are tested in order, so only the first matching
        // bit is handled. Only CLOSE_WRITE, once a new file is written, and MOVED_TO lead to
        // handleNewFile; at CREATE the file may still be empty.
        if ((event & FileObserver.CLOSE_WRITE) != 0) {


            Log.d(tag, "=======File XYZ CLOSE_WRITE: " + fullPath);

            handleNewFile(this, fullPath);
        } else if ((event & FileObserver.MODIFY) != 0) {


            Log.d(tag, "=======File XYZ MODIFY: " + fullPath);
        } else if ((event & FileObserver.DELETE) != 0) {


            Log.d(tag, "=======File XYZ DELETE: " + fullPath);
        } else if ((event & FileObserver.DELETE_SELF) != 0) {


            Log.d(tag, "=======File XYZ DELETE_SELF: " + fullPath);
        } else if ((event & FileObserver.MOVED_FROM) != 0) {


            Log.d(tag, "=======File XYZ MOVED_FROM: " + fullPath);
        } else if ((event & FileObserver.MOVED_TO) != 0) {


            Log.d(tag, "=======File XYZ MOVED_TO: " + fullPath);

            handleNewFile(this, fullPath);
        } else if ((event & FileObserver.MOVE_SELF) != 0) {


            Log.d(tag, "=======File XYZ MOVE_SELF: " + fullPath);

        } else {

            Log.d(tag, "=======File XYZ Unhandled event: " + fullPath);
        }

    }

    private final void handleNewFile(Context context, String filePath) {
        Log.d("MediaListenerService", "=======New File Added: " + filePath);


        String tmpLastAction = lastAction;

        if (tmpLastAction != null) {
            // Notification mode only informs the user and copies nothing. Any action other than
            // the two preference keys does nothing at all.
            if (Intrinsics.areEqual(tmpLastAction, getString(R.string.pref_key_notification))) {
                ServiceNotificationTask.StatusNotifier.showNotification(this, "New status available", "Open app and save it manually", 0);

            } else if (Intrinsics.areEqual(lastAction, getString(R.string.pref_key_auto_save))) {
                // The "saved" notification is posted before the copies run, and most of them
                // finish later on other threads.
                ServiceNotificationTask.StatusNotifier.showNotification(this, "Status saved", "All status are saved", 0);
                saveMatchingStatuses(context, filePath);
            }
        }

    }

    public final boolean hasStoragePermission(String permission) {
        Intrinsics.checkParameterIsNotNull(permission, "permission");
        // True only when this app currently holds the permission.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Copies one file into the save directory of the nav_parallel_space_lite source. It is run on
     * its own thread by saveMatchingStatuses.
     */
    private final class PslStatusSaveAction extends Lambda<Unit> implements Function0<Unit> {
        private final Context context;
        private final String filePath;

        @Override
        public Unit invoke() {
            this.copyStatusFile();
            return Unit.INSTANCE;
        }

        private final void copyStatusFile() {
            String fileName = StringsKt.substringAfterLast(filePath, "/", filePath);
            if (fileName == null || fileName.length() == 0) fileName = StringsKt.substringAfterLast(filePath, "\\", filePath);
            String destinationFilePath = CommonUtils.companion.getStatusDirectoryPath(StatusForgroundService.this, R.id.nav_parallel_space_lite) + File.separator + fileName;
            CommonUtils.companion.copyFileAndScan(context, filePath, destinationFilePath);
        }

        PslStatusSaveAction(Context context, String filePath) {
            // An arity of 0 matches Function0, whose invoke takes no arguments.
            super(0);
            this.context = context;
            this.filePath = filePath;
        }
    }

    /**
     * Copies one file into the save directory of the nav_parallel_space source, on a thread
     * started by saveMatchingStatuses.
     */
    private final class PsStatusSaveAction extends Lambda<Unit> implements Function0<Unit> {
        private final Context context;
        private final String filePath;

        @Override
        public Unit invoke() {
            this.copyStatusFile();
            return Unit.INSTANCE;
        }

        private final void copyStatusFile() {
            String fileName = StringsKt.substringAfterLast(filePath, "/", filePath);
            if (fileName == null || fileName.length() == 0) fileName = StringsKt.substringAfterLast(filePath, "\\", filePath);
            String destinationFilePath = CommonUtils.companion.getStatusDirectoryPath(StatusForgroundService.this, R.id.nav_parallel_space) + File.separator + fileName;
            CommonUtils.companion.copyFileAndScan(context, filePath, destinationFilePath);
        }

        PsStatusSaveAction(Context context, String filePath) {
            super(0);
            this.context = context;
            this.filePath = filePath;
        }
    }

    /**
     * Copies one file into the save directory of the nav_gb_statuses source, on a thread started
     * by saveMatchingStatuses.
     */
    private final class GbStatusSaveAction extends Lambda<Unit> implements Function0<Unit> {
        private final Context context;
        private final String filePath;

        @Override
        public Unit invoke() {
            this.copyStatusFile();
            return Unit.INSTANCE;
        }

        private final void copyStatusFile() {
            String fileName = StringsKt.substringAfterLast(filePath, "/", filePath);
            if (fileName == null || fileName.length() == 0) fileName = StringsKt.substringAfterLast(filePath, "\\", filePath);
            String destinationFilePath = CommonUtils.companion.getStatusDirectoryPath(StatusForgroundService.this, R.id.nav_gb_statuses) + File.separator + fileName;
            CommonUtils.companion.copyFileAndScan(context, filePath, destinationFilePath);
        }

        GbStatusSaveAction(Context context, String filePath) {
            super(0);
            this.context = context;
            this.filePath = filePath;
        }
    }

    /**
     * Copies one file into the save directory of the nav_wa_statuses source, on a thread started
     * by saveMatchingStatuses.
     */
    private final class WaStatusSaveAction extends Lambda<Unit> implements Function0<Unit> {
        private final Context context;
        private final String filePath;

        @Override
        public Unit invoke() {
            this.copyStatusFile();
            return Unit.INSTANCE;
        }

        private final void copyStatusFile() {
            String fileName = StringsKt.substringAfterLast(filePath, "/", filePath);
            if (fileName == null || fileName.length() == 0) fileName = StringsKt.substringAfterLast(filePath, "\\", filePath);
            String destinationFilePath = CommonUtils.companion.getStatusDirectoryPath(StatusForgroundService.this, R.id.nav_wa_statuses) + File.separator + fileName;
            CommonUtils.companion.copyFileAndScan(context, filePath, destinationFilePath);
        }

        WaStatusSaveAction(Context context, String filePath) {
            super(0);
            this.context = context;
            this.filePath = filePath;
        }
    }

    /**
     * Static bridge that lets the anonymous FileObserver reach the private onFileEvent. It runs on
     * the observer's thread.
     */
    public static final void dispatchFileEvent(StatusForgroundService statusForgroundService, String path, int event, String name) {

        statusForgroundService.onFileEvent(path, event, name);

    }

    /**
     * Has no members. The static initializer below creates one instance and discards it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }


}
