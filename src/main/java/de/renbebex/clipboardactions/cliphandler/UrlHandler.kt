/*
 * Recognises http, https or ftp URLs in clipboard text, case-insensitively, and offers to open the
 * match in a viewer activity, with a preview guessed from the URL. Subclasses reuse the pattern
 * and createUri but replace handleGroups with their own actions.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import de.renbebex.clipboardactions.R

import java.util.regex.Pattern

/**
 * After the scheme and "://", the first character may not be whitespace, '/', '$', '.', '?' or
 * '#'. One more character of any kind follows, and then the URL runs to the next whitespace.
 */
open class UrlHandler : RegexpTextHandler("((?:https?|ftp):\\/\\/[^\\s\\/\$.?#].[^\\s]*)", Pattern.CASE_INSENSITIVE) {
    override val contentTag: ContentTag
        get() = ContentTag.URL

    override fun handleGroups(groups: Array<String>, context: Context): Action {
        val urlIntent = Intent(Intent.ACTION_VIEW)
        val url = createUri(groups[0])
        urlIntent.data = url

        val title = context.getString(R.string.action_url)
        return ClipAction(
            intent = urlIntent,
            executionType = ExecutionType.ACTIVITY,
            actionIcon = R.drawable.ic_link_white_24dp,
            actionTitle = title,
            clipText = title,
            actionType = ClipAction.ActionType.SPECIFIC,
            contentTag = ContentTag.URL,
            preview = Preview.guessPreview(url)
        )
    }

    protected fun createUri(group: String): Uri {
        var url = Uri.parse(group)
        if (TextUtils.isEmpty(url.scheme)) {
            url = Uri.parse("http://$group")
        }
        return url
    }
}
