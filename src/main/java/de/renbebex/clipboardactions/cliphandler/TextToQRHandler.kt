/*
 * Offers a QR code of the clipboard text by opening, in a new task, a page from a public QR-code
 * API that renders the text as a 300×300 image.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent
import android.net.Uri

import de.renbebex.clipboardactions.R

class TextToQRHandler : TextClipHandler() {
    override val contentTag: ContentTag
        get() = ContentTag.QR

    override fun handleString(trimmedText: String, context: Context): Action {
        // Uri.encode escapes the text, so characters such as '&' or '#' stay inside the data
        // parameter.
        val url = Uri.parse("http://api.qrserver.com/v1/create-qr-code/?size=300x300&data=" + Uri.encode(trimmedText))
        val intent = Intent(Intent.ACTION_VIEW, url)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val title = context.getString(R.string.action_qrcode)
        return ClipAction(
            intent = intent, actionIcon = R.drawable.ic_qrcode_white_24dp, clipText = trimmedText, actionTitle = title,
            actionType = ClipAction.ActionType.GENERIC
        )

    }
}
