/*
 * Describes access to stored clips and the clipboard: single clips as LiveData, clip lists as
 * cursors or as ClipboardLiveData filtered by a TableProjection, tagging by URI list or by
 * projection, and deletion. Callers that get a ClipboardLiveData can change its filter in place
 * through updateTableProjection.
 */
package de.renbebex.clipboardactions.v2.repositories

import android.content.ClipData
import android.database.Cursor
import android.net.Uri
import androidx.lifecycle.LiveData
import de.renbebex.clipboardactions.cliphandler.AutoTagAction
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.Tag

interface ClipboardRepository {

    fun clip(uri: Uri): LiveData<Clip?>

    fun actions(clip: Clip): List<AutoTagAction>

    fun allActionsMap() : Map<Uri, List<AutoTagAction>>

    fun createClipIfNecessary(content: String, origin: Uri?): ClipResult

    fun setPrimaryClip(clipData: ClipData)

    fun setPrimaryClip(clip: Clip)

    fun createNewClip(content: String): Uri?

    fun observePrimaryClip() : LiveData<Uri?>

    fun updateClip(clip: Clip)

    fun addOrFindPrimaryClip(): Uri?

    /** Deletes the given clip. */
    fun deleteClip(clipUri: Uri)

    /** Delete trashed clips. */
    fun deleteTrashedClips()

    /**
     * A ClipboardLiveData loads its cursor only while it has active observers and reloads after
     * clip-content changes, unlike the plain Cursor from allClipsCursor.
     */
    fun allClips(): ClipboardLiveData

    fun allClipsCursor(): Cursor

    fun tagClip(uri: Uri, tag: Tag)

    fun tagClips(uris: List<Uri>, tag: Tag)

    /**
     * Overload that takes a TableProjection in place of an explicit list of URIs.
     */
    fun tagClips(projection: TableProjection, tag: Tag)

    fun untagClip(uri: Uri, tag: Tag)

    fun untagClips(uris: List<Uri>, tag: Tag)

    fun untagClips(projection: TableProjection, tag: Tag)

    fun createTagStatistics(tags: Set<Tag>): Map<Tag, Int>

    fun reset()

    fun clearClipboard()

    /**
     * Same kind of self-refreshing result as allClips, but starting from the given projection.
     */
    fun clips(projection: TableProjection): ClipboardLiveData

    fun clipsCursor(clipIds: LongArray, projection: TableProjection): Cursor

    fun lastClip(): Clip?
}
