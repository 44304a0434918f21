/*
 * Base for handlers that act on the plain text of a clip item. handle filters out missing, empty
 * and whitespace-only text, so handleString only ever receives non-empty trimmed text.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.ClipData
import android.content.Context

abstract class TextClipHandler : ClipHandler() {

    override fun handle(data: ClipData.Item, context: Context): Action {
        val text = data.text

        if (text != null && text.isNotEmpty()) {
            val trimmedText = text.toString().trim()
            if (trimmedText.isNotEmpty()) {
                return handleString(trimmedText, context)
            }
        }

        return NoAction
    }

    protected abstract fun handleString(trimmedText: String, context: Context): Action
}
