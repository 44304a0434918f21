/*
 * Reads a raw resource into a UTF-8 string with a single read, renders it as Markdown with the
 * given Markwon instance and closes the stream afterwards.
 */
package de.renbebex.clipboardactions.utils

import android.content.Context
import android.text.Spanned
import androidx.annotation.RawRes
import io.noties.markwon.Markwon

object FileUtils {

    fun createMarkdownFromFile(
        context: Context,
        @RawRes resId: Int,
        markwon: Markwon
    ): Spanned {
        return context.resources.openRawResource(resId).use {
            val bytes = ByteArray(it.available())
            it.read(bytes)
            markwon.toMarkdown(String(bytes))
        }
    }
}
