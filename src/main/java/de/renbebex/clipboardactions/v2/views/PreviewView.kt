/*
 * Shows a clipboard preview in a WebView. setPreview resolves unknown media first in a coroutine,
 * then showPreview loads either generated HTML for videos and YouTube ids or the image URL
 * directly. The init block sets zoom, JavaScript, a transparent background and a client that
 * blocks navigation. The resolve job is the only shared state, and each new setPreview call
 * cancels it first.
 */
package de.renbebex.clipboardactions.v2.views

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import de.renbebex.clipboardactions.cliphandler.Preview
import de.renbebex.clipboardactions.v2.gone
import de.renbebex.clipboardactions.v2.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

class PreviewView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Coroutine resolving the latest unknown-media preview; it is null until the first such
     * preview and replaced on each later one.
     */
    private var job: Job? = null
    private val type = "text/html"
    private val encoding = "utf-8"

    init {
        // Requests the smallest initial scale, so with the wide viewport and overview mode below
        // the page opens zoomed out to fit its width.
        setInitialScale(1)
        settings.userAgentString =
            "Mozilla/5.0 (X11; Ubuntu; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.130 Safari/537.36 RuxitSynthetic/1.0 v4914886692 t38550"
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.javaScriptCanOpenWindowsAutomatically = true

        this.webViewClient = object : WebViewClient() {
            // Keep the preview static: navigation away from the loaded content is blocked
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return true
            }
        }

        this.webChromeClient = WebChromeClient()

        with(settings) { javaScriptEnabled = true }
        // Transparent so the surrounding layout shows through wherever the loaded page paints
        // nothing.
        setBackgroundColor(Color.TRANSPARENT)
    }


    fun setPreview(preview: Preview) {
        // Cancel a resolve still running for an earlier unknown-media preview, so it cannot show
        // over this one.
        job?.cancel("New preview available")
        when (preview) {
            is Preview.UnknownMedia -> {
                // The resolved result goes through showPreview like any other preview, and the job
                // is kept so the next setPreview can cancel it.
                job = launch {
                    showPreview(preview.resolve(context))
                }
            }
            else -> showPreview(preview)
        }
    }

    private fun showPreview(preview: Preview?) {
        // A null preview, such as a failed resolve, loads nothing and calls gone() instead.
        if (preview == null) {
            gone()
        } else if (preview is Preview.Video) {
            // Stops any page still loading so it cannot finish over the video markup.
            stopLoading()
            this.loadDataWithBaseURL(
                    null, getVideoHtmlData(preview.videoUrl, preview.previewImage), type, encoding, null
            )
        } else if (preview is Preview.Image) {
            stopLoading()
            this.loadUrl(preview.imageUrl)
        } else if (preview is Preview.Youtube) {
            this.loadDataWithBaseURL(
                    null,
                    getYoutubeHtmlData(preview.youtubeId), type, encoding, null
            )
        } else {
            // Reached for any other subtype, including UnknownMedia itself, so resolve must yield
            // one of the three types above or null.
            throw RuntimeException("Unsupported preview format: $preview")
        }
    }

    /**
     * The inner div's 75% bottom padding makes a 4:3 box: at the 420px maximum width the iframe is
     * 315px tall.
     */
    private fun getYoutubeHtmlData(youtubeId: String?): String = """
<html>
<head>
<meta name="viewport" content="width=device-width"></head><body><style>
    .auto-resizable-iframe {
  max-width: 420px;
  margin: 0px auto;
}

.auto-resizable-iframe > div {
  position: relative;
  padding-bottom: 75%;
  height: 0px;
}

.auto-resizable-iframe iframe {
  position: absolute;
  top: 0px;
  left: 0px;
  width: 100%;
  height: 100%;
}

</style>
<div class="auto-resizable-iframe">
    <div>
        <iframe frameborder="0" allowfullscreen=""
                src="https://www.youtube.com/embed/${htmlAttr(youtubeId)}"></iframe>
    </div>
</div>
</body>
</html>"""


    /**
     * The poster attribute is written only when previewImage is non-null; otherwise the tag has no
     * poster.
     */
    private fun getVideoHtmlData(url: String?, previewImage: String?): String =
            """
<html>
<head>
<meta name="viewport" content="width=device-width">
</head>
<body padding="0px" >
<video ${previewImage?.let { "poster=\"${htmlAttr(it)}\"" } ?: ""} controls="" padding="0px" muted name="media">
   <source src="${htmlAttr(url)}">
</video>
</body>
</html>
        """.trimIndent()

    /**
     * Escapes quotes, ampersands and angle brackets, so a value such as a"b becomes a&quot;b and
     * cannot end the attribute; null stays null.
     */
    private fun htmlAttr(value: String?): String? = value?.let { TextUtils.htmlEncode(it) }

}
