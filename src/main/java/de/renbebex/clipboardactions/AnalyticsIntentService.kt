package de.renbebex.clipboardactions

import android.app.IntentService
import android.content.Intent

/**
 * An [IntentService] subclass that hands incoming intents to [AnalyticsIntent]
 * on a separate handler thread.
 */
class AnalyticsIntentService : IntentService(LOG_TAG) {

    override fun onHandleIntent(intent: Intent?) {
        AnalyticsIntent.handleIntent(intent!!, this)

    }

    companion object {
        private val LOG_TAG = AnalyticsIntentService::class.java.simpleName
    }

}
