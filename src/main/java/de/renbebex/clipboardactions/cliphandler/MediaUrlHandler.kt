/*
 * Narrows URL matches to media links and offers to download and share them through
 * MediaDownloadService, which runs as a foreground service. The action carries an image or video
 * preview of the URL.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent
import android.net.Uri

import de.renbebex.clipboardactions.MediaDownloadService
import de.renbebex.clipboardactions.R

class MediaUrlHandler : UrlHandler() {

    override val contentTag: ContentTag = ContentTag.MEDIA_SHARE

    public override fun handleGroups(groups: Array<String>, context: Context): Action {
        // Only the first URL in the clip is considered.
        val url = groups[0]
        // URLs not matching the media pattern get no action, so other URL handlers can deal with
        // them.
        if (!MediaDownloadService.ALL_MEDIA_PATTERN.matcher(url).find()) {
            return NoAction
        }

        // The explicit intent targets the download service, with the URL passed as its data.
        val intent = Intent(context, MediaDownloadService::class.java)
        intent.data = Uri.parse(url)
        val title = context.getString(R.string.action_image_share)
        return ClipAction(
                actionTitle = title,
                intent = intent,
                clipText = title,
                actionType = ClipAction.ActionType.SPECIFIC,
                actionIcon = R.drawable.ic_message_image_white_24dp,
                executionType = ExecutionType.SERVICE_FOREGROUND,
                preview =
                if (MediaDownloadService.IMAGE_PATTERN.matcher(url).find()) {
                    Preview.Image(url)
                } else {
                    Preview.Video(url, null)
                }
        )
    }
}
