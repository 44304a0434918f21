/*
 * Tests the clip editor, previews, the notification's show-clip path and TagClipActivity, each
 * starting with the store emptied and the first-run screens dismissed. Edits save only after a
 * pause in typing, so tests poll the provider with idleUntil, or idle for seven rounds, before
 * reading values back. Tests that need HTTP start their own OutsideServices, point the base-URL
 * preference at it and close it at the end.
 */
package de.renbebex.clipboardactions.v2

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import de.renbebex.clipboardactions.AnalyticsIntentActivity
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.acceptTermsAndEmptyTheStore
import de.renbebex.clipboardactions.idleUntil
import de.renbebex.clipboardactions.storeClip
import de.renbebex.clipboardactions.storedTexts
import de.renbebex.clipboardactions.cliphandler.Preview
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.standin.OutsideServices
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.utils.ServiceActions
import de.renbebex.clipboardactions.v2.repositories.normalTableProjection
import de.renbebex.clipboardactions.v2.views.MenuDefinition
import de.renbebex.clipboardactions.v2.views.PreviewView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditClipTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startOnTheList() = acceptTermsAndEmptyTheStore(app)

    private fun store(text: String, vararg tags: Tag): Uri = storeClip(app, text, *tags)

    /** Lets the screens load and the edits save: they wait for a pause of 500 ms. */
    private fun idle() = de.renbebex.clipboardactions.idle(7)

    private fun clip(uri: Uri) = ClipContentProvider.getClip(app, uri)!!

    @Test
    fun aClipOpenedFromTheListSavesEditsToItsTextAndTitle() {
        val uri = store("first text")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.clipboard_list)
        // measure(0, 0) passes UNSPECIFIED specs; the layout call then places the rows, and the
        // only stored clip is child 0.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        list.getChildAt(0).performClick()
        idle()
        assertEquals("first text", activity.findViewById<EditText>(R.id.edit_clip_text).text.toString())

        activity.findViewById<EditText>(R.id.edit_clip_text).setText("changed text")
        activity.findViewById<EditText>(R.id.edit_clip_title).setText("A title")
        // The title is typed last, so once it is saved, the text, typed earlier, is expected to be
        // saved too.
        idleUntil { clip(uri).title == "A title" }
        assertEquals("changed text", clip(uri).text)
        assertEquals("A title", clip(uri).title)

        // The toolbar is looked up inside the last added fragment's view, the editor's, rather
        // than through the activity.
        val toolbar = activity.supportFragmentManager.fragments.last().requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(MenuDefinition.COPY.id, 0)
        // COPY is checked without idling, so the clipboard is expected to change synchronously.
        assertEquals("changed text", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        toolbar.menu.performIdentifierAction(MenuDefinition.DELETE.id, 0)
        idle()
        // Deleting from the editor tags the clip DELETED; the row stays in the store.
        assertTrue(Tag.Content.DELETED in clip(uri).tags)
    }

    @Test
    fun aNewClipKeepsTheTitleTypedBeforeItsFirstSave() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        activity.findViewById<View>(R.id.new_clip_fab).performClick()
        idle()
        activity.findViewById<EditText>(R.id.edit_clip_title).setText("New title")
        activity.findViewById<EditText>(R.id.edit_clip_text).setText("new text")
        idleUntil { storedTexts(app).isNotEmpty() }
        idle()
        // The title typed before the text must survive the clip's first save, both in the field
        // and in the stored row.
        assertEquals("New title", activity.findViewById<EditText>(R.id.edit_clip_title).text.toString())
        assertEquals(listOf("New title"), ClipContentProvider.getAllClips(app, normalTableProjection).map { it.title })
    }

    @Test
    fun aNewerPreviewIsNotReplacedByAnEarlierOneStillResolving() {
        val outside = OutsideServices().apply { publish("/photo/old_460swp.jpg", byteArrayOf(1)) }
        PreferenceHelper.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.preference_key_service_base_url), outside.baseUrl).commit()
        val preview = PreviewView(app)
        // The preview guessed from the link resolves its image in the background. The image set
        // right after it must still be the one loaded once that work ends.
        preview.setPreview(Preview.guessPreview(Uri.parse("https://9gag.com/gag/old"))!!)
        preview.setPreview(Preview.Image("https://img.example/new.jpg"))
        idle()
        assertEquals("https://img.example/new.jpg", shadowOf(preview).lastLoadedUrl)
        outside.close()
    }

    @Test
    fun theNotificationsShowClipIntentOpensTheClipOnceWithItsPreview() {
        val outside = OutsideServices().apply { publish("/photo/abc_460swp.jpg", byteArrayOf(1)) }
        PreferenceHelper.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.preference_key_service_base_url), outside.baseUrl).commit()
        val uri = store("funny https://9gag.com/gag/abc")

        // The notification's title sends SHOW_CLIP_ACTION through the trampoline.
        ServiceActions.createPendingIntent(app, ServiceActions.createShowClipIntent(uri), ServiceActions.SHOW_CLIP_ACTION).send()
        Robolectric.buildActivity(AnalyticsIntentActivity::class.java, shadowOf(app).nextStartedActivity).create()
        val showClip = shadowOf(app).nextStartedActivity
        // The system resolves the clip's type through the provider to find the screen.
        val typed = Intent(showClip).setDataAndType(showClip.data, app.contentResolver.getType(showClip.data!!))
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(typed, 0)!!.activityInfo.name)

        val controller = Robolectric.buildActivity(MainActivity::class.java, showClip).setup().visible()
        idle()
        assertEquals("funny https://9gag.com/gag/abc", controller.get().findViewById<EditText>(R.id.edit_clip_text).text.toString())
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.preview).visibility)
        val actions = controller.get().findViewById<ViewGroup>(R.id.primary_actions)
        // The primary actions are filled in the background; the first one is expected to be "Open
        // link" for the clip's URL.
        idleUntil { actions.childCount > 0 }
        assertEquals("Open link", actions.getChildAt(0).findViewById<TextView>(R.id.notification_action_text).text.toString())
        // The preview is expected to load the image that OutsideServices serves for the gag link
        // in the clip.
        assertEquals("${outside.baseUrl}/photo/abc_460swp.jpg", shadowOf(controller.get().findViewById<PreviewView>(R.id.preview)).lastLoadedUrl)

        // A recreated screen does not open the clip a second time.
        controller.recreate()
        idle()
        controller.get().onBackPressed()
        idle()
        // After the recreate, one back press leaves the editor and shows the list, so the clip was
        // not opened a second time.
        assertEquals(null, controller.get().findViewById<View>(R.id.edit_clip_text))
        assertTrue(controller.get().findViewById<View>(R.id.clipboard_list) != null)
        outside.close()
    }

    @Test
    fun theNotificationsTagButtonEditsTheTagsOfTheClip() {
        val uri = store("tag me", Tag.Custom("work"))
        // Seeds the cache with "url", which the tag list offers as a custom tag.
        PreferenceHelper(app).tagCache = listOf(Tag.Custom("url"))
        // The "extra_uri" extra names the clip whose tags are edited.
        val activity = Robolectric.buildActivity(TagClipActivity::class.java, Intent().putExtra("extra_uri", uri)).setup().visible().get()
        idle()
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(MenuDefinition.SEARCH_VIEW.id).actionView as SearchView
        // Submitting a name that is not yet a tag is expected to add "urgent" to the clip and to
        // the tag cache.
        search.setQuery("urgent", true)
        idle()
        val tagList = activity.findViewById<RecyclerView>(R.id.tag_list)
        tagList.measure(0, 0)
        tagList.layout(0, 0, 1080, 2000)
        fun clickTag(name: String) = (0 until tagList.childCount).map { tagList.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tag_text).text.toString() == name }.performClick()
        // The clip already carries "work", so clicking it removes that tag, as the final set
        // shows.
        clickTag("work")
        idle()
        // The list is laid out again so its rows reflect the changed tags before the next click.
        tagList.layout(0, 0, 1080, 2000)
        // A cached tag named like a content tag is a custom tag all the same.
        clickTag("url")
        idle()
        assertEquals(setOf(Tag.Custom("urgent"), Tag.Custom("url")), clip(uri).tags)
        assertTrue(Tag.Custom("urgent") in PreferenceHelper(app).tagCache)

        activity.onBackPressed()
        idle()
        // Going back from the tag screen finishes the activity instead of leading to another
        // screen.
        assertTrue(activity.isFinishing)
    }
}
