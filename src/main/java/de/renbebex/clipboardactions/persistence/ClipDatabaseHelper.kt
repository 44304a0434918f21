/*
 * Owns the clips SQLite database. It creates the clips3 table on a fresh install and, when
 * upgrading to schema version 3, copies rows over from the older clips or clips2 table and then
 * drops that table. getInstance hands out one helper, which the content provider and the static
 * clip helpers share. On the version-1 path every copied row's tags are rebuilt from its text, in
 * the same padded format createClipValues writes.
 */
package de.renbebex.clipboardactions.persistence

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import de.renbebex.clipboardactions.cliphandler.ContentTag

private const val DATABASE_NAME = "ClipboardActions"
internal const val CLIPS3_TABLE_NAME = "clips3"
private const val CLIPS2_TABLE_NAME = "clips2"
private const val CLIPS_TABLE_NAME = "clips"

class ClipDatabaseHelper private constructor(private val context: Context) : SQLiteOpenHelper(context,
        DATABASE_NAME,
        null,
        3) {

    /**
     * Schema of the current table; rows copied by the migrations below keep title and type NULL,
     * and tags also stay NULL except on the version-1 path.
     */
    private val createTable = "create table $CLIPS3_TABLE_NAME " +
            "(_id integer primary key autoincrement, " +
            "content text, " +
            "tags text, " +
            "createDate biginteger,  " +
            "lastUsedDate biginteger,  " +
            "title text, " +
            "type text)"


    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createTable)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only the 1→3 and 2→3 steps are handled; any other pair of versions leaves the database
        // unchanged.
        if (oldVersion == 1 && newVersion == 3) {
            // add new Table
            db.execSQL(createTable)
            // insert old data with defaults
            db.execSQL("insert into $CLIPS3_TABLE_NAME(_id, content, createDate) select _id, content, createDate from $CLIPS_TABLE_NAME")

            // Each copied row is read back as a Clip and gets tags derived from its text. Only the
            // tags column is rewritten from the values, so lastUsedDate stays NULL for these rows.
            db.rawQuery("select * from $CLIPS3_TABLE_NAME", null)?.run {
                if (moveToFirst()) {
                    do {
                        val clip = Clip.fromCursor(this)

                        val updatedClip = clip.copy(tags = ContentTag.createAutoTags(clip.text, context))
                        val clipValues = ClipContentProvider.createClipValues(updatedClip)

                        // update tags db entry
                        db.execSQL("update $CLIPS3_TABLE_NAME set tags = ? where _id = ?",
                                arrayOf<Any?>(clipValues["tags"], clip.id))
                    } while (moveToNext())
                }
                close()
            }
            // delete old table
            db.execSQL("DROP TABLE IF EXISTS " + CLIPS_TABLE_NAME)

        } else if (oldVersion == 2 && newVersion == 3) {
            // add new table
            db.execSQL(createTable)
            // insert old data
            db.execSQL("insert into $CLIPS3_TABLE_NAME(_id, content, createDate, lastUsedDate) select _id, content, createDate, lastUsedDate from $CLIPS2_TABLE_NAME")
            // delete old table
            db.execSQL("DROP TABLE IF EXISTS " + CLIPS2_TABLE_NAME)
        }

    }

    companion object {
        private var instance: ClipDatabaseHelper? = null

        /**
         * Creates the shared helper on the first call; later calls ignore their context and return
         * the same instance.
         */
        fun getInstance(context: Context): ClipDatabaseHelper {
            if (instance == null) {
                instance = ClipDatabaseHelper(context)
            }

            return instance as ClipDatabaseHelper
        }
    }

}
