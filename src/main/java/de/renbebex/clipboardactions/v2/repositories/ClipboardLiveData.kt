/*
 * Keeps a Cursor over the stored clips, built for the current TableProjection, as LiveData that
 * loads only while it has active observers. onActive loads the first cursor on bgDispatcher and
 * registers a ContentObserver on CLIP_CONTENT_URI. Change events pass through a subject debounced
 * at 200 ms, and each settled burst reloads the cursor on the main thread. updateTableProjection
 * swaps the projection and reloads, cancelling any earlier reload it started. A cursor being
 * replaced is closed, so observers must not keep one after a new value arrives.
 */
package de.renbebex.clipboardactions.v2.repositories

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.v2.bgDispatcher
import de.renbebex.clipboardactions.v2.launch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

class ClipboardLiveData(
    private val context: Context,
    tableProjection: TableProjection
) : LiveData<Cursor>() {

    /**
     * Only updateTableProjection writes this, and the debounced reload reads it each time, so
     * later content changes reload with the newest projection.
     */
    var tableProjection: TableProjection = tableProjection
        private set

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds only the load started by updateTableProjection, so a newer call can cancel an older
     * one; the load from onActive is not kept here.
     */
    private var job: Job? = null

    private val observer = object : ContentObserver(handler) {
        private val onChangeObserver: PublishSubject<Unit> = PublishSubject.create()

        init {
            // Debounce bursts of content changes before reloading the cursor
            onChangeObserver
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The previous cursor is closed before the new one is assigned.
                    value?.close()
                    value = ClipContentProvider.getAllClipsCursor(
                        this@ClipboardLiveData.context,
                        this@ClipboardLiveData.tableProjection
                    )
                }
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // With three changes 50 ms apart, the debounce yields a single reload 200 ms after the
            // last change.
            onChangeObserver.onNext(null)
        }
    }

    override fun onActive() {
        launch {
            value?.close()
            value = withContext(bgDispatcher) {
                ClipContentProvider.getAllClipsCursor(
                    context,
                    tableProjection
                )
            }
        }

        // The true flag makes changes to any URI below CLIP_CONTENT_URI trigger the observer as
        // well.
        context.contentResolver.registerContentObserver(ClipContentProvider.CLIP_CONTENT_URI, true, observer)
    }

    override fun onInactive() {
        // Clearing the value leaves no open cursor while inactive, and the next onActive loads a
        // fresh one.
        value?.close()
        value = null
        context.contentResolver.unregisterContentObserver(observer)
    }

    /**
     * Returns true when the projection is stored because it differs or forceUpdate is set,
     * otherwise false. Without observers it only stores the projection, and the next onActive
     * loads with it.
     */
    fun updateTableProjection(tableProjection: TableProjection, forceUpdate: Boolean = false): Boolean {
        if (tableProjection != this.tableProjection || forceUpdate) {
            this.tableProjection = tableProjection

            if (hasObservers()) {
                job?.cancel("New update table projection call scheduled, canceling the old one.")
                job = launch {
                    val cursor = withContext(bgDispatcher){
                        ClipContentProvider.getAllClipsCursor(
                            context,
                            tableProjection
                        )
                    }
                    // The old cursor is closed only once observers have the new one.
                    value.also { value = cursor }?.close()
                }
            }

            return true
        }

        return false
    }
}
