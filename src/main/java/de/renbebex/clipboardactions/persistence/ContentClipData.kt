/*
 * Pairs a plain-text clip with the content URI it is stored under, and reads that URI back from
 * any ClipData. Below Android N the URI is carried as the clip label; from N on it sits in the
 * description extras under "clip_uri" and the label stays null. The first create writes the URI in
 * the form the second create reads, so a clip made here can be recognised again later.
 */
package de.renbebex.clipboardactions.persistence

import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.PersistableBundle

class ContentClipData(
        private val other: android.content.ClipData,
        val contentUri: Uri)
    : ClipData(other) {

    companion object {
        fun create(content: CharSequence, uri: Uri): ContentClipData {
            val clip = android.content.ClipData.newPlainText(
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) uri.toString() else null,
                    content
            )
            val clipData = ContentClipData(clip, uri)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                clipData.description.let {
                    // A fresh description can have no extras bundle, so one is created before the
                    // key is written.
                    if (it.extras == null) {
                        it.extras = PersistableBundle()
                    }
                    it.extras.putString("clip_uri", uri.toString())
                }
            }

            return clipData
        }

        fun create(clipData: android.content.ClipData): ContentClipData? {
            if (clipData is ContentClipData) {
                return clipData
            }

            val uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // A label only counts as a URI when it contains the provider authority, so an
                // ordinary user label yields null.
                if (clipData.description.label?.isNotBlank() == true
                        && clipData.description.label.contains(
                                ClipContentProvider.AUTHORITY))
                    Uri.parse(clipData.description.label.toString())
                else null
            } else {
                clipData.description.extras?.getString("clip_uri")?.let {
                    Uri.parse(it)
                }
            }

            // Null when no URI was found, which tells the caller the clip did not come from here.
            return uri?.let { ContentClipData(clipData, it) }
        }

    }

    /**
     * Equality uses only the wrapped clip and the URI, and hashCode matches it.
     */
    override fun equals(obj: Any?): Boolean =
            this === obj || (obj is ContentClipData && other == obj.other && contentUri == obj.contentUri)

    override fun hashCode(): Int {
        return other.hashCode() * 31 + contentUri.hashCode()
    }

    override fun toString(): String {
        return "ContentClipData(other=$other, contentUri=$contentUri)"
    }

}
