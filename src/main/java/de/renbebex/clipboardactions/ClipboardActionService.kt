/*
 * A started Android service that stores clipboard changes in a clip history and shows a
 * notification for browsing that history. onStartCommand chooses a handler from the intent action:
 * history navigation, clip removal, refresh, and clip-change reports that carry ClipData. Any
 * other intent counts as a plain start, which can schedule a repeating restart alarm on older
 * Android. The service holds a Cursor over all stored clips, which is replaced each time the
 * repository's LiveData emits, and getCurrentClipCursor walks that cursor to find a clip and its
 * neighbours. Below Android 10 it listens to the system clipboard directly; from Android 10 on,
 * clip data arrives in intents and is kept in clipDataFromIntent.
 */
package de.renbebex.clipboardactions

import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.util.Log

import androidx.lifecycle.Observer

import de.renbebex.clipboardactions.cliphandler.Analytics
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.persistence.ContentClipData
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.utils.belowAndroid10
import de.renbebex.clipboardactions.utils.isBelowAndroid10
import de.renbebex.clipboardactions.v2.ViewFocus
import de.renbebex.clipboardactions.v2.repositories.ClipboardLiveData
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.ContentProviderClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.normalTableProjection

class ClipboardActionService : Service(), ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * A new helper is built on every read, so it always sees the latest merged preferenceBundle.
     */
    private val preferenceHelper: PreferenceHelper
        get() = PreferenceHelper(applicationContext, preferenceBundle)

    /**
     * The last clip data taken from an intent or written by this service. From Android 10 on it is
     * the only source for primaryClip and the default "previous clip" for change detection.
     */
    private var clipDataFromIntent: ClipData? = null

    val clipboardService: ClipboardManager
        get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * From Android 10 on, background apps can't read the clipboard, so the value last received or
     * set by the service stands in.
     */
    private val primaryClip: ClipData?
        get() {
            return if (isBelowAndroid10()) {
                clipboardService.primaryClip
            } else {
                clipDataFromIntent
            }
        }
    /**
     * Set first in onCreate, replaced by every LiveData emission through setNewCursor, and closed
     * in onDestroy.
     */
    private lateinit var cursor: Cursor
    /**
     * Holds the extras of every intent received, merged together; a later intent overwrites keys
     * it shares with earlier ones.
     */
    private var preferenceBundle: Bundle? = null
    /**
     * Used for the blacklist check. It is only replaced when both source extras are non-blank, so
     * otherwise the earlier source stays.
     */
    private var source: Source? = null

    private var pendingIntent: PendingIntent? = null

    private val observer: Observer<Cursor> = Observer { setNewCursor(it) }

    companion object {
        private val LOG_TAG = ClipboardActionService::class.java.simpleName
    }

    /**
     * The whole dispatch runs under a lock on the service. Preferences and source are updated
     * before any handler reads them. START_STICKY makes the system restart the service with a null
     * intent, which falls through to setupService.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        synchronized(this) {
            try {
                updatePreferenceBundle(intent)
                updateSourceContext(intent)
                // Captured before the next line overwrites the field, so a change report can
                // compare the new clip with the one before it.
                val lastClipData = this.clipDataFromIntent
                val clipDataFromIntent = updateClipDataFromIntent(intent)

                when {
                    intent?.action == "actionHistory" -> changeHistory(intent)

                    intent?.action == "actionRemoveCurrentClip" && intent.hasExtra("extraUri") -> {
                        // A missing Uri throws here, and the catch below rethrows it wrapped.
                        removeCurrentClip(intent.getParcelableExtra<Uri>("extraUri") ?: throw NullPointerException())
                    }

                    intent?.action == "actionRefresh" -> showItem(getCurrentClipCursor())

                    intent?.action == "actionOnClipChanged" -> {
                        // The cursor is re-queried before the lookup, so the notification reflects
                        // the table as it is now.
                        setNewCursor()
                        if (clipDataFromIntent == null) {
                            cancelNotification()
                        } else {
                            processChangedClipData(clipDataFromIntent, lastClipData)
                        }
                    }

                    else -> setupService(intent)
                }
            } catch (throwable: Throwable) {
                // Failures are logged and then rethrown, so the service crashes instead of going
                // on in an unknown state.
                Log.e(LOG_TAG, "$LOG_TAG onStartCommand crash because: ", throwable)
                throw RuntimeException("$LOG_TAG onStartCommand crash because: ", throwable)
            }
        }
        return START_STICKY
    }

    /**
     * The field is only overwritten when the intent carries clip data. Otherwise null is returned
     * and the old value is kept.
     */
    private fun updateClipDataFromIntent(intent: Intent?): ClipData? {
        intent?.clipData?.also {
            clipDataFromIntent = it
            return it
        }
        return null
    }

    private fun setupService(intent: Intent?) {
        logStartSource(intent)
        belowAndroid10 {
            if (preferenceHelper.isServiceEnabled) {
                setAlarm()
            }
        }
    }

    private fun logStartSource(intent: Intent?) {
        // The intent is null when the system restarts the sticky service.
        val isRestarted = intent == null
        val action = intent?.getStringExtra(RestartReceiver.EXTRA_ACTION)
        Log.e(LOG_TAG, String.format("Started Service: restarted: %s, by action: %s", isRestarted, action))
    }

    private fun updateSourceContext(intent: Intent?) {
        if (intent == null || intent.extras == null) return
        val className = intent.getStringExtra(ClipboardActionsAccessibilityService.EXTRA_SOURCE_CLASS_NAME)
        val packageName = intent.getStringExtra(ClipboardActionsAccessibilityService.EXTRA_SOURCE_PACKAGE_NAME)
        if (className.isNullOrBlank() || packageName.isNullOrBlank()) return
        source = Source(className, packageName)
        Log.e(LOG_TAG, "${className} ," + packageName)
    }

    private fun updatePreferenceBundle(intent: Intent?) {
        if (intent == null || intent.extras == null) return
        // The first extras become the stored bundle; later extras are merged into it with putAll.
        preferenceBundle?.putAll(intent.extras)
                ?: run { preferenceBundle = intent.extras }
    }

    /**
     * The PendingIntent is created once with request code 0 and reused. Cancelling before
     * setRepeating keeps a single alarm. The alarm intent has no action, so each firing goes
     * through setupService, which schedules the alarm again.
     */
    private fun setAlarm() {
        val intent = Intent(this, ClipboardActionService::class.java).apply {
            putExtra(RestartReceiver.EXTRA_ACTION, "ALARM")
        }
        val manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getService(this, 0, intent, 0)
        }
        try {
            manager.cancel(pendingIntent)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "No Alarm canceled")
        }

        // 1000 × 60 × 20 = 1,200,000 ms. Started at time t, the alarm fires at t + 1,200,000, then
        // t + 2,400,000, and so on.
        val restartServiceInterval: Long = 1000 * 60 * 20 // 20 minutes
        val currentTimeMillis = System.currentTimeMillis()
        manager.setRepeating(AlarmManager.RTC,
                currentTimeMillis + restartServiceInterval,
                restartServiceInterval,
                pendingIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observer is detached first, so no later emission installs a new cursor after this
        // one is closed.
        clipsLiveData.removeObserver(observer)
        cursor.close()

        belowAndroid10 {
            clipboardService.removePrimaryClipChangedListener(this)
        }

        if (pendingIntent != null) {
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
        }
    }

    override fun onCreate() {
        try {
            // The cursor must be set before any handler or the observer touches it; observeForever
            // is matched by removeObserver in onDestroy.
            setNewCursor()
            clipsLiveData.observeForever(observer)
            Analytics.initForeground(application)
            belowAndroid10 {
                clipboardService.addPrimaryClipChangedListener(this)
            }
        } catch (throwable: Throwable) {
            Log.e(LOG_TAG, "$LOG_TAG onCreate crash because: ", throwable)
            throw RuntimeException("$LOG_TAG onCreate crash because: ", throwable)
        }
    }

    /**
     * Neighbours are found before deletion, so they come from the old cursor. For rows [A, B, C],
     * removing B shows C and removing C shows B. If the uri isn't found, or the clip was the only
     * one, the clipboard is cleared and the notification cancelled.
     */
    private fun removeCurrentClip(uri: Uri) {
        Analytics.track(Analytics.AnalyticsEvent.ControlDelete)
        val currentClipCursor = getCurrentClipCursor(uri)
        currentClipCursor.current?.let {
            clipboardRepository.deleteClip(it.contentUri)
            setNewCursor()
        }

        if (currentClipCursor.next == null && currentClipCursor.previous == null) {
            ClipboardManipulator.clear(this)
            cancelNotification()
        } else {
            (currentClipCursor.next?.contentUri
                    ?: currentClipCursor.previous?.contentUri)
                    .let { showItem(getCurrentClipCursor(it, true)) }

        }
    }

    private fun changeHistory(intent: Intent) {
        // A null uri falls back to the primary clip's position in getCurrentClipCursor.
        intent.getParcelableExtra<Uri?>("extraNextUri").let { uri ->
            getCurrentClipCursor(uri).let {
                if (it.current != null) {
                    showItem(it)
                } else {
                    cancelNotification()
                }
            }
        }
    }

    /**
     * Registered only below Android 10. Changes are ignored when the service is disabled, the
     * source is blacklisted or there is no clip.
     */
    override fun onPrimaryClipChanged() {
        if (!preferenceHelper.isServiceEnabled) return
        if (Source.isBlacklisted(preferenceHelper, source)) return

        val clipData = primaryClip ?: return

        processChangedClipData(clipData)
    }

    /**
     * From onStartCommand the field was already overwritten, so the earlier clip is passed in
     * explicitly. An unchanged clip only re-shows the notification. Otherwise the text of the
     * first item is stored, and the clipboard is rewritten only for a newly inserted clip.
     */
    private fun processChangedClipData(clipData: ClipData, lastClipData: ClipData? = clipDataFromIntent) {
        Analytics.track(Analytics.AnalyticsEvent.PrimaryClipChanged)
        if (ClipUtils.isClipEmpty(clipData)) {
            cancelNotification()
        } else {
            val current = ContentClipData.create(clipData)
            val fromIntent: ContentClipData? = lastClipData?.let { ContentClipData.create(it) }
            if (fromIntent != null && current == fromIntent) {
                createNotification(getCurrentClipCursor(), true)
            } else {
                val clipCreationResult =
                        clipboardRepository.createClipIfNecessary(clipData.getItemAt(0).text.toString(),
                                (clipData as? ContentClipData)?.contentUri)
                clipCreationResult.clip?.also {
                    val contentClipData = ContentClipData.create(it.text, it.uri)
                    clipDataFromIntent = contentClipData
                    if (!clipCreationResult.alreadyInDatabase)
                        safeSetPrimaryClip(contentClipData)
                }


                createNotification(getCurrentClipCursor(), true)
            }
        }
    }

    /**
     * The listener is removed around the write so the service's own change doesn't reach
     * onPrimaryClipChanged. The field is set first so primaryClip reflects the new clip on Android
     * 10 and up.
     */
    private fun safeSetPrimaryClip(clipDataFromIntent: ContentClipData) {
        // Stop listening while the clipboard is set from here
        belowAndroid10 {
            clipboardService.removePrimaryClipChangedListener(this)
        }

        this@ClipboardActionService.clipDataFromIntent = clipDataFromIntent
        ClipboardManipulator.set(this, clipDataFromIntent)
        belowAndroid10 {
            clipboardService.addPrimaryClipChangedListener(this)
        }

    }

    /**
     * With cancelExisting, the old notification is removed first, in the way the foreground
     * setting requires. Nothing is shown when data has no current clip. The callback either
     * promotes the service to the foreground or stops foreground mode.
     */
    internal fun createNotification(data: CurrentClipCursor, cancelExisting: Boolean) {
        if (cancelExisting) {
            if (preferenceHelper.isForegroundService) {
                stopForeground(true)
            } else {
                NotificationUtils.cancelNotification(this)
            }
        }

        data.current?.let { current ->
            NotificationUtils.showNotification(
                this,
                current,
                data.next?.contentUri,
                data.previous?.contentUri,
                preferenceBundle,
                stopListener = { notification, notificationId ->
                    if (preferenceHelper.isForegroundService) {
                        startForeground(notificationId, notification)
                    } else {
                        stopForeground(cancelExisting)
                    }
                })
        }
    }

    /**
     * targetUri wins. Otherwise the primary clip's uri is used unless ignorePrimaryClip is set; if
     * it is, all three results are null. A null uri yields the first row as current, no previous,
     * and the second row as next.
     */
    private fun getCurrentClipCursor(targetUri: Uri? = null, ignorePrimaryClip: Boolean = false): CurrentClipCursor {
        fun cursorFor(uri: Uri?): CurrentClipCursor {
            return if (uri == null) {
                if (cursor.moveToFirst()) {
                    CurrentClipCursor(
                            Clip.fromCursor(cursor).toContentClipData(),
                            null,
                            if (cursor.moveToNext())
                                Clip.fromCursor(cursor).toContentClipData()
                            else
                                null
                    )
                } else CurrentClipCursor(null, null, null)
            } else if (cursor.moveToFirst()) {
                // Linear scan. For rows [A, B, C] and uri B, the result is (B, previous A, next
                // C); if no row matches, all three are null.
                var previous: Clip? = null
                do {
                    val clip = Clip.fromCursor(cursor)
                    if (clip.uri == uri) {
                        return CurrentClipCursor(
                                clip.toContentClipData(),
                                previous?.toContentClipData(),
                                if (cursor.moveToNext())
                                    Clip.fromCursor(cursor).toContentClipData()
                                else
                                    null
                        )
                    } else {
                        previous = clip
                    }
                } while (cursor.moveToNext())
                CurrentClipCursor(null, null, null)
            } else CurrentClipCursor(null, null, null)
        }

        val primaryUri = (primaryClip?.let { ContentClipData.create(it) })?.contentUri

        return if (targetUri != null) cursorFor(targetUri)
        else if (!ignorePrimaryClip) cursorFor(primaryUri)
        else CurrentClipCursor(null, null, null)
    }


    private fun cancelNotification() {
        // In foreground mode, a notification without a clip is still posted so the service stays
        // in the foreground.
        if (preferenceHelper.isForegroundService) {
            NotificationUtils.showNotification(this,
                    preferenceBundle,
                    stopListener = { notification: Notification, notificationId: Int ->
                        startForeground(notificationId, notification)
                    })

        } else {
            NotificationUtils.cancelNotification(this)
            stopForeground(true)
        }
    }

    private fun showItem(cursor: CurrentClipCursor) {
        cursor.current?.also { safeSetPrimaryClip(it) }
        // false keeps the notification in place rather than cancelling it before the update.
        createNotification(cursor, false)
    }

    /**
     * By default all clips are queried again. The old cursor is closed unless it is already
     * closed, and an uninitialised cursor is skipped.
     */
    private fun setNewCursor(newCursor: Cursor = ClipContentProvider.getAllClipsCursor(this, normalTableProjection)) {
        if (this::cursor.isInitialized) {
            if (!cursor.isClosed)
                cursor.close()
        }
        cursor = newCursor
    }

    private val clipboardRepository: ClipboardRepository by lazy {
        ContentProviderClipboardRepository(applicationContext, object : ViewFocus {
            // A service has no view to wait for
            override fun executeWhenFocused(func: () -> Unit) {
            }
        })
    }
    /**
     * Created on first access in onCreate, which also creates the repository.
     */
    private val clipsLiveData: ClipboardLiveData by lazy {
        clipboardRepository.clips(normalTableProjection)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

}
