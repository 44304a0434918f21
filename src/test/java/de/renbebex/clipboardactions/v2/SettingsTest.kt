/*
 * Robolectric tests that open MainActivity, mostly from its navigation drawer, and check the
 * settings, notices and Android 10 help screens by what they show and start. Preferences are
 * looked up by their string-resource keys in the last fragment, then clicked or set. The results
 * are read back through Robolectric shadows: started activities and services, dialogs, toasts, the
 * notification and the stored clips. One test replays the app's service intents into a
 * ClipboardActionService built by hand, so the changed preferences reach it before a clip arrives.
 */
package de.renbebex.clipboardactions.v2

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.google.android.material.navigation.NavigationView
import de.renbebex.clipboardactions.ClipboardActionService
import de.renbebex.clipboardactions.NotificationUtils
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.acceptTermsAndEmptyTheStore
import de.renbebex.clipboardactions.idle
import de.renbebex.clipboardactions.storeClip
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.utils.ServiceActions
import de.renbebex.clipboardactions.v2.modules.main.SingleModulePreferenceFragment
import de.renbebex.clipboardactions.v2.repositories.normalTableProjection
import de.renbebex.clipboardactions.v2.views.MenuDefinition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by openFromTheDrawer or by a test itself; settings(), preference() and texts() read it,
     * so calling them first throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity

    @Before
    fun startOnTheList() = acceptTermsAndEmptyTheStore(app)


    /** The drawer is there once the list holds a clip. */
    private fun openFromTheDrawer(item: MenuDefinition) {
        storeClip(app, "a clip")
        // setup() takes the activity through create, start, post-create and resume, and visible()
        // attaches its window so views can be found and laid out.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        activity.findViewById<NavigationView>(R.id.navigation_menu).menu.performIdentifierAction(item.id, 0)
        idle()
    }

    /**
     * The screen opened last is last in the fragment list, so this gives the settings screen or a
     * sub-screen opened from it; the cast fails otherwise.
     */
    private fun settings() = activity.supportFragmentManager.fragments.last() as SingleModulePreferenceFragment<*>

    /**
     * Keys are string resources, so the key text is resolved first; !! makes a missing preference
     * fail the test with a NullPointerException.
     */
    private fun <T : Preference> preference(key: Int): T = settings().findPreference<T>(app.getString(key))!!

    private fun texts(): List<String> {
        val list = settings().listView
        // RecyclerView makes child views only when laid out, so the list is laid out at 1080 by
        // 6000 pixels first; only rows within that height are read.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 6000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(android.R.id.title)?.text?.toString() }
    }

    @Test
    fun settingsListTheirPreferencesAndChangesReachTheClipboardService() {
        openFromTheDrawer(MenuDefinition.SETTINGS)
        assertTrue(texts().toString(), texts().containsAll(listOf("Clipboard service", "Notification", "Actions", "Export clips")))

        preference<Preference>(R.string.preference_screen_key_actions).performClick()
        idle()
        // Turned off here so that the Call action is missing from the notification checked at the
        // end.
        preference<SwitchPreferenceCompat>(R.string.preference_key_phone).isChecked = false
        // The choosers name the source in use before one is picked.
        val choosers = listOf(R.string.preference_key_define_source, R.string.preference_key_search_provider, R.string.preference_key_translate_provider)
            .map { preference<Preference>(it).title.toString() }
        assertTrue(choosers.toString(), choosers.none { it.endsWith("[null]") })
        activity.onBackPressed()
        idle()
        preference<Preference>(R.string.preference_screen_key_notification_behaviour).performClick()
        idle()
        // Setting value persists the choice without the list dialog and without calling the
        // preference's change listener.
        preference<ListPreference>(R.string.preference_key_notification_theme).value = "DARK"
        idle()

        // The service hears both changes, and shows the next clip with them.
        val service = Robolectric.buildService(ClipboardActionService::class.java).create()
        // Replays, in order, every intent started for the service so far; generateSequence stops
        // at the first null, and intents for other services are consumed but skipped.
        generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className == ClipboardActionService::class.java.name }
            .forEach { service.withIntent(it).startCommand(0, 1) }
        // A phone number, so the notification offers phone actions; with the phone setting off,
        // New contact must be there but Call not.
        ServiceActions.setPrimaryClip(app, ClipData.newPlainText("", "Tel: +49 30 1234567"))
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
        idle()
        val notification: Notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(NotificationUtils.notificationId)
        assertEquals(R.layout.rich_notification_dark, notification.bigContentView.layoutId)
        val actions = notification.bigContentView.apply(app, null).findViewById<ViewGroup>(R.id.primary_actions)
        val titles = (0 until actions.childCount).map { actions.getChildAt(it).findViewById<TextView>(R.id.notification_action_text).text.toString() }
        assertTrue(titles.toString(), "New contact" in titles && "Call" !in titles)
    }

    @Test
    fun entriesForSystemFeaturesOpenTheirDialogOrSystemScreen() {
        openFromTheDrawer(MenuDefinition.SETTINGS)
        preference<Preference>(R.string.preference_screen_key_suggestions).performClick()
        idle()
        // Robolectric records started activities without opening them; nextStartedActivity removes
        // and returns the oldest one not yet read.
        preference<Preference>(R.string.preference_key_draw_over_apps_permission).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)

        // The accessibility service is off, so a dialog explains it first.
        preference<Preference>(R.string.preference_key_context_service).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun exportedClipsAreImportedBackAndAMalformedFileIsRefused() {
        openFromTheDrawer(MenuDefinition.SETTINGS)
        // Removes the clip openFromTheDrawer stored, so the export holds just the one clip stored
        // next.
        app.contentResolver.delete(ClipContentProvider.CLIP_CONTENT_URI, null, null)
        storeClip(app, "kept clip", Tag.Custom("home"), title = "Kept")

        preference<Preference>(R.string.preference_key_export).performClick()
        idle()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        val backup = File(app.cacheDir, "backup.csv")
        // Copied to a plain file so the import can be handed it by a file URI after the store is
        // emptied.
        backup.writeBytes(app.contentResolver.openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.readBytes())

        app.contentResolver.delete(ClipContentProvider.CLIP_CONTENT_URI, null, null)
        // Cleared too, so finding home in it afterwards shows the import brought the tag back.
        PreferenceHelper(app).tagCache = emptyList()
        fun import(file: File) {
            preference<Preference>(R.string.preference_key_import).performClick()
            // No picker is shown: the request the import started is taken from the shadow and
            // answered at once with RESULT_OK and the file's URI.
            val pick = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            idle()
        }
        import(backup)
        val restored = ClipContentProvider.getAllClips(app, normalTableProjection)
        assertEquals(listOf("kept clip"), restored.map { it.text })
        assertEquals("Kept", restored.single().title)
        assertTrue(Tag.Custom("home") in PreferenceHelper(app).tagCache)

        import(File(app.cacheDir, "malformed.csv").apply { writeText("no,such\ncolumns,here\n") })
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Could not read file"))
    }

    @Test
    fun noticesShowTheTermsAndRevokeLeadsToTheAppsInfoPage() {
        openFromTheDrawer(MenuDefinition.NOTICES)
        assertTrue(activity.findViewById<TextView>(R.id.markdown).text.contains("Terms and privacy"))
        activity.findViewById<android.view.View>(R.id.terms_revoke).performClick()
        val appInfo = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.action)
        assertEquals("package:de.renbebex.clipboardactions", appInfo.dataString)
    }

    @Test
    fun android10HelpShowsItsTextAndClearsItsFlag() {
        // Set before the activity is built, so it opens on the Android 10 help; no clip is stored
        // in this test.
        PreferenceHelper(app).shouldShowAndroid10Dialog = true
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        assertTrue(activity.findViewById<TextView>(R.id.markdown).text.contains("Android 10"))
        // Already false while the help is on screen, so the flag is cleared when the help is
        // shown, not by the confirm button.
        assertFalse(PreferenceHelper(app).shouldShowAndroid10Dialog)
        activity.findViewById<android.view.View>(R.id.confirm).performClick()
        idle()
        assertNotNull(activity.findViewById(R.id.clipboard_list))
    }
}
