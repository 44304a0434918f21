/*
 * Drives MainActivity's clip list against the app's clip store, which is emptied before each test
 * with the first-run screens already dismissed. Clips are stored first and open() then builds the
 * activity. shownTexts() lays the RecyclerView out at a fixed size so that its rows exist, and
 * holder() waits for a row and returns its ClipboardItemViewHolder. module() finds the
 * ClipboardListUiModule inside its ModuleFragment, reaching the view model and, by reflection, the
 * swipe callback and item menu.
 */
package de.renbebex.clipboardactions.v2

import android.content.ClipboardManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.acceptTermsAndEmptyTheStore
import de.renbebex.clipboardactions.idle
import de.renbebex.clipboardactions.idleUntil
import de.renbebex.clipboardactions.storeClip
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardItemViewHolder
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardListUiModule
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardListViewModel
import de.renbebex.clipboardactions.v2.modules.clipboard_list.DefaultSwipeCallback
import de.renbebex.clipboardactions.v2.modules.clipboard_list.SearchTerms
import de.renbebex.clipboardactions.v2.views.MenuDefinition
import org.bralatra.core.ModuleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ClipListTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun startOnTheList() = acceptTermsAndEmptyTheStore(app)

    private fun store(text: String, vararg tags: Tag): Uri = storeClip(app, text, *tags)


    private fun open() {
        // setup() and visible() attach the views; idle() lets the clip query finish and the list
        // fill.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.clipboard_list)

    private fun shownTexts(): List<String> {
        // Exact specs give the list a size to lay rows out in. Only rows that fit become children,
        // so texts beyond 4000 px would be missing from the result.
        list().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list().layout(0, 0, 1080, 4000)
        return (0 until list().childCount).map { list().getChildAt(it).findViewById<TextView>(R.id.clip_text).text.toString() }
    }

    private fun holder(text: String): ClipboardItemViewHolder {
        // Each poll lays the list out again, so a row added by a late query shows up before its
        // holder is looked for.
        idleUntil { text in shownTexts() }
        return (0 until list().childCount).map { list().getChildViewHolder(list().getChildAt(it)) as ClipboardItemViewHolder }
            .first { it.clipItemInfo.clip.text == text }
    }

    private fun module() = activity.supportFragmentManager.fragments.filterIsInstance<ModuleFragment>()
        .map { it.module }.filterIsInstance<ClipboardListUiModule>().single()

    private fun tags(uri: Uri) = ClipContentProvider.getClip(app, uri)!!.tags

    private fun shownScreen(id: Int) = activity.findViewById<View>(id)

    @Test
    fun storedClipsAreListedNewestFirstWithoutTheArchivedOnes() {
        store("alpha note", Tag.Custom("work"))
        store("gamma archived", Tag.Content.ARCHIVED)
        store("delta plain")
        open()
        // The last stored clip comes first, and the clip tagged ARCHIVED is left out.
        assertEquals(listOf("delta plain", "alpha note"), shownTexts())
    }

    @Test
    fun searchAndTagFilterNarrowTheListAndSurviveChanges() {
        store("alpha note", Tag.Custom("work"))
        store("beta note")
        store("alpha draft")
        open()
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(MenuDefinition.SEARCH.id, 0)
        idle()
        // The SearchView is fetched only after the SEARCH item's action has run, which is the
        // point at which the test expects to find it.
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(MenuDefinition.SEARCH_VIEW.id).actionView as SearchView
        search.setQuery("alpha", true)
        idle()
        assertEquals(listOf("alpha draft", "alpha note"), shownTexts())

        (module().viewModel as ClipboardListViewModel).onSuggestionClicked("work")
        idle()
        assertEquals(listOf("alpha note"), shownTexts())

        store("alpha at work", Tag.Custom("work"))
        store("beta at work", Tag.Custom("work"))
        // New clips reach the list through observation. "beta at work" carries the tag but not the
        // word, so only one new row passes, making two in all.
        idleUntil { shownTexts().size == 2 }
        assertEquals(listOf("alpha at work", "alpha note"), shownTexts())
    }

    @Test
    fun swipesAndItemMenuActionsChangeTheClip() {
        val first = store("first")
        val second = store("second")
        open()
        // The swipe callback is private, so it is read reflectively and called directly instead of
        // simulating a drag.
        val swipe = ClipboardListUiModule::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(module()) as DefaultSwipeCallback
        // A START swipe is expected to put the clip on the clipboard, and an END swipe to tag it
        // DELETED.
        swipe.onSwiped(holder("second"), ItemTouchHelper.START)
        assertEquals("second", (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text)
        swipe.onSwiped(holder("first"), ItemTouchHelper.END)
        assertTrue(Tag.Content.DELETED in tags(first))

        // The private menu field holds a Pair whose first element is the ListPopupWindow that the
        // item's menu button opens.
        val menu = ClipboardItemViewHolder::class.java.getDeclaredField("menu").apply { isAccessible = true }
        fun menuAction(text: String, position: Int) {
            val holder = holder(text)
            holder.itemView.findViewById<View>(R.id.item_menu).performClick()
            idle()
            @Suppress("UNCHECKED_CAST")
            (menu.get(holder) as Pair<androidx.appcompat.widget.ListPopupWindow, *>).first.performItemClick(position)
            idle()
        }
        /** The menu entry at [position] puts [tag] on the clip, and under that tag filter takes it off. */
        fun tagAndUntag(position: Int, tag: Tag.Content) {
            val viewModel = module().viewModel as ClipboardListViewModel
            menuAction("second", position)
            assertTrue(tag in tags(second))
            // Filtering by the tag keeps the clip listed after it gains a tag that the normal list
            // hides, so its row can be opened again.
            viewModel.onSuggestionClicked(tag.toDbString())
            idle()
            menuAction("second", position)
            assertTrue(tag !in tags(second))
            viewModel.onSearchTermClicked(SearchTerms.Tag(tag))
            idle()
        }
        // Each pair runs the same menu entry twice: the first run adds the tag, and the second,
        // under that tag's filter, removes it.
        tagAndUntag(3, Tag.Content.DELETED) // delete, restore
        tagAndUntag(4, Tag.Content.ARCHIVED) // archive, unarchive
        menuAction("second", 2) // tag
        assertNotNull(shownScreen(R.id.tag_list))
    }

    @Test
    fun aLongPressSelectsTapsThenToggleAndTheButtonCombinesTheSelection() {
        store("one")
        store("two")
        store("three")
        open()
        fun touch(text: String, hold: Long) {
            val row = holder(text).itemView
            val x = row.left + 10f
            val y = row.top + row.height / 2f
            val down = SystemClock.uptimeMillis()
            list().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
            // Only holds over 500 ms advance the looper clock between down and up, so the
            // long-press timeout fires; short taps pass no time.
            if (hold > 500) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold))
            list().dispatchTouchEvent(MotionEvent.obtain(down, down + hold, MotionEvent.ACTION_UP, x, y, 0))
            // The toolbar takes its new title after 350 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The long press starts selection; afterwards each tap toggles a row, so the count goes 2,
        // then 1, then 2 again with "one" and "two" selected.
        touch("three", 1000)
        touch("one", 50)
        assertTrue(holder("one").itemView.isActivated)
        assertEquals("2 selected", toolbar.title.toString())
        touch("three", 50)
        assertEquals("1 selected", toolbar.title.toString())
        touch("two", 50)

        activity.findViewById<View>(R.id.new_clip_fab).performClick()
        idle()
        // The button with a selection opens a new clip joining the selected texts with newlines,
        // expected as "one" then "two".
        assertEquals("one\ntwo", activity.findViewById<TextView>(R.id.edit_clip_text).text.toString())
    }

    @Test
    fun theButtonOpensANewClipAndTheDrawerTheOtherScreens() {
        store("one")
        open()
        activity.findViewById<View>(R.id.new_clip_fab).performClick()
        idle()
        assertNotNull(shownScreen(R.id.edit_clip_text))
        // Going back returns to the list, where the drawer's navigation menu is reachable.
        activity.onBackPressed()
        idle()

        activity.findViewById<NavigationView>(R.id.navigation_menu).menu.performIdentifierAction(MenuDefinition.NOTICES.id, 0)
        idle()
        assertNotNull(shownScreen(R.id.terms_revoke))
    }

    @Test
    fun anEmptyStoreShowsThePlaceholder() {
        open()
        // With no stored clips the placeholder is visible and shows the empty_list text.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptylist_placeholder).visibility)
        assertEquals(activity.getString(R.string.empty_list), activity.findViewById<TextView>(R.id.emptylist_placeholder).text.toString())
    }
}
