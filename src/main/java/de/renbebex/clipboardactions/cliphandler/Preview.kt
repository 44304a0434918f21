/*
 * Models the preview that can be shown for a URI. guessPreview looks only at the URI text: 9gag
 * post links give UnknownMedia with candidate media URLs, YouTube links give Youtube with the
 * video ID, and anything else gives null. UnknownMedia has to be narrowed to Video or Image by
 * calling resolve from a coroutine, because it probes the candidates over the network.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.net.Uri

import de.renbebex.clipboardactions.v2.bgDispatcher

import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.coroutines.withContext

sealed class Preview {

    data class UnknownMedia(
            val videoUrls: List<String>,
            val imageUrls: List<String>
    ) : Preview() {

        /**
         * Blocking HEAD requests run on bgDispatcher. A reachable video wins and takes the
         * reachable image as its preview. If only an image is reachable, the result is Image; if
         * neither is, null. The setting service_base_url sends the probes to another host.
         */
        suspend fun resolve(context: Context): Preview? = withContext(bgDispatcher) {
            // If the base differs from url, only URL(url).path is appended, so the original host
            // and any query string are dropped.
            val onHost = { url: String -> DefineSources.baseUrl(context, url).let { if (it == url) url else it + URL(url).path } }
            // The lists are probed one at a time in list order, so earlier candidates take
            // priority. The image list is probed even when a video was found.
            val video = videoUrls.map(onHost).firstOrNull { checkUrlHead(it) }
            val image = imageUrls.map(onHost).firstOrNull { checkUrlHead(it) }

            video?.let {
                Video(video, image)
            } ?: image?.let { Image(image) }
        }

        private fun checkUrlHead(url: String): Boolean {
            val con: HttpURLConnection = URL(url).openConnection() as HttpURLConnection
            con.requestMethod = "HEAD"

            // Any status other than 200 counts as unreachable. Connection failures throw instead
            // of returning false.
            return con.responseCode == HttpURLConnection.HTTP_OK
        }
    }

    data class Video(
            val videoUrl: String,
            val previewImage: String?
    ) : Preview()

    data class Image(val imageUrl: String) : Preview()

    data class Youtube(val youtubeId: String) : Preview()

    companion object {
        fun guessPreview(uri: Uri): Preview? {
            val text = uri.toString()
            return when {
                text.contains("9gag.com/gag/") -> {
                    val gag = text.split("9gag.com/gag/").last()
                    UnknownMedia(
                            videoUrls = listOf(
                                    "https://img-9gag-fun.9cache.com/photo/${gag}_460sv.mp4"
                            ),
                            imageUrls = listOf(
                                    "https://img-9gag-fun.9cache.com/photo/${gag}_460swp.webp",
                                    "https://img-9gag-fun.9cache.com/photo/${gag}_460swp.jpg"
                            )
                    )
                }
                else -> {
                    val VIDEO_ID_REGEX =
                            Pattern.compile("(?:youtube\\.com\\/\\S*(?:(?:\\/e(?:mbed))?\\/|watch\\?(?:\\S*?&?v\\=))|youtu\\.be\\/)([a-zA-Z0-9_-]{6,11})")
                    val matcher: Matcher = VIDEO_ID_REGEX.matcher(text)
                    if (matcher.find()) {
                        matcher.group(1)?.let { Youtube(it) }
                    } else {
                        null
                    }
                }
            }
        }
    }
}
