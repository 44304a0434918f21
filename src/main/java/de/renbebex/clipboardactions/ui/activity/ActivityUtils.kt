/*
 * Wraps a pending intent in a click listener that sends it; if the intent was cancelled, the
 * exception is swallowed and the click does nothing.
 */
package de.renbebex.clipboardactions.ui.activity

import android.app.PendingIntent
import android.view.View

internal object ActivityUtils {

    fun onPendingIntentClick(intent: PendingIntent): View.OnClickListener {
        return View.OnClickListener {
            try {
                intent.send()
            } catch (ignored: PendingIntent.CanceledException) {
            }
        }
    }
}
