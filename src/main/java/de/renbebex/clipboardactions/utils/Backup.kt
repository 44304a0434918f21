/*
 * Exports the clip table to a CSV file and reads such a file back in. backupDatabase queries every
 * clip through the content provider in ascending _id order, writes a header row and one record per
 * row into a temp file in the external cache directory, and returns that file.
 * restoreDatabaseFromBackup treats the first CSV row as the header and inserts one clip per record
 * through the same provider URI. It then adds the custom tags found in all records to the
 * preference tag cache and returns the number of records inserted. Restore looks columns up by
 * header name, so column order in the file does not matter.
 */
package de.renbebex.clipboardactions.utils

import android.content.ContentValues
import android.content.Context
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import java.io.File
import java.io.FileWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Date
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser
import org.apache.commons.csv.CSVPrinter
import org.ocpsoft.prettytime.shade.org.apache.commons.lang.time.DateFormatUtils

fun backupDatabase(context: Context): File {
    val cursor = context.contentResolver.query(
        ClipContentProvider.CLIP_CONTENT_URI, arrayOf(
            "_id",
            "createDate",
            "lastUsedDate",
            "content",
            "tags",
            "title",
            "type"
        ), null, null, "_id" + " asc"
    )

    // The name carries the current time in ISO date-time form, and createTempFile adds a unique
    // part before .csv, so later backups never overwrite earlier ones.
    val file = File.createTempFile(
        "clipboardActions_${DateFormatUtils.ISO_DATETIME_FORMAT.format(Date())}",
        ".csv",
        context.externalCacheDir
    )

    // If the query returns null, the file is still returned, but it is empty and has no header
    // row.
    cursor?.let {
        FileWriter(file).use { fileWriter ->
            val printer = CSVPrinter(fileWriter, CSVFormat.DEFAULT)
            // This header order differs from the query projection. Restore reads columns by name,
            // so only the names have to match.
            printer.printRecord(
                "_id",
                "createDate",
                "content",
                "tags",
                "lastUsedDate",
                "title",
                "type"
            )

            if (it.moveToFirst()) {
                do {
                    val tags = it.getString(it.getColumnIndex("tags"))
                    val content = it.getString(it.getColumnIndex("content"))
                    val rowId = it.getLong(it.getColumnIndex("_id"))
                    val createDate = it.getLong(it.getColumnIndex("createDate"))
                    val lastUseDate = it.getLong(it.getColumnIndex("lastUsedDate"))
                    val title = it.getString(it.getColumnIndex("title"))
                    val type = it.getString(it.getColumnIndex("type"))
                    // Null content or tags are written as empty strings.
                    printer.printRecord(
                        rowId,
                        createDate,
                        content ?: "",
                        tags ?: "",
                        lastUseDate,
                        title,
                        type
                    )

                } while (it.moveToNext())
            }
            // The cursor is closed here, inside the null check, after every row has been written.
            it.close()
        }
    }

    return file
}

fun restoreDatabaseFromBackup(context: Context, inputStream: InputStream): Int {
    var count = 0

    InputStreamReader(inputStream).use { inputStreamReader ->
        CSVParser(inputStreamReader, CSVFormat.DEFAULT.withHeader()).use { parser ->

            val tags = mutableSetOf<Tag>()

            // withHeader consumes the first row as column names, so each record in this loop is
            // one clip.
            for (record in parser) {
                // A column missing from the file makes the lookup throw IllegalArgumentException.
                // type, title and tags then fall back to an empty string, and lastUsedDate falls
                // back to the current time in milliseconds.
                val type = try {
                    record.get("type")
                } catch (e: IllegalArgumentException) {
                    ""
                }
                val title = try {
                    record.get("title")
                } catch (e: IllegalArgumentException) {
                    ""
                }
                val tagString = try {
                    record.get("tags")
                } catch (e: IllegalArgumentException) {
                    ""
                }
                val lastUseDate = try {
                    record.get("lastUsedDate")
                } catch (e: IllegalArgumentException) {
                    System.currentTimeMillis().toString()
                }
                // content and createDate have no fallback. A file without either header stops the
                // restore with an exception, and the rows already inserted stay in the table.
                val content = record.get("content")
                val createDate = record.get("createDate")

                val contentValues = ContentValues()
                // Values are stored as the strings read from the file. The _id column is never
                // copied into the values.
                contentValues.put("createDate", createDate)
                contentValues.put("lastUsedDate", lastUseDate)
                contentValues.put("content", content.ifBlank { "" })
                contentValues.put("tags", tagString.ifBlank { "" })
                contentValues.put("title", title)
                contentValues.put("type", type)

                context.contentResolver.insert(ClipContentProvider.CLIP_CONTENT_URI, contentValues)
                // Tags from every record are collected in one set and written to preferences only
                // once, after the loop.
                tags += Clip.parseTags(tagString)
                count++
            }

            val customTags = tags.filterIsInstance<Tag.Custom>()

            PreferenceHelper(context).tagCache += customTags
        }
    }
    return count
}
