/*
 * Records a tapped action and then launches the target that the tapped intent wraps. handleIntent
 * reads the "activity", "service", "action" and "entrypoint" extras. It attaches an optional tag
 * to a stored clip and reports the action and entrypoint to Analytics. It then starts the wrapped
 * activity, or the wrapped service if there is no activity. A failure to start the activity is
 * rethrown as MissingActivityException so that the caller can react to it.
 */
package de.renbebex.clipboardactions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import de.renbebex.clipboardactions.cliphandler.Analytics
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.utils.Validation

object AnalyticsIntent {

    private val LOG_TAG = AnalyticsIntent::class.java.simpleName

    fun handleIntent(intent: Intent, context: Context) {
        val activityIntent = intent.extras!!.getParcelable<Intent>("activity")
        val serviceIntent = intent.extras!!.getParcelable<Intent>("service")
        val action = intent.extras!!.getString("action")
        val entrypoint = intent.extras!!.getString("entrypoint")
        // Analytics is initialised here, before the tracking call below uses it.
        Analytics.init(context)

        Log.d(LOG_TAG, "NEW ACTION: " + action!!)

        Validation.checkNotNull(entrypoint)
        Validation.checkNotNull(action)

        trackTag(context, intent)

        Analytics.trackActionClicked(action, entrypoint!!)

        // The activity takes precedence: if both extras are present, only the activity starts, and
        // if neither is present nothing is launched after tracking.
        if (activityIntent != null) {
            try {
                context.startActivity(activityIntent)
            } catch (e: RuntimeException) {
                // ActivityNotFoundException is a RuntimeException, so an unresolvable activity
                // intent ends up here.
                throw MissingActivityException(e)
            }

        } else if (serviceIntent != null) {
            context.startService(serviceIntent)
        }

    }

    private fun trackTag(context: Context, intent: Intent) {
        // The class loader must be set before reading Parcelable extras, so that Tag can be
        // unmarshalled.
        intent.setExtrasClassLoader(Clip::class.java.classLoader)

        val tag = intent.getParcelableExtra<Tag>("tag")
        val contentUri = intent.getParcelableExtra<Uri>("uri")

        // The tag is stored only when both the tag and the clip URI are present; otherwise the
        // step is silently skipped.
        if (tag != null && contentUri != null) {
            ClipContentProvider.addTag(context, contentUri, tag)
        }
    }
}
