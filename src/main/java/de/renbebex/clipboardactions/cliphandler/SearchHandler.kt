/*
 * Turns any trimmed clipboard text into a generic search action without a matching step, so
 * handleString never returns NoAction. The SearchProvider constant passed in builds the intent.
 * NATIVE sends a web-search intent with the text as the query extra, and every other provider
 * opens a search URL in a viewer.
 */
package de.renbebex.clipboardactions.cliphandler

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri

import de.renbebex.clipboardactions.R

class SearchHandler(private val m_searchProvider: SearchProvider) : TextClipHandler() {

    override val contentTag = ContentTag.SEARCH

    override fun handleString(trimmedText: String, context: Context): Action {
        val searchIntent = m_searchProvider.createIntent(trimmedText)

        return ClipAction(
                intent = searchIntent,
                actionIcon = R.drawable.ic_search_white_24dp,
                actionTitle = context.getString(R.string.action_search),
                clipText = trimmedText,
                actionType = ClipAction.ActionType.GENERIC)
    }

    /**
     * Each constant supplies its own createIntent, and its title comes from the string resource
     * given to the constructor.
     */
    enum class SearchProvider(private val m_titleRes: Int) : PreferenceDescription {
        NATIVE(R.string.provider_native) {
            override fun createIntent(searchTerm: String): Intent {
                return Intent().apply {
                    action = Intent.ACTION_WEB_SEARCH
                    putExtra(SearchManager.QUERY, searchTerm)
                    // CLEAR_TASK takes effect only together with NEW_TASK. Together they clear any
                    // existing task of the target activity before it starts.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            }
        },
        GOOGLE(R.string.provider_google) {
            // Uri.encode percent-encodes the term so it cannot break the query string. For
            // example, "a b&c" becomes "a%20b%26c".
            override fun createIntent(searchTerm: String): Intent =
                    createIntentWithUrl("https://google.com/search?q=${Uri.encode(searchTerm)}")
        },
        DUCKDUCKGO(R.string.provider_duckduckgo) {
            override fun createIntent(searchTerm: String): Intent =
                    createIntentWithUrl("https://duckduckgo.com/?q=${Uri.encode(searchTerm)}")
        },
        BING(R.string.provider_bing) {
            override fun createIntent(searchTerm: String): Intent =
                    createIntentWithUrl("https://www.bing.com/search?q=${Uri.encode(searchTerm)}")
        },
        BAIDU(R.string.provider_baidu) {
            override fun createIntent(searchTerm: String): Intent =
                    createIntentWithUrl("https://www.baidu.com/s?wd=${Uri.encode(searchTerm)}")
        },
        YANDEX(R.string.provider_yandex) {
            override fun createIntent(searchTerm: String): Intent {
                return createIntentWithUrl("https://yandex.ru/search/?text=${Uri.encode(searchTerm)}")
            }
        };

        override fun getTitle(context: Context): String = context.getString(m_titleRes)

        /**
         * The key is the constant's name, for example "DUCKDUCKGO", so renaming a constant changes
         * its key.
         */
        override val key: String = name

        internal abstract fun createIntent(searchTerm: String): Intent

        /**
         * Unlike NATIVE, this adds no task flags and only asks for something that can view the
         * URL.
         */
        internal fun createIntentWithUrl(uriString: String): Intent {
            return Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(uriString)
            }
        }
    }
}
