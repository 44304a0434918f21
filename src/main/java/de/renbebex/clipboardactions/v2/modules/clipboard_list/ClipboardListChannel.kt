/*
 * Declares the navigation requests the clipboard list can make, such as opening a clip, editing
 * tags or settings.
 */
package de.renbebex.clipboardactions.v2.modules.clipboard_list

import android.net.Uri

interface ClipboardListChannel {
    fun showClipItem(uri: Uri, isNew: Boolean)

    fun editTags(uri: Uri)

    fun createNewClip()

    fun settings(view: String? = null)

    fun android10Help()

    fun notices()

    fun supportDevelopment()
}
