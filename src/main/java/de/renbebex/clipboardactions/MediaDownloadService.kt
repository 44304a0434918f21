/*
 * Downloads a media URI passed as intent data through the system DownloadManager and offers the
 * local file in a share chooser. onHandleIntent first scans successful downloads for one whose
 * description equals the URI string; on a hit that file is shared and nothing new is fetched.
 * Otherwise downloadImage enqueues a request tagged with the URI as its description, which is what
 * lets isDownloaded recognize it later, then blocks the worker thread until a completion broadcast
 * arrives or twenty minutes pass. The companion's extension patterns choose a MIME type when
 * DownloadManager reports none.
 */
package de.renbebex.clipboardactions

import android.app.DownloadManager
import android.app.IntentService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class MediaDownloadService() : IntentService(MediaDownloadService::class.java.simpleName) {

    override fun onHandleIntent(intent: Intent?) {
        val uri = intent!!.getData()
        // An intent without data does nothing.
        if (uri != null) {
            val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            if (isDownloaded(uri, downloadManager)) {
                return
            }
            downloadImage(uri, downloadManager)
        }
    }

    private fun downloadImage(uri: Uri, downloadManager: DownloadManager) {
        val imgRequest = DownloadManager.Request(uri)
        // Storing the URI string as the description is what isDownloaded compares against on a
        // later request for the same URI.
        imgRequest.setDescription(uri.toString())
        val downloadId = downloadManager.enqueue(imgRequest)
        // Starts with zero permits, so tryAcquire below waits until the receiver releases one.
        val semaphore = Semaphore(0)
        val onCompleteReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.getAction()) {
                    val query = DownloadManager.Query()
                    // Filtering by this downloadId and successful status means only this download,
                    // finished without error, is shared; the semaphore is released after any
                    // completion broadcast either way.
                    query.setFilterById(downloadId)
                    query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
                    val cursor = downloadManager.query(query)
                    if (cursor.moveToFirst()) {
                        val localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        val mediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE))
                        shareIntent(localUri, uri.toString(), mediaType)
                    }
                    cursor.close()
                    semaphore.release()
                }
            }
        }
        registerReceiver(onCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        try {
            // Waits at most 20 minutes; a timeout or interruption still falls through to
            // unregistering the receiver.
            semaphore.tryAcquire(1, 20, TimeUnit.MINUTES)
        } catch (ignore: InterruptedException) {

        }
        unregisterReceiver(onCompleteReceiver)
    }

    //Check if the media is already downloaded; if so, share it
    private fun isDownloaded(uri: Uri, downloadManager: DownloadManager): Boolean {
        // Scans every successful download and compares its description to the URI string; the
        // first match is shared and ends the search, and the cursor is closed on every path.
        val cursor = downloadManager.query(DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL))
        try {
            if (cursor.moveToFirst()) {
                do {
                    val description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION))
                    if (uri.toString() == description) {
                        val localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        val mediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE))
                        shareIntent(localUri, uri.toString(), mediaType)
                        return true
                    }
                } while (cursor.moveToNext())
            }
        } finally {
            cursor.close()
        }
        return false
    }

    fun shareIntent(uri: String, url: String, mediaType: String?) {
        val shareMediaIntent = Intent(Intent.ACTION_SEND)
        val type = mediaType ?: when {
            VIDEO_PATTERN.matcher(url).find() -> "video/*"
            AUDIO_PATTERN.matcher(url).find() -> "audio/*"
            else -> "image/*"
        }
        shareMediaIntent.type = type
        shareMediaIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri)) //Local media URI
        val title = getString(R.string.chooser_action_share_media)
        // The chooser title is the string resource formatted with the source URL.
        val shareIntent = Intent.createChooser(shareMediaIntent, String.format(title, url))
        // NEW_TASK is needed because the activity is started from a service context.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(shareIntent)
    }




    companion object {
        private var IMAGE_FORMATS = "jpg|gif|png|jpeg|tif|bmp|webp"
        private var VIDEO_FORMATS = "mp2|mp4|mov|webm|flv|vob|ogg|ogv|avi|wmv|mpeg"
        private var AUDIO_FORMATS = "mp3|oga|wav|m4a"
        /**
         * Each pattern requires the whole string to end in a dot plus a listed extension, so a URL
         * like page.mp4?x=1 matches none of them.
         */
        val IMAGE_PATTERN = Pattern.compile(String.format("^.*\\.(%s)$", IMAGE_FORMATS), Pattern.CASE_INSENSITIVE)
        private val VIDEO_PATTERN = Pattern.compile(String.format("^.*\\.(%s)$", VIDEO_FORMATS), Pattern.CASE_INSENSITIVE)
        private val AUDIO_PATTERN = Pattern.compile(String.format("^.*\\.(%s)$", AUDIO_FORMATS), Pattern.CASE_INSENSITIVE)
        val ALL_MEDIA_PATTERN = Pattern.compile(String.format("^.*\\.(%s|%s|%s)$", IMAGE_FORMATS, AUDIO_FORMATS, VIDEO_FORMATS), Pattern.CASE_INSENSITIVE)
    }


}
