/*
 * Exposes the clips3 table through a content provider, and its companion holds static helpers that
 * read and write clips, mostly through the content resolver and in one case straight against the
 * database helper. A URI matches either the whole clips collection or one row by numeric id.
 * Query, insert, delete and update each branch on that match, and after a write that changed rows
 * they notify observers of the URI. The companion builds the ContentValues row format, including a
 * space-padded tags string. addTag and setLastUsedTime load a clip with getClip, copy it and write
 * it back with updateClip.
 */
package de.renbebex.clipboardactions.persistence

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.text.TextUtils

import de.renbebex.clipboardactions.utils.Validation
import de.renbebex.clipboardactions.v2.repositories.TableProjection

import java.util.Date

class ClipContentProvider : ContentProvider() {


    /**
     * Opened once in onCreate and reused for reads as well as writes; the overrides dereference it
     * with !!, so onCreate must have run before any of them is called.
     */
    private var m_writableDatabase: SQLiteDatabase? = null

    private var m_clipDatabaseHelper: ClipDatabaseHelper? = null

    override fun onCreate(): Boolean {
        // getInstance hands out one shared helper, so the provider and the static helpers below
        // work on the same database object.
        m_clipDatabaseHelper = ClipDatabaseHelper.getInstance(Validation.checkNotNull(context))
        m_writableDatabase = m_clipDatabaseHelper!!.writableDatabase

        return true
    }

