/*
 * Offers to read clipboard text aloud by starting TTSService as a foreground service, with the
 * trimmed text passed in the EXTRA_TEXT_TO_SPEECH extra.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.TTSService

class TTSHandler : TextClipHandler() {
    override val contentTag: ContentTag
        get() = ContentTag.TTS

    override fun handleString(trimmedText: String, context: Context): Action {
        val intent = Intent(context, TTSService::class.java)
        intent.putExtra(TTSService.EXTRA_TEXT_TO_SPEECH, trimmedText)

        // Generic action: it applies to any non-empty text, and the clip text shown is the text
        // that will be spoken.
        return ClipAction(
            executionType = ExecutionType.SERVICE_FOREGROUND,
            intent = intent,
            actionIcon = R.drawable.ic_play_circle_outline_white_24dp,
            clipText = trimmedText,
            actionTitle = context.getString(R.string.action_tts),
            actionType = ClipAction.ActionType.GENERIC
        )
    }
}
