/*
 * Robolectric tests cover copies seen by the accessibility service, clip storage through the
 * clipboard service, paste suggestions in an overlay, text shared through ACTION_PROCESS_TEXT, and
 * the boot receiver. Each test starts from an emptied clip store. Service starts that the app
 * makes are queued by Robolectric and run here by hand as the system would, and the main looper is
 * idled afterwards.
 */
package de.renbebex.clipboardactions

import android.app.AlarmManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.recyclerview.widget.RecyclerView
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.persistence.ContentClipData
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class Android10Test {

    private val app = RuntimeEnvironment.getApplication()
    private val clipboard = app.getSystemService(ClipboardManager::class.java)

    @Before
    fun emptyStore() {
        // Deletes every row through the provider. Tests also call this in the middle to empty the
        // store again.
        app.contentResolver.delete(ClipContentProvider.CLIP_CONTENT_URI, null, null)
    }

    /** Runs what was started for the clipboard service, as the system would. */
    private fun runClipboardService() {
        // One service instance handles every queued start for ClipboardActionService. Intents for
        // other components are drained and dropped.
        val service = Robolectric.buildService(ClipboardActionService::class.java).create()
        // The sequence ends at the first null, that is, when the queue of started services is
        // empty.
        generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == ClipboardActionService::class.java.name }
            .forEach { service.withIntent(it).startCommand(0, 1) }
        idle()
    }

    private fun accessibilityService() = Robolectric.buildService(ClipboardActionsAccessibilityService::class.java).create().get()

    /**
     * A click on a button labelled Copy in the given package.
     */
    private fun click(service: ClipboardActionsAccessibilityService, packageName: String) =
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED).apply {
            this.packageName = packageName
            className = "android.widget.Button"
            text.add("Copy")
        })

    @Test
    fun aClickOnCopyElsewhereLetsTheFocusedActivityStoreTheClipboard() {
        click(accessibilityService(), "com.example.notes")
        // The click in another app is expected to start ChangeClipboardActivity, taken here from
        // the queue of started activities.
        val changeClipboard = shadowOf(app).nextStartedActivity
        assertEquals(ChangeClipboardActivity::class.java.name, changeClipboard.component?.className)

        clipboard.setPrimaryClip(ClipData.newPlainText("", "copied in another app"))
        // Focus is granted by hand after the clipboard holds the other app's text.
        Robolectric.buildActivity(ChangeClipboardActivity::class.java, changeClipboard).setup().get().onWindowFocusChanged(true)
        runClipboardService()
        assertEquals(listOf("copied in another app"), storedTexts(app))
    }

    @Test
    fun aClipOfTheAppWhoseRowIsGoneIsStoredAgain() {
        // The row is deleted right after storing, so the clip put on the clipboard carries the uri
        // of a row that no longer exists.
        val uri = storeClip(app, "kept on the clipboard")
        emptyStore()
        ServiceActions.setPrimaryClip(app, ContentClipData.create("kept on the clipboard", uri))
        runClipboardService()
        assertEquals(listOf("kept on the clipboard"), storedTexts(app))
    }

    @Test
    fun aCopyInABlacklistedAppIsNotStored() {
        PreferenceHelper.getDefaultSharedPreferences(app).edit()
            .putStringSet(app.getString(R.string.preference_key_blacklist), setOf("com.example.bank")).commit()
        click(accessibilityService(), "com.example.bank")
        // A null activity means the click in the blacklisted package started nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun typingAWordInsideATextOffersTheMatchingClipsAndATapPastesIt() {
        storeClip(app, "hello, pasted")
        // Lets the service add its overlay window.
        ShadowSettings.setCanDrawOverlays(true)
        val service = accessibilityService()
        val field = AccessibilityNodeInfo.obtain().apply {
            isEditable = true
            isFocused = true
            text = "say hello to all"
            // The field lies low on the screen, and the layout check below depends on that.
            setBoundsInScreen(Rect(0, 800, 500, 860))
        }
        // The field is the only child of the active window's root.
        shadowOf(service).setRootInActiveWindow(AccessibilityNodeInfo.obtain().apply { shadowOf(this).addChild(field) })

        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED).apply {
            packageName = "com.example.chat"
            // The texts differ by one letter, so the word just typed is hello, which matches the
            // stored clip.
            beforeText = "say hell to all"
            text.add("say hello to all")
        })
        idle()
        // single fails unless exactly one view was added to the window manager.
        val overlay = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java)).views.single()
        // No real window lays out the overlay, so it is measured and laid out here before its
        // bounds are read.
        overlay.measure(0, 0)
        overlay.layout(0, 0, overlay.measuredWidth, overlay.measuredHeight)
        val suggestions = overlay.findViewById<RecyclerView>(R.id.suggestionList)
        assertEquals(1, suggestions.childCount)
        val buttons = overlay.findViewById<View>(R.id.past_clipboard_button).parent as View
        // On failure the message shows the list's bottom and the buttons' top.
        assertTrue("${suggestions.bottom} > ${buttons.top}", suggestions.height > 0 && suggestions.bottom <= buttons.top)
        suggestions.getChildAt(0).performClick()

        val paste = shadowOf(field).performedActionsWithArgs.last()
        assertEquals(AccessibilityNodeInfo.ACTION_SET_TEXT, paste.first)
        // The typed word is replaced by the whole clip inside the sentence: hello becomes hello,
        // pasted.
        assertEquals("say hello, pasted to all", paste.second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString())
    }

    @Test
    fun selectedTextSentToTheAppBecomesAClip() {
        // setup runs the activity through to resume with the selected text as its extra.
        Robolectric.buildActivity(ProcessTextActivity::class.java,
            Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "selected words")).setup()
        assertEquals("selected words", clipboard.primaryClip!!.getItemAt(0).text.toString())
        runClipboardService()
        assertEquals(listOf("selected words"), storedTexts(app))
    }

    @Test
    fun aRestartSchedulesNothingFromAndroid10On() {
        // A boot broadcast is handed straight to the receiver, and no alarm may follow.
        RebootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
    }
}
