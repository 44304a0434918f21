/*
 * Exposes one clip, looked up by content URI, as LiveData that reloads when the content provider
 * signals a change. While active, it loads the clip on the background dispatcher and registers a
 * content observer. The observer is unregistered once no active observers remain.
 */
package de.renbebex.clipboardactions.v2.repositories

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.v2.bgDispatcher
import de.renbebex.clipboardactions.v2.launch
import kotlinx.coroutines.withContext

class ClipLiveData(
    private val context: Context,
    private val clipUri: Uri
) : LiveData<Clip?>() {

    /**
     * Main-looper handler makes onChange run on the main thread, which setting value directly
     * requires.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private val observer = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Reloads synchronously on the main thread, unlike the background load in onActive.
            this@ClipLiveData.value = ClipContentProvider.getClip(context, clipUri)
        }
    }

    override fun onActive() {
        launch {
            this@ClipLiveData.value =
                withContext(bgDispatcher) {
                    ClipContentProvider.getClip(context, clipUri)
                }
        }
        // notifyForDescendants is true, so changes to URIs below clipUri also trigger a reload.
        context.contentResolver.registerContentObserver(clipUri, true, observer)
    }

    override fun onInactive() {
        context.contentResolver.unregisterContentObserver(observer)
    }
}
