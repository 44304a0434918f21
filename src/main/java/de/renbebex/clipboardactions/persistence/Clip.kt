/*
 * Immutable clip record built from a database Cursor row, with tags parsed from a space-separated
 * string and a content URI derived from the row id. fromCursor caches the column indices in
 * companion state on first use and reuses them for every later cursor, so all cursors passed in
 * must share one column layout. The isArchived and isDeleted extensions test for the ARCHIVED and
 * DELETED tags.
 */
package de.renbebex.clipboardactions.persistence

import android.database.Cursor
import android.net.Uri

import de.renbebex.clipboardactions.v2.valueOfWithFallback

import java.util.Date

data class Clip(val text: String, val tags: Set<Tag>, val title: String, val type: Type, val creation: Date, val lastUsed: Date, val uri: Uri, val id: Long) {

    enum class Type {
        TEXT
    }

    fun toContentClipData(): ContentClipData {
        return ContentClipData.create(text, uri)
    }

    companion object {
        /**
         * Shared across all calls; -1 means not yet resolved, and only columnIndexTitle is checked
         * as that marker.
         */
        private var columnIndexTitle = -1
        private var columnIndexType = -1
        private var columnIndexTags = -1
        private var columnIndexContent = -1
        private var columnIndexId = -1
        private var columnIndexCreateDate = -1
        private var columnIndexLastUsedDate = -1

        fun fromCursor(cursor: Cursor): Clip {
            if (columnIndexTitle == -1) {
                columnIndexTitle = cursor.getColumnIndex("title")
                columnIndexType = cursor.getColumnIndex("type")
                columnIndexTags = cursor.getColumnIndex("tags")
                columnIndexContent = cursor.getColumnIndex("content")
                columnIndexId = cursor.getColumnIndex("_id")
                columnIndexCreateDate = cursor.getColumnIndex("createDate")
                columnIndexLastUsedDate = cursor.getColumnIndex("lastUsedDate")
            }

            // A null title becomes an empty string.
            val title = cursor.getString(columnIndexTitle) ?: ""
            // TEXT is passed as the fallback type to valueOfWithFallback along with the stored
            // name.
            val type = valueOfWithFallback(Type.TEXT, cursor.getString(columnIndexType))
            val tags = cursor.getString(columnIndexTags) ?: ""
            val content = cursor.getString(columnIndexContent)
            val id = cursor.getLong(columnIndexId)
            // Dates are stored as epoch milliseconds, the unit Date(Long) expects.
            val createDate = cursor.getLong(columnIndexCreateDate)
            val lastUsedDate = cursor.getLong(columnIndexLastUsedDate)

            val tagsSet = parseTags(tags)
            val creationDate = Date(createDate)
            val uri = ClipContentProvider.createClipUri(id)
            val lastUsed = Date(lastUsedDate)

            return Clip(content, tagsSet, title, type, creationDate, lastUsed, uri, id)
        }

        /**
         * Splits on single spaces, so "a  b a" yields "a", "", "b", "a"; blank pieces become null
         * and are filtered out, and the duplicate "a" collapses in the set.
         */
        fun parseTags(tags: String): Set<Tag> {
            return tags.split(" ")
                    .map { tag ->
                        val trimmedTag = tag.trim()

                        when {
                            trimmedTag.isBlank() -> null
                            else -> Tag.parse(trimmedTag)
                        }
                    }.filterNotNull()
                    .toSet()
        }
    }
}

fun Clip.isArchived(): Boolean {
    return tags.contains(Tag.Content.ARCHIVED)
}

fun Clip.isDeleted(): Boolean {
    return tags.contains(Tag.Content.DELETED)
}
