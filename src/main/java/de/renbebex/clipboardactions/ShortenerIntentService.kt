/*
 * Turns the URL in a start intent's data into a short link and publishes it as the primary clip.
 * IntentService calls onHandleIntent on its worker thread, so the blocking Retrofit execute()
 * calls never run on the main thread. One JSON body carries the URL and is sent to whichever
 * service the access token selects. Only a non-blank result is counted in analytics and handed to
 * ServiceActions.setPrimaryClip. A missing result or an IOException is only logged, so the
 * clipboard stays as it was.
 */
package de.renbebex.clipboardactions

import android.app.IntentService
import android.content.ClipData
import android.content.Intent
import android.util.Log
import de.renbebex.clipboardactions.cliphandler.Analytics
import de.renbebex.clipboardactions.cliphandler.DefineSources.baseUrl
import de.renbebex.clipboardactions.cliphandler.DefineSources.converterFor
import de.renbebex.clipboardactions.cliphandler.service.BitlyService
import de.renbebex.clipboardactions.cliphandler.service.TextToJsonConverter
import de.renbebex.clipboardactions.cliphandler.service.YerlOrgService
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.utils.ServiceActions
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.IOException

/**
 * Shortens the URL in the intent's data and hands the short link to the clipboard service, which
 * stores it and puts it on the clipboard: through Bitly with the access token of the settings,
 * otherwise through yerl.org.
 */
class ShortenerIntentService : IntentService(ShortenerIntentService::class.java.simpleName) {

    override fun onHandleIntent(intent: Intent?) {
        // An intent without data is ignored.
        val url = intent?.data?.toString() ?: return
        // The URL goes under both "long_url" and "url", so the same body can be sent to either
        // service.
        val body = RequestBody.create(MediaType.parse("application/json"), JSONObject().put("long_url", url).put("url", url).toString())
        val token = PreferenceHelper(this).bitlyAccessToken
        try {
            // A null or blank token picks yerl.org. org.json's optString gives an empty string
            // when "link" is missing, and the blank check below catches that.
            val shortUrl = if (!token.isNullOrBlank()) {
                Retrofit.Builder()
                    .baseUrl(baseUrl(this, BitlyService.SERVER))
                    .addConverterFactory(converterFor(JSONObject::class.java, TextToJsonConverter()))
                    .build().create(BitlyService::class.java)
                    .shorten(body, "Bearer $token").execute().body()?.optString("link")
            } else {
                // The response body is read as plain text and trimmed of surrounding whitespace,
                // so that text is the short link itself.
                Retrofit.Builder()
                    .baseUrl(baseUrl(this, YerlOrgService.SERVER))
                    .addConverterFactory(converterFor(String::class.java, Converter { it.string().trim() }))
                    .build().create(YerlOrgService::class.java)
                    .shorten("", body).execute().body()
            }
            // Retrofit's body() is null for an unsuccessful response, and that case lands here
            // together with an empty link.
            if (shortUrl.isNullOrBlank()) {
                Log.e(LOG_TAG, "no short link for $url")
                return
            }
            Analytics.track(Analytics.AnalyticsEvent.ShortenUrl)
            // The short link is used as both the label and the text of the clip.
            ServiceActions.setPrimaryClip(this, ClipData.newPlainText(shortUrl, shortUrl))
        } catch (e: IOException) {
            // Only IOExceptions, such as network failures, are caught here; any other exception
            // leaves onHandleIntent.
            Log.e(LOG_TAG, "could not shorten $url", e)
        }
    }

    companion object {
        private val LOG_TAG = ShortenerIntentService::class.java.simpleName
    }
}
