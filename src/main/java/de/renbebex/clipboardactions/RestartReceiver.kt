/*
 * Broadcast receiver that, inside the belowAndroid10 wrapper and only while the service preference
 * is enabled, schedules ClipboardActionService to start about a minute later through an alarm. The
 * received broadcast action is passed to the service as an extra.
 */
package de.renbebex.clipboardactions

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.utils.belowAndroid10

open class RestartReceiver : BroadcastReceiver()  {

    companion object {
        private val LOG_TAG = RestartReceiver::class.java.simpleName
        val EXTRA_ACTION = "action"
        /**
         * Milliseconds: 60 * 1000 = 60000, added to wall-clock time for the alarm.
         */
        private val ONE_MINUTE = 60 * 1000
    }


    override fun onReceive(context: Context, intent: Intent) = belowAndroid10 {
        if (PreferenceHelper(context).isServiceEnabled) {
            val service = Intent(context, ClipboardActionService::class.java)
            val action = intent.action
            Log.e(LOG_TAG, action + ": Starting service @ " + SystemClock.elapsedRealtime())
            service.putExtra(EXTRA_ACTION, action)
            startTimedService(context, service)
        }
    }

    private fun startTimedService(context: Context, service: Intent) {
        // With request code 0 and no flags, a matching pending intent is reused, so a later
        // broadcast reschedules the same alarm instead of adding another.
        val pending = PendingIntent.getService(context, 0, service, 0)
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP wakes the device when the wall-clock time is reached.
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ONE_MINUTE, pending)

    }
}
