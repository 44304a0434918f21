/*
 * Offers a statistics action for matched URLs that contain BitlyService's short-URL base. It opens
 * that URL with a '+' appended in a viewer; any other URL yields NoAction.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.service.BitlyService

class ShortenStatisticsUrlHandler : UrlHandler() {
    override val contentTag: ContentTag
        get() = ContentTag.SHORT_URL_STATS

    override fun handleGroups(groups: Array<String>, context: Context): Action {
        val urlIntent = Intent(Intent.ACTION_VIEW)

        val currentUrl = groups[0]

        if (!currentUrl.contains(BitlyService.BASE_SHORT_URL)) {
            return NoAction
        }

        urlIntent.data = createUri(currentUrl + '+')

        val title = context.getString(R.string.actionn_shortener_stats)

        return ClipAction(
            intent = urlIntent,
            actionIcon = R.drawable.ic_trending_up_white_24dp,
            actionTitle = title,
            clipText = title,
            actionType = ClipAction.ActionType.SPECIFIC,
            contentTag = contentTag
        )
    }
}
