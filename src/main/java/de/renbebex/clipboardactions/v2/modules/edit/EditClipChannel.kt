/*
 * Two callbacks: one finishes editing, the other edits tags for a Uri.
 */
package de.renbebex.clipboardactions.v2.modules.edit

import android.net.Uri

interface EditClipChannel {
    fun finishEdit()

    fun editTags(it: Uri)
}
