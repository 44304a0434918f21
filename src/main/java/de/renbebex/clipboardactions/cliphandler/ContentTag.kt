/*
 * Defines the tags a clipboard entry can carry and works out which of them apply automatically to
 * a clip. A constant may carry a handler. createAutoTags runs every handler on the clip and keeps
 * a constant only when its handler returns an AutoTagAction, so constants without a handler are
 * never auto-detected. The String overload wraps the text as plain-text ClipData and turns the
 * result into persistence Tag.Content values.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.ClipData
import android.content.Context
import android.util.Log

import de.renbebex.clipboardactions.persistence.Tag

/**
 * Tags applied to the clipboard entries.
 */
enum class ContentTag(
        private val autoDetectHandler: ClipHandler? = null,
        val isAutoTag: Boolean = false) {

    IBAN(IbanHandler(), isAutoTag = true),
    EMAIL(EmailHandler(), isAutoTag = true),
    PHONE(PhoneNumberHandler(), isAutoTag = true),
    URL(UrlHandler(), isAutoTag = true),
    SHORT_URL(),
    CONTACT(),
    WHATSAPP(),
    CURRENCY(),
    DEFINE(),
    MEDIA_SHARE(),
    DATE(),
    SHORT_URL_STATS(ShortenStatisticsUrlHandler(), isAutoTag = true),
    SHARE(),
    SEARCH(),
    MAP(),
    TRANSLATE(),
    TTS(),
    QR(),
    ARCHIVED(),
    DELETED(),
    STARRED();

    companion object {
        val LOG_TAG = ContentTag::class.java.simpleName
        /**
         * Creates the ContentTags that can be used for auto tagging a content.
         */
        fun createAutoTags(clipData: ClipData, context: Context): Set<ContentTag> {
            // Filtering values() keeps declaration order, and toSet preserves that order in the
            // result.
            return ContentTag.values()
                    .filter {
                        try {
                            // With no handler the safe call yields null, which is not an
                            // AutoTagAction, so the tag is dropped.
                            it.autoDetectHandler?.createAction(clipData, context) is AutoTagAction
                        } catch (e: Exception) {
                            // A failing handler only drops its own tag, and the remaining tags are
                            // still checked.
                            Log.e(LOG_TAG, "Could not create auto tag for $it", e)
                            false
                        }
                    }
                    .toSet()
        }

        fun createAutoTags(text: String, context: Context): Set<Tag.Content> {
            return ContentTag.createAutoTags(ClipData.newPlainText(null, text), context)
                    .map { Tag.Content(it) }
                    .toSet()
        }
    }
}