    /**
     * For a URI ending in a numeric id, such as .../clips/7, the builder adds _id=7 to the WHERE
     * clause, and SQLiteQueryBuilder ANDs it with the caller's selection; the caller's projection,
     * arguments and sort order are then applied.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val queryBuilder = SQLiteQueryBuilder()
        queryBuilder.tables = CLIPS3_TABLE_NAME

        val uriType = s_uriMatcher.match(uri)
        // Any URI other than the two registered patterns is rejected before the database is
        // touched.
        when (uriType) {
            CODE_CLIP_ID -> queryBuilder.appendWhere("_id=" + uri.lastPathSegment)
            CODE_CLIPS -> {
            }
            else -> throw IllegalArgumentException("Unknown URI! " + uri)
        }

        val cursor = queryBuilder.query(m_writableDatabase, projection, selection, selectionArgs, null, null, sortOrder)

        // Ties the cursor to the requested URI, so the notifyChange calls in insert, update and
        // delete reach anyone observing this cursor.
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    /**
     * Gives the item MIME type for a single-clip URI and the directory type for the collection;
     * unmatched URIs get null rather than an exception.
     */
    override fun getType(uri: Uri): String? {
        val code = s_uriMatcher.match(uri)

        if (code == CODE_CLIP_ID) {
            return Clips.CONTENT_ITEM_TYPE
        }

        if (code == CODE_CLIPS) {
            return Clips.CONTENT_TYPE
        }

        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val code = s_uriMatcher.match(uri)

        // Both the collection URI and an item URI are accepted; the new row id comes from the
        // database, not from the URI.
        if (!(code == CODE_CLIPS || code == CODE_CLIP_ID)) {
            throw IllegalArgumentException("Unknown URI " + uri)
        }

        // CONFLICT_REPLACE makes values that carry an existing _id replace that row instead of
        // failing; insertWithOnConflict returns -1 on error, which getUriForId turns into an
        // SQLException.
        val id = m_writableDatabase!!.insertWithOnConflict(CLIPS3_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        return getUriForId(id, uri)
    }

    /**
     * Appends the id to the caller's URI, so .../clips and id 12 give .../clips/12, and notifies
     * observers of that new URI; any id of zero or below counts as a failed insert.
     */
    private fun getUriForId(id: Long, uri: Uri): Uri {
        if (id > 0) {
            val newUri = ContentUris.withAppendedId(uri, id)
            context!!.contentResolver.notifyChange(newUri, null)
            return newUri
        } else {
            throw SQLException("Problem while inserting into uri: " + uri)
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val code = s_uriMatcher.match(uri)
        val deleteCount: Int

        when (code) {
            // On the collection URI the caller's selection alone picks the rows, and a null
            // selection makes SQLiteDatabase.delete remove every row.
            CODE_CLIPS -> deleteCount = m_writableDatabase!!.delete(CLIPS3_TABLE_NAME, selection, selectionArgs)
            CODE_CLIP_ID -> {
                var idSelection = "_id = " + uri.lastPathSegment

                // The id condition always stays and a caller selection can only narrow it, so "_id
                // = 7 AND ..." can never reach a row other than 7.
                if (!TextUtils.isEmpty(selection)) {
                    idSelection += " AND " + selection!!
                }

                deleteCount = m_writableDatabase!!.delete(CLIPS3_TABLE_NAME, idSelection, selectionArgs)
            }
            else -> throw IllegalArgumentException("Unsupported URI: " + uri)
        }

        // Observers are notified only when at least one row was removed.
        if (deleteCount > 0) {
            context!!.contentResolver.notifyChange(uri, null)
        }
        return deleteCount
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val code = s_uriMatcher.match(uri)
        val updateCount: Int

        when (code) {
            // Updates over the whole collection are refused, so only single-row URIs can be
            // updated.
            CODE_CLIPS -> throw UnsupportedOperationException("Can not delete all items yet")
            CODE_CLIP_ID -> {
                var idSelection = "_id = " + uri.lastPathSegment

                if (!TextUtils.isEmpty(selection)) {
                    idSelection += " AND " + selection!!
                }

                updateCount = m_writableDatabase!!.update(CLIPS3_TABLE_NAME, values, idSelection, selectionArgs)
            }
            else -> throw IllegalArgumentException("Unsupported URI: " + uri)
        }

        if (updateCount > 0) {
            context!!.contentResolver.notifyChange(uri, null)
        }
        return updateCount
    }

    /**
     * MIME types returned by getType, built from the authority string.
     */
    object Clips {

        var CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + AUTHORITY
            private set
        var CONTENT_TYPE = "vnd.android.cursor.dir/" + AUTHORITY
            private set
    }

    companion object {

        var AUTHORITY = "de.renbebex.clipboardactions"
            private set
        var BASE_PATH_CLIPS = "clips"
            private set

        /**
         * Match codes registered in the init block; UriMatcher.NO_MATCH is -1, so neither code
         * collides with the no-match result.
         */
        private var CODE_CLIPS = 1
        private var CODE_CLIP_ID = 2

        private val s_uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        val CLIP_CONTENT_URI: Uri

        /**
         * The '#' wildcard matches one numeric path segment only: clips/12 gives CODE_CLIP_ID,
         * clips alone gives CODE_CLIPS, and clips/abc matches nothing.
         */
        init {

            CLIP_CONTENT_URI = Uri.parse("content://$AUTHORITY/$BASE_PATH_CLIPS")
            s_uriMatcher.addURI(AUTHORITY, BASE_PATH_CLIPS, CODE_CLIPS)
            s_uriMatcher.addURI(AUTHORITY, "$BASE_PATH_CLIPS/#", CODE_CLIP_ID)
        }

        /**
         * Same shape as CLIP_CONTENT_URI with an id appended, e.g. id 5 gives .../clips/5.
         */
        fun createClipUri(id: Long): Uri {
            return Uri.parse("content://$AUTHORITY/$BASE_PATH_CLIPS/$id")
        }

        fun createClipValues(clip: Clip) = createClipValues(clip.text,
                clip.tags,
                clip.creation,
                clip.type,
                clip.title)

        /**
         * Maps clip fields onto the clips3 columns. lastUsedDate is always stamped with the
         * current time, so every write made from these values also refreshes the last-used time.
         */
        fun createClipValues(text: String, tags: Set<Tag>, createDate: Date, type: Clip.Type, title: String): ContentValues {
            val values = ContentValues()

            values.put("title", title)
            values.put("type", type.name)
            values.put("content", text)
            values.put("createDate", createDate.time)
            values.put("lastUsedDate", System.currentTimeMillis())

            // Tags are joined by single spaces and padded with one space at each end, e.g. two
            // tags serialised as a and b give " a b ", so each tag has a space on both sides; an
            // empty set gives an empty string, which also keeps reduce from throwing on an empty
            // list.
            val tagString = if (tags.isEmpty()) "" else ' ' + tags.map(Tag::toDbString).reduce { acc, s -> "$acc $s" } + ' '

            values.put("tags", tagString)
            return values
        }

        fun insertClip(context: Context, data: ContentValues): Uri? {

            val contentResolver = context.contentResolver
            return contentResolver.insert(CLIP_CONTENT_URI, data)
        }

        /**
         * Reads the readable database directly rather than going through the resolver, so this
         * cursor gets no notification URI; where.first follows the table name, its bind arguments
         * come from where.second, and the orderBy() text comes after it.
         */
        fun getAllClipsCursor(context: Context, tableProjection: TableProjection): Cursor {
            Validation.checkNotNull(context)
            val clipDatabaseHelper = ClipDatabaseHelper.getInstance(context)

            val readableDatabase = clipDatabaseHelper.readableDatabase
            val where = tableProjection.where()

            return readableDatabase.rawQuery("select * from $CLIPS3_TABLE_NAME ${where.first} " +
                    tableProjection.orderBy(),
                    where.second)
        }

        fun getAllClips(context: Context, tableProjection: TableProjection): List<Clip> {
            val cursor = getAllClipsCursor(context, tableProjection)
            val clips = ArrayList<Clip>()

            // Walks from the last row to the first, so the list comes out in the reverse of the
            // query's sort order.
            if (cursor.moveToLast()) {
                do {
                    clips.add(Clip.fromCursor(cursor))
                } while (cursor.moveToPrevious())
            }

            cursor.close()

            return clips
        }

        /**
         * Returns null when the resolver gives no cursor or an empty one; only the first row is
         * read, and an item URI matches at most one row.
         */
        fun getClip(context: Context, clipUri: Uri): Clip? {
            val cursor = context.contentResolver.query(clipUri, null, null, null, null)
            cursor?.moveToFirst()

            var clip: Clip? = null
            if (cursor != null && cursor.count > 0) {
                clip = Clip.fromCursor(cursor)
            }
            cursor?.close()

            return clip
        }

        fun updateClip(context: Context, uri: Uri, newContent: String, tags: Set<Tag>, createDate: Date, newTitle: String, newType: Clip.Type) {
            val clipValues = createClipValues(newContent, tags, createDate, newType, newTitle)

            context.contentResolver.update(uri, clipValues, null, null)
        }

        /**
         * Loads the clip, adds the tag to its set, where a tag already present leaves the set
         * unchanged, and writes every field back; when the URI has no clip, nothing is written.
         */
        fun addTag(context: Context, uri: Uri, tag: Tag) {
            val clip = getClip(context, uri)

            clip?.copy(
                    tags = clip.tags + setOf(tag)
            )?.apply {
                updateClip(context, uri, text, tags, creation, title, type)
            }
        }

        /**
         * Deletes through the collection URI, so the projection's selection alone decides which
         * rows go, and observers of the collection URI are notified.
         */
        fun deleteClips(tableProjection: TableProjection, context: Context): Int {
            val where = tableProjection.where(false)
            return context.contentResolver.delete(CLIP_CONTENT_URI, where.first, where.second)
        }

        fun findFirstSimilarClip(context: Context, text: CharSequence): Clip? {
            val contentResolver = context.contentResolver
            // No wildcards are added, so the whole content is compared; SQLite's LIKE ignores
            // ASCII case, so "Hello" finds "hello", while any % or _ in the text act as wildcards.
            val cursor: Cursor? = contentResolver.query(CLIP_CONTENT_URI, null, "content like ?", arrayOf(text.toString()), null)

            var clip: Clip? = null

            if (cursor != null) {
                // No sort order is given, so this call does not fix which of several matches comes
                // first.
                cursor.moveToFirst()
            }

            if (cursor != null && cursor.count > 0) {
                clip = Clip.fromCursor(cursor)
            }
            cursor?.close()

            return clip
        }

        /**
         * The copied lastUsed value is not what gets stored, because updateClip goes through
         * createClipValues, which writes the current time into lastUsedDate anyway.
         */
        fun setLastUsedTime(uri: Uri, context: Context) {
            val clip = ClipContentProvider.getClip(context, uri)
            clip?.copy(
                    lastUsed = Date(System.currentTimeMillis())
            )?.apply { ClipContentProvider.updateClip(context, uri, text, tags, creation, title, type) }
        }
    }
}
