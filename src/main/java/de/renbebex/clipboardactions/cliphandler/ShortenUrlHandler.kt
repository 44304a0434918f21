/*
 * Offers to shorten a matched URL by handing it to ShortenerIntentService, run as a service rather
 * than an activity. Links that already contain the short-URL base of BitlyService or
 * YerlOrgService yield NoAction, so an already shortened link is not offered again.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.ShortenerIntentService
import de.renbebex.clipboardactions.cliphandler.service.BitlyService
import de.renbebex.clipboardactions.cliphandler.service.YerlOrgService

class ShortenUrlHandler : UrlHandler() {

    override val contentTag: ContentTag
        get() = ContentTag.SHORT_URL

    override fun handleGroups(groups: Array<String>, context: Context): Action {
        val shortenIntent = Intent(context, ShortenerIntentService::class.java)
        val originalUrl = groups[0]

        if (originalUrl.contains(BitlyService.BASE_SHORT_URL) || originalUrl.contains(YerlOrgService.BASE_SHORT_URL)) {
            return NoAction
        }

        // The URL travels as the intent's data, not as an extra, and createUri first gives it an
        // http scheme if it has none.
        shortenIntent.data = createUri(originalUrl)

        val title = context.getString(R.string.action_shorten)
        return ClipAction(
            intent = shortenIntent,
            executionType = ExecutionType.SERVICE,
            actionIcon = R.drawable.ic_shortener_24dp,
            actionTitle = title,
            clipText = title,
            actionType = ClipAction.ActionType.SPECIFIC
        )
    }
}
