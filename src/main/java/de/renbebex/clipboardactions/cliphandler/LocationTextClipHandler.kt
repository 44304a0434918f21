/*
 * Offers to look up any clip text in a map app through a geo URI with 0,0 coordinates and the text
 * as the query.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent
import android.net.Uri

import de.renbebex.clipboardactions.R

class LocationTextClipHandler : TextClipHandler() {

    override val contentTag: ContentTag = ContentTag.MAP

    override fun handleString(trimmedText: String, context: Context): Action {
        // Encoding keeps spaces and commas inside the query, so "Main St 5" becomes
        // "q=Main%20St%205".
        val displayIntent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(trimmedText)))
        // NEW_TASK lets the intent start from a context that is not an activity.
        displayIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val title = context.getString(R.string.action_map_title)
        return ClipAction(
                actionTitle = title,
                intent = displayIntent,
                clipText = trimmedText,
                actionType = ClipAction.ActionType.GENERIC,
                actionIcon = R.drawable.ic_pin_drop_white_24dp)
    }

}
