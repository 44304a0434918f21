/*
 * Changes, clears, restores or stores the system clipboard once the window gains focus, then
 * finishes. The clipboard is read only on focus because recent Android versions deny clipboard
 * access to apps without focus. ActivityFocus is created before super.onCreate and is shared with
 * the lazily built repository. onFocus is called before any repository use. The intent action
 * selects an explicit set or clear; otherwise the current clipboard decides whether the last
 * stored clip is restored or the current text is saved and put back.
 */
package de.renbebex.clipboardactions

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import de.renbebex.clipboardactions.persistence.ContentClipData
import de.renbebex.clipboardactions.utils.ServiceActions
import de.renbebex.clipboardactions.v2.ActivityFocus
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.ContentProviderClipboardRepository

class ChangeClipboardActivity : Activity() {

    /**
     * The repository is lazy so that it is built only after activityFocus has been assigned in
     * onCreate; building it earlier would fail on the uninitialised lateinit.
     */
    private val clipboardRepository: ClipboardRepository by lazy {
        ContentProviderClipboardRepository(applicationContext, activityFocus)
    }

    lateinit var activityFocus: ActivityFocus


    override fun onCreate(savedInstanceState: Bundle?) {
        activityFocus = ActivityFocus(window)
        super.onCreate(savedInstanceState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Only gaining focus triggers work; losing focus is ignored.
        if (hasFocus) {
            activityFocus.onFocus()
            val i = intent
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = clipboard.primaryClip
            
            // Order matters: the explicit actions are checked first. An internal action without
            // the extra falls through to the clipboard-based branches.
            when {
                (i.action == ACTION_CHANGE_CLIPBOARD_INTERNAL) && i.hasExtra(EXTRA_CLIP_DATA) -> {
                    clipboardRepository.setPrimaryClip(i.getParcelableExtra(EXTRA_CLIP_DATA)!!)
                }
                i.action == ACTION_CLEAR_CLIPBOARD -> {
                    clipboard.safeClearPrimaryClip()
                }
                (clipData == null) || ClipUtils.isClipEmpty(clipData) -> {
                    // If there is no stored clip or it cannot be converted, the clipboard is left
                    // unchanged.
                    val clip = clipboardRepository.lastClip()
                    clip?.toContentClipData()?.let {
                        clipboard.setPrimaryClip(it)
                        ServiceActions.setPrimaryClip(applicationContext, it)
                    }
                }
                else -> {
                    // isClipEmpty returned false, so the first item has non-blank text; later
                    // items are ignored.
                    val item = clipData.getItemAt(0)
                    val text = item.text.toString()
                    val contentClipData = ContentClipData.create(clipData)
                    // The content URI is passed as null when ContentClipData.create yields
                    // nothing.
                    val clip = clipboardRepository.createClipIfNecessary(
                            text, contentClipData?.contentUri
                    ).clip
                    clip?.toContentClipData()?.let {
                        clipboard.setPrimaryClip(it)
                        ServiceActions.setPrimaryClip(applicationContext, it)
                    }
                }
            }
            // Every focused pass finishes the activity, whichever branch ran.
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Replacing the intent makes the next focus handle the newest request instead of the
        // original one.
        setIntent(intent)
    }

    companion object {
        internal const val ACTION_CHANGE_CLIPBOARD_INTERNAL = "setClipToClipboard"
        internal const val ACTION_CLEAR_CLIPBOARD = "clearCurrentClipboard"
        internal const val EXTRA_CLIP_DATA = "extraClipData"
    }
}
