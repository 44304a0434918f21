/*
 * Callback receiving a built notification on creation and on later updates, with its id tag.
 */
package de.renbebex.clipboardactions

import android.app.Notification

interface OnCreateNotification {
    fun onCreate(notification: Notification, id: Long)
    fun onUpdate(notification: Notification, id: Long)
}
