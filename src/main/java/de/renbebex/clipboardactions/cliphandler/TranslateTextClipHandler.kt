/*
 * Offers a translation of clipboard text by opening a web translator chosen by
 * TranslationProvider. The text is URL-encoded once here. Each provider then places it, with the
 * destination language and an automatic source language, in the fragment of its own site's
 * address, and opens that address in a viewer in a new task. TranslationProvider also serves as a
 * preference option: its key is the enum name and its title a string resource.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent
import android.net.Uri

import de.renbebex.clipboardactions.R

class TranslateTextClipHandler(
    private val m_destinationLanguage: String,
    private val translationProvider: TranslationProvider
) : TextClipHandler() {
    override val contentTag: ContentTag
        get() = ContentTag.TRANSLATE

    override fun handleString(trimmedText: String, context: Context): Action {
        val encodedText = Uri.encode(trimmedText)

        val intent = translationProvider.createIntent(encodedText, m_destinationLanguage)
        return ClipAction(
            intent = intent,
            actionIcon = R.drawable.ic_translate_white_24dp,
            actionTitle = context.getString(R.string.action_translate),
            clipText = trimmedText,
            actionType = ClipAction.ActionType.GENERIC
        )
    }

    enum class TranslationProvider(private val m_title: Int) : PreferenceDescription {
        GOOGLE(R.string.provider_google) {
            override fun createIntent(text: String, destinationLanguage: String): Intent =
                createIntentFromUri("https://translate.google.com/#auto/$destinationLanguage/$text")
        },
        BAIDU(R.string.provider_baidu) {
            override fun createIntent(text: String, destinationLanguage: String): Intent =
                createIntentFromUri("http://translate.baidu.com/#auto/$destinationLanguage/$text")
        },
        DEEPL(R.string.provider_deepl) {
            override fun createIntent(
                text: String,
                destinationLanguage: String
            ): Intent = createIntentFromUri(
                "https://www.deepl.com/translator#auto/$destinationLanguage/$text"
            )
        };

        override val key: String
            get() = name

        override fun getTitle(context: Context): String {
            return context.getString(m_title)
        }

        internal fun createIntentFromUri(uri: String): Intent {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        /**
         * Receives text that is already encoded; each constant supplies its own URL template.
         */
        internal abstract fun createIntent(text: String, destinationLanguage: String): Intent
    }
}
