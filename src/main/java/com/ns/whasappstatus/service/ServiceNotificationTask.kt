/*
 * Builds the app's notifications and moves a foreground service into the foreground. The task, run
 * through AsyncTask, registers the notification channel on Android 8.0 and later. It then builds a
 * notification that opens SplashActivity as a launcher start and passes it to startForeground on
 * the given service. The companion's showNotification reuses the same builder for ordinary
 * notifications posted under an id chosen by the caller.
 */
package com.ns.whasappstatus.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import com.ns.whasappstatus.activity.SplashActivity
import com.whazappstatus.mage.R

class ServiceNotificationTask(private val appContext: Context, private var service: StatusForgroundService?, private var notificationTitle: String, private var notificationMessage: String) : AsyncTask<Long, Void, Any>() {

    override fun doInBackground(vararg params: Long?): Any? {

        createNotificationChannel(appContext)

        val notification = createNotification(appContext, notificationTitle, notificationMessage)
        // When service is null this call is skipped, though the channel has still been created;
        // the fixed id means repeated runs update the same foreground notification.
        service?.startForeground(9385899, notification)

        return null
    }

    private fun createNotificationChannel(context: Context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // This channel id string must match the one passed to Notification.Builder in
            // createNotification; IMPORTANCE_HIGH allows heads-up display.
            val notificationChannel = NotificationChannel("WhasApp.Notification.CHANNEL_ID", "Notify or Auto Save", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.parseColor("#e8334a")
            notificationChannel.description = "Based on your setting, you will receive notification"
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    companion object StatusNotifier {

        fun showNotification(context: Context, title: String, message: String, id: Int) {

            val notification = createNotification(context, title, message)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Posting again with the same id replaces the earlier notification instead of adding a
            // new one.
            notificationManager.notify(id, notification)
        }

        private fun createNotification(context: Context, title: String, message: String): Notification {

            // ACTION_MAIN with CATEGORY_LAUNCHER starts the app as the launcher icon would, and
            // FLAG_ACTIVITY_NEW_TASK is required when starting from a non-activity context such as
            // a service.
            val intent = Intent(context, SplashActivity::class.java).apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification built here share
            // one PendingIntent, updated in place on each build.
            val pendingIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            val builder: Notification.Builder

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                builder = Notification.Builder(context, "WhasApp.Notification.CHANNEL_ID")
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.baseline_check_circle_outline_white_48)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setStyle(Notification.BigTextStyle().bigText(message))
                        .setContentText(message)
            } else {

                // Before Android 8.0 there are no channels, so PRIORITY_MAX on the notification
                // sets its prominence instead.
                builder = Notification.Builder(context)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.baseline_check_circle_outline_white_48)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentTitle(title)
                        .setStyle(Notification.BigTextStyle().bigText(message))
                        .setContentText(message)
            }

            return builder.build()
        }
    }
}
