/*
 * Offers a dictionary lookup when the clip contains a single word. The DefineSource supplies the
 * browse URL. When the source allows it, the action also gets a refresh lambda that fetches the
 * definition and wraps it with the action's pending intent.
 */
package de.renbebex.clipboardactions.cliphandler

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.service.WordDefinition

import java.io.IOException

/**
 * A word is a run of two or more characters that are not whitespace, digits, punctuation or
 * hyphens.
 */
open class DefineWordHandler(private val m_defineSource: DefineSource) :
        RegexpTextHandler("([^\\s\\d\\p{Punct}-]{2,})") {

    override val contentTag: ContentTag = ContentTag.DEFINE

    public override fun handleGroups(groups: Array<String>, context: Context): Action {
        // Text with several words gets no action.
        if (groups.size > 1) {
            return NoAction
        }

        val intent = Intent(Intent.ACTION_VIEW)
        val word = groups[0]
        intent.data = m_defineSource.createUrl(word)

        // Call.execute is synchronous, so this lambda blocks whichever thread invokes it. It
        // returns null on an HTTP error, an empty body or an IOException. Other exceptions
        // propagate.
        val autoResolve: (context: Context, oldAction: ClipAction) -> Any? = { context: Context, oldAction: ClipAction ->
            val call = m_defineSource.query(oldAction.clipText)
            try {
                val response = call.execute()
                if (response.isSuccessful) {
                    response.body()?.let {
                        DefineWordAction(oldAction.actionIntent(context), it)
                    }
                } else {
                    null
                }
            } catch (e: IOException) {
                Log.e(LOG_TAG, "Problems contacting define service with url: ${m_defineSource.createUrl(oldAction.clipText)}", e)
                null
            }
        }

        val title = context.getString(R.string.action_define)
        return ClipAction(
                actionTitle = title,
                intent = intent,
                clipText = groups[0],
                actionType = ClipAction.ActionType.SPECIFIC,
                actionIcon = R.drawable.ic_book_open_white_24dp,
                refreshAction = if (m_defineSource.canAutoResolve()) autoResolve else null
        )
    }

    /**
     * Pairs the original action's pending intent with the fetched definition for display.
     */
    class DefineWordAction(val action: PendingIntent, val definition: WordDefinition)

    companion object {
        private val LOG_TAG = DefineWordHandler::class.java.simpleName
    }
}
