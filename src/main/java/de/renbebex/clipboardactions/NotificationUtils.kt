/*
 * Shows the app's single clipboard notification under a fixed id, built by RichNotificationFactory
 * from user preferences and the chosen theme. The clip variant tags its build request with a
 * random long and posts only notifications whose callback id matches that tag, then hands the
 * notification and id to stopListener. The empty variant passes the built notification to
 * stopListener without posting it. cancelNotification removes whatever is shown under the same id.
 */
package de.renbebex.clipboardactions

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Bundle
import de.renbebex.clipboardactions.ui.notification.RichNotificationFactory
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import java.util.Random

object NotificationUtils {
    /**
     * One id for every notification, so each notify replaces the previous one and
     * cancelNotification removes it.
     */
    val notificationId = 4243
    private val random = Random()

    fun cancelNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    /**
     * Create and show a notification for the given clip data.
     */
    fun showNotification(
        context: Context,
        clipData: ClipData,
        olderUri: Uri?,
        newerUri: Uri?,
        savedState: Bundle?,
        stopListener: (Notification, Int) -> Unit
    ) {
        val preferenceHelper = PreferenceHelper(context, savedState)
        // Random tag passed to the factory and compared in both callbacks, so callbacks carrying a
        // different id are ignored.
        val customMessageId = random.nextLong()


        val mNotificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationFactory = RichNotificationFactory(context,
                preferenceHelper, preferenceHelper.notificationTheme)
        notificationFactory.createNotification(clipData, olderUri, newerUri, object : OnCreateNotification {
            override fun onCreate(notification: Notification, notificationIdProvided: Long) {
                if (customMessageId == notificationIdProvided) {
                    mNotificationManager.notify(notificationId, notification)
                    stopListener(notification, notificationId)
                }

            }

            override fun onUpdate(notification: Notification, notificationIdProvided: Long) {
                if (customMessageId == notificationIdProvided) {
                    mNotificationManager.notify(notificationId, notification)
                    stopListener(notification, notificationId)
                }
            }
        }, customMessageId)
    }

    fun showNotification(
            context: Context,
            savedState: Bundle?,
            stopListener: (Notification, Int) -> Unit) {

        val preferenceHelper = PreferenceHelper(context, savedState)

        val notificationFactory = RichNotificationFactory(context,
                preferenceHelper, preferenceHelper.notificationTheme)
        notificationFactory.createEmptyNotification(object : OnCreateNotification {
            override fun onCreate(notification: Notification, notificationIdProvided: Long) {
                // Not posted here; the caller gets the notification and id, and later updates are
                // dropped.
                stopListener(notification, notificationId)
            }

            override fun onUpdate(notification: Notification, notificationIdProvided: Long) {

            }
        })
    }

}
