/*
 * Publishes the clipboard's primary clip as a Uri taken from
 * ClipboardRepository.addOrFindPrimaryClip. It does so once on activation, through launch and
 * ViewFocus.executeWhenFocused, and again on each primary-clip change while observers are active.
 */
package de.renbebex.clipboardactions.v2.repositories

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import de.renbebex.clipboardactions.v2.ViewFocus
import de.renbebex.clipboardactions.v2.launch

class PrimaryClipLiveData(
    private val context: Context,
    private val repository: ClipboardRepository,
    private val viewFocus: ViewFocus
) : LiveData<Uri?>() {
    private val clipboardManager: ClipboardManager by lazy {
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /**
     * Kept as one instance so that onInactive removes the same listener that onActive registered.
     */
    private val listener = ClipboardManager.OnPrimaryClipChangedListener {
        value = repository.addOrFindPrimaryClip()
    }

    override fun onActive() {
        launch {
            viewFocus.executeWhenFocused {
                value = repository.addOrFindPrimaryClip()
            }
        }
        clipboardManager.addPrimaryClipChangedListener(listener)
    }

    override fun onInactive() {
        clipboardManager.removePrimaryClipChangedListener(listener)
    }
}
