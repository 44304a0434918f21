/*
 * Drives ClipboardActionService through the intents the app itself sends, then checks the stored
 * clips and the expanded notification the service posts. copy sets the clipboard through
 * ServiceActions, and runStartedServices feeds each queued intent to one service instance, idling
 * the main looper after each one. The notification's big content view is applied into a real view,
 * so its texts can be read and its buttons clicked.
 */
package de.renbebex.clipboardactions

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.standin.OutsideServices
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.utils.ServiceActions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class ClipboardServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built from the first matching intent and reused afterwards.
     * aStoppedServiceNoLongerWatchesTheStore relies on copy having set it.
     */
    private lateinit var service: ServiceController<ClipboardActionService>

    @Before
    fun emptyStore() {
        app.contentResolver.delete(ClipContentProvider.CLIP_CONTENT_URI, null, null)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the intents the app has sent to the clipboard service, as the system would. */
    private fun runStartedServices() {
        // Drains the queue completely. Intents for other components are skipped, not run.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className != ClipboardActionService::class.java.name) continue
            // Only the first matching intent creates the service, so its onCreate runs once per
            // test.
            if (!::service.isInitialized) service = Robolectric.buildService(ClipboardActionService::class.java, intent).create()
            service.withIntent(intent).startCommand(0, 1)
            idle()
        }
    }

    private fun copy(text: String?) {
        // A null text sets a null clip. emptyClipCancelsTheNotification uses this to clear the
        // clipboard.
        ServiceActions.setPrimaryClip(app, text?.let { ClipData.newPlainText("", it) })
        runStartedServices()
    }

    private fun notification(): Notification? =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(NotificationUtils.notificationId)

    /**
     * Applied afresh on each call, so it reflects the latest posted notification. Clicks on these
     * views are expected to queue service starts, which runStartedServices then runs.
     */
    private fun shown(): View = notification()!!.bigContentView.apply(app, FrameLayout(app))

    /**
     * Depth-first, in child order, collecting the text of every TextView below view.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun copiedTextIsStoredAndShownWithItsActions() {
        copy("call +49 30 1234567")

        assertEquals(listOf("call +49 30 1234567"), storedTexts(app))
        val view = shown()
        assertEquals("call +49 30 1234567", view.findViewById<TextView>(R.id.notification_title_text).text.toString())
        val actions = texts(view.findViewById(R.id.primary_actions)) + texts(view.findViewById(R.id.secondary_actions))
        // On failure the message lists the actions actually found.
        assertTrue(actions.toString(), actions.containsAll(listOf("Call", "Share", "Search")))
    }

    @Test
    fun historyStepsThroughTheClipsAndRemoveDeletesTheShownOne() {
        copy("first clip")
        copy("second clip")
        copy("third clip")
        assertEquals("third clip", shown().findViewById<TextView>(R.id.notification_title_text).text.toString())

        // The arrow to the older clip sends "actionHistory" with its uri.
        shown().findViewById<View>(R.id.notification_display_right_clip).performClick()
        runStartedServices()
        assertEquals("second clip", shown().findViewById<TextView>(R.id.notification_title_text).text.toString())

        shown().findViewById<View>(R.id.notification_delete).performClick()
        // The shown clip, the second one, is deleted. The next check accepts either remaining clip
        // as the new title.
        runStartedServices()
        assertEquals(listOf("first clip", "third clip"), storedTexts(app))
        assertTrue(shown().findViewById<TextView>(R.id.notification_title_text).text.toString() in listOf("third clip", "first clip"))

        // Copied again, the deleted clip's text comes back as a new clip.
        copy("second clip")
        assertEquals(listOf("first clip", "third clip", "second clip"), storedTexts(app))
        assertEquals("second clip", shown().findViewById<TextView>(R.id.notification_title_text).text.toString())
    }

    @Test
    fun aSingleWordShowsItsDefinitionInTheNotification() {
        OutsideServices().use { outside ->
            PreferenceHelper.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preference_key_service_base_url), outside.baseUrl).commit()
            copy("clipboard")
            // The definition is looked up in the background, and the notification is posted again.
            idleUntil { shown().findViewById<TextView>(R.id.notification_word) != null }
            assertTrue(shown().findViewById<TextView>(R.id.notification_word).text.contains("A place where copied text is kept"))
        }
    }

    @Test
    fun aStoppedServiceNoLongerWatchesTheStore() {
        copy("some text")
        // destroy runs onDestroy, after which no content observer may remain on the clip uri.
        service.destroy()
        assertTrue(shadowOf(app.contentResolver).getContentObservers(ClipContentProvider.CLIP_CONTENT_URI).isEmpty())
    }

    @Test
    fun emptyClipCancelsTheNotification() {
        copy("some text")
        assertTrue(notification() != null)
        // The notification posted for the earlier copy must be gone afterwards.
        copy(null)
        assertNull(notification())
    }
}
