/*
 * Keeps clips in the ClipContentProvider and keeps the system ClipboardManager in step with them.
 * Reads, inserts, tag changes and soft deletes all go through provider calls, while setting or
 * clearing the primary clip also forwards the change through ServiceActions. A ClipHandlerFactory
 * computes the actions for each clip, and an LRU cache keyed by Clip memoizes them; reset() drops
 * both together. Observers get LiveData wrappers built from the context, and the primary-clip
 * wrapper also receives this repository.
 */
package de.renbebex.clipboardactions.v2.repositories

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.LruCache
import androidx.lifecycle.LiveData
import de.renbebex.clipboardactions.safeClearPrimaryClip
import de.renbebex.clipboardactions.cliphandler.AutoTagAction
import de.renbebex.clipboardactions.cliphandler.ClipHandlerFactory
import de.renbebex.clipboardactions.cliphandler.ContentTag
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.persistence.ContentClipData
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.persistence.isDeleted
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.utils.ServiceActions
import de.renbebex.clipboardactions.utils.Validation
import de.renbebex.clipboardactions.v2.ViewFocus
import java.util.Date

class ContentProviderClipboardRepository(
    private val context: Context,
    private val viewFocus: ViewFocus
) : ClipboardRepository {
    /**
     * This is a var so that reset() can swap in a fresh factory built from a new PreferenceHelper.
     */
    private var clipActionFactory = ClipHandlerFactory(PreferenceHelper(context), context)
    /**
     * Holds at most 100 entries and is keyed by the Clip value, so a lookup hits only for a Clip
     * equal to one already cached.
     */
    private val actionsCache = LruCache<Clip, List<AutoTagAction>>(100)
    private val clipboardManager: ClipboardManager by lazy {
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /**
     * Works on a snapshot copy of the cache; if two cached Clip entries share a uri, mapKeys keeps
     * only the later one.
     */
    override fun allActionsMap(): Map<Uri, List<AutoTagAction>> {
        return actionsCache.snapshot().mapKeys { it.key.uri }
    }

    /**
     * Resolution order is the given uri when its stored text is identical, then the first similar
     * clip that is not deleted, then a fresh insert; the boolean is true only when an existing
     * clip is reused.
     */
    override fun createClipIfNecessary(text: String, uri: Uri?): ClipResult {

        if (uri != null) {
            val clip = ClipContentProvider.getClip(context, uri)
            if (clip != null && text == clip.text) {
                return ClipResult(clip, true)
            }
        }

        val firstSimilarClip = ClipContentProvider.findFirstSimilarClip(context, text)

        // A similar clip carrying the deleted tag is not revived, so text that was trashed earlier
        // gets a new entry.
        if (firstSimilarClip != null && !firstSimilarClip.isDeleted()) {
            return ClipResult(firstSimilarClip, true)
        }

        val clipUri = createNewClip(text)
        return if (clipUri != null) {
            // The result holds a null clip if the insert returns no uri or the re-read finds
            // nothing.
            ClipResult(ClipContentProvider.getClip(context, clipUri), false)
        } else ClipResult(null, false)
    }

    override fun clearClipboard() {
        clipboardManager.safeClearPrimaryClip()
        // Passing null tells the service there is no current content clip.
        ServiceActions.setPrimaryClip(context, null)
    }

    /**
     * Runs one provider query per tag, only to count rows, so tags {A, B} cost two queries; an
     * empty set yields an empty map.
     */
    override fun createTagStatistics(tags: Set<Tag>): Map<Tag, Int> {
        return tags.map { tag ->
            val newTags = setOf(tag)
            val cursor = ClipContentProvider.getAllClipsCursor(
                context, SearchTermTableProjection(setOf(), newTags)
            )
            val numRows = cursor.count
            cursor.close()
            tag to numRows
        }.toMap()
    }

    override fun observePrimaryClip(): LiveData<Uri?> {
        return PrimaryClipLiveData(context, this, viewFocus)
    }

    override fun reset() {
        clipActionFactory = ClipHandlerFactory(PreferenceHelper(context), context)
        actionsCache.evictAll()
    }

    /**
     * Resolution order is the content uri embedded in the clipboard data, then a clip with similar
     * text, then a new clip from non-blank text. Returns null when the clipboard is empty, the
     * first item has no text, or that text is blank.
     */
    override fun addOrFindPrimaryClip(): Uri? {
        var clipUri: Uri? = null
        val primaryClip = clipboardManager.primaryClip
        if (primaryClip != null) {
            val contentClipData = ContentClipData.create(primaryClip)
            clipUri = contentClipData?.let {
                ClipContentProvider.getClip(context, it.contentUri)?.uri
            }
            if (clipUri != null) {
                return clipUri
            }
            val clipText = primaryClip.getItemAt(0)?.text
            // Unlike createClipIfNecessary, this returns a similar clip even if it is tagged
            // deleted.
            val similarClip = clipText?.let { ClipContentProvider.findFirstSimilarClip(context, it) }
            clipUri = similarClip?.uri

            if (clipUri != null) {
                return clipUri
            }

            if (clipText != null && clipText.isNotBlank()) {
                clipUri = createNewClip(clipText.toString())
                clipUri?.let {
                    val clip = ClipContentProvider.getClip(context, it)
                    if (clip != null) {
                        // Puts the new clip back as content clip data, which also stamps its
                        // last-used time and notifies the service, so the embedded-uri lookup
                        // matches it next time.
                        setPrimaryClip(clip)
                    }
                }
            }
        }
        return clipUri
    }

    /**
     * Because of the descending _id order, the first row is the newest clip; use closes the cursor
     * on both paths.
     */
    override fun lastClip(): Clip? = allClipsCursor().use {
        if (it.moveToFirst()) {
            Clip.fromCursor(it)
        } else {
            null
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    override fun allClipsCursor(): Cursor = context.contentResolver
        .query(ClipContentProvider.CLIP_CONTENT_URI, null, null, null, "_id desc")
        .let(Validation::checkNotNull)

    override fun actions(clip: Clip): List<AutoTagAction> {
        val cached = actionsCache.get(clip)
        if (cached != null) {
            return cached
        }
        // Wraps the clip's text and uri as content clip data so the factory sees the same shape as
        // a clipboard entry.
        val actionsForClip =
            clipActionFactory.getClipActions(ContentClipData.create(clip.text, clip.uri))
        actionsCache.put(clip, actionsForClip)
        return actionsForClip
    }

    override fun setPrimaryClip(clip: Clip) {
        this.setPrimaryClip(ContentClipData.create(clip.text, clip.uri))
    }

    /**
     * Only ContentClipData carries a provider uri, so only it gets the last-used update before the
     * clipboard write and the service notification after it.
     */
    override fun setPrimaryClip(clip: ClipData) {
        val isContentClip = clip is ContentClipData
        if (isContentClip) {
            ClipContentProvider.setLastUsedTime((clip as ContentClipData).contentUri, context)
        }
        clipboardManager.setPrimaryClip(clip)
        if (isContentClip) {
            ServiceActions.setPrimaryClip(context, clip)
        }
    }

    override fun clips(tableProjection: TableProjection): ClipboardLiveData {
        return ClipboardLiveData(context, tableProjection)
    }

    /**
     * Restricts the query to the given ids and applies the ordering carried by orderBy.
     */
    override fun clipsCursor(ids: LongArray, orderBy: TableProjection): Cursor =
        ClipContentProvider.getAllClipsCursor(context, SpecificIdsTableProjection(ids, orderBy))

    override fun updateClip(clip: Clip) {
        ClipContentProvider.updateClip(
            context,
            clip.uri,
            clip.text,
            clip.tags,
            clip.creation,
            clip.title,
            clip.type
        )
    }

    /**
     * A content clip on the clipboard is matched by uri; any other clip is matched by comparing
     * its first item's text with the stored clip's text.
     */
    private fun clearPrimaryClipIfMatching(clipUri: Uri) {
        val primaryClip = clipboardManager.primaryClip
        if (primaryClip != null) {
            val contentClipData = ContentClipData.create(primaryClip)
            if (contentClipData != null) {
                if (contentClipData.contentUri == clipUri) {
                    clipboardManager.safeClearPrimaryClip()
                }
            } else {
                val currentClip = ClipContentProvider.getClip(context, clipUri)
                if (currentClip != null && currentClip.text == primaryClip.getItemAt(0)?.text) {
                    clipboardManager.safeClearPrimaryClip()
                }
            }
        }
    }

    override fun allClips() = clips(SearchTermTableProjection(emptySet(), emptySet()))

    override fun clip(uri: Uri): LiveData<Clip?> {
        return ClipLiveData(context, uri)
    }

    /**
     * The new row gets auto tags derived from the text, the current time, the TEXT type and an
     * empty string for the last field.
     */
    override fun createNewClip(text: String): Uri? {
        // Create a new clip entry
        return ClipContentProvider.insertClip(
            context, ClipContentProvider.createClipValues(
                text,
                ContentTag.createAutoTags(text, context),
                Date(System.currentTimeMillis()),
                Clip.Type.TEXT,
                ""
            )
        )
    }

    /**
     * Permanently removes every clip tagged DELETED, with no search-term restriction.
     */
    override fun deleteTrashedClips() {
        ClipContentProvider.deleteClips(
            SearchTermTableProjection(
                emptySet(),
                setOf(Tag.Content.DELETED)
            ), context
        )
    }

    /**
     * This is a soft delete: the row stays and only gains the DELETED tag until deleteTrashedClips
     * runs. The clipboard is checked first, while the stored text is still there for comparison.
     */
    override fun deleteClip(clipUri: Uri) {
        clearPrimaryClipIfMatching(clipUri)

        val oldClip = ClipContentProvider.getClip(context, clipUri)
        if (oldClip != null) {
            updateClip(oldClip.copy(tags = oldClip.tags + Tag.Content.DELETED))
        }
    }

    override fun untagClip(clipUri: Uri, tag: Tag) {
        // An unknown uri is a silent no-op, and the same holds in tagClip.
        val oldClip = ClipContentProvider.getClip(context, clipUri)
        if (oldClip != null) {
            updateClip(oldClip.copy(tags = oldClip.tags - tag))
        }
    }

    override fun tagClip(clipUri: Uri, tag: Tag) {
        val oldClip = ClipContentProvider.getClip(context, clipUri)
        if (oldClip != null) {
            updateClip(oldClip.copy(tags = oldClip.tags + tag))
        }
    }

    /**
     * Costs one provider read and one write per uri.
     */
    override fun untagClips(clipUris: List<Uri>, tag: Tag) {
        clipUris.forEach {
            untagClip(it, tag)
        }
    }

    /**
     * Queries all matching clips once, then writes each one back without the tag.
     */
    override fun untagClips(tableProjection: TableProjection, tag: Tag) {
        ClipContentProvider.getAllClips(context, tableProjection).forEach {
            updateClip(it.copy(tags = it.tags - tag))
        }
    }

    override fun tagClips(clipUris: List<Uri>, tag: Tag) {
        clipUris.forEach {
            tagClip(it, tag)
        }
    }

    override fun tagClips(tableProjection: TableProjection, tag: Tag) {
        // Each matching clip is rewritten individually, so the update count equals the number of
        // rows in the projection.
        ClipContentProvider.getAllClips(context, tableProjection).forEach {
            updateClip(it.copy(tags = it.tags + tag))
        }
    }

}
