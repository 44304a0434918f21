/*
 * Exercises ClipContentProvider's static helpers and ClipboardLiveData against the provider
 * running under Robolectric. The first test takes one clip through insert, MIME type lookup, read,
 * similarity search, tagging, update and tag-based delete. The second checks the order in which
 * ClipboardLiveData hands out a new cursor and closes the one already shown.
 */
package de.renbebex.clipboardactions.persistence

import android.database.Cursor
import de.renbebex.clipboardactions.cliphandler.ContentTag
import de.renbebex.clipboardactions.idleUntil
import de.renbebex.clipboardactions.v2.repositories.ClipboardLiveData
import de.renbebex.clipboardactions.v2.repositories.SearchTermTableProjection
import de.renbebex.clipboardactions.v2.repositories.normalTableProjection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ClipStoreTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun clipsAreInsertedReadTaggedUpdatedAndDeletedThroughTheResolver() {
        app.contentResolver.delete(ClipContentProvider.CLIP_CONTENT_URI, null, null)
        val values = ClipContentProvider.createClipValues("Mail me at ann@mail.example", setOf(Tag.Custom("work")), Date(1000), Clip.Type.TEXT, "Ann")
        val uri = ClipContentProvider.insertClip(app, values)!!

        assertEquals(ClipContentProvider.Clips.CONTENT_ITEM_TYPE, app.contentResolver.getType(uri))
        val clip = ClipContentProvider.getClip(app, uri)!!
        assertEquals("Ann", clip.title)
        assertEquals(setOf(Tag.Custom("work")), clip.tags)
        // The lookup is expected to match the stored text regardless of letter case.
        assertEquals(uri, ClipContentProvider.findFirstSimilarClip(app, "mail me at ANN@mail.example")?.uri)

        ClipContentProvider.addTag(app, uri, Tag.Content(ContentTag.EMAIL))
        // Passing the tags read back after addTag keeps both tags; the update writes exactly the
        // tag set it is given.
        ClipContentProvider.updateClip(app, uri, "changed", ClipContentProvider.getClip(app, uri)!!.tags, clip.creation, "Title", Clip.Type.TEXT)
        val updated = ClipContentProvider.getClip(app, uri)!!
        assertEquals("changed", updated.text)
        assertEquals(setOf(Tag.Custom("work"), Tag.Content(ContentTag.EMAIL)), updated.tags)

        // No search words and the "work" tag select exactly one row, which deleteClips removes and
        // counts.
        assertEquals(1, ClipContentProvider.deleteClips(SearchTermTableProjection(emptySet(), setOf(Tag.Custom("work"))), app))
        assertNull(ClipContentProvider.getClip(app, uri))

        // A "#" inside a custom tag, as a restored backup may hold, keeps it custom.
        val sharp = ClipContentProvider.insertClip(app, ClipContentProvider.createClipValues("notes", setOf(Tag.Custom("c#")), Date(), Clip.Type.TEXT, ""))!!
        assertEquals(setOf(Tag.Custom("c#")), ClipContentProvider.getClip(app, sharp)!!.tags)
    }

    @Test
    fun observersGetTheNewProjectionsRowsBeforeTheShownCursorCloses() {
        val shownOpenWhenReplaced = mutableListOf<Boolean>()
        var shown: Cursor? = null
        val clips = ClipboardLiveData(app, normalTableProjection)
        // Each delivery records whether the cursor it replaces is still open; the first delivery
        // has nothing to replace.
        clips.observeForever { cursor -> shown?.let { shownOpenWhenReplaced += !it.isClosed }; shown = cursor }
        idleUntil { shown != null }
        clips.updateTableProjection(SearchTermTableProjection(setOf("x"), emptySet()))
        idleUntil { shownOpenWhenReplaced.isNotEmpty() }
        // Exactly one replacement is expected, and the old cursor must still have been open when
        // the new one arrived.
        assertEquals(listOf(true), shownOpenWhenReplaced)
    }
}
