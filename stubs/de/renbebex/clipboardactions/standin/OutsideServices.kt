// Stand-in for the outside servers that can't be had here: Wikipedia's API, the dictionary pages,
// the Bitly and yerl.org link shorteners, and the media host that the preview probes. It serves
// them on this machine (JDK HttpServer); the setting service_base_url points the app at it.
package de.renbebex.clipboardactions.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

class OutsideServices : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Where the stand-in answers, e.g. http://127.0.0.1:40123 */
    val baseUrl: String = "http://127.0.0.1:${server.address.port}"

    /** Short code -> long URL, as both shorteners store them. */
    private val shortLinks = ConcurrentHashMap<String, String>()

    /** Path -> content of the media the host holds. */
    private val media = ConcurrentHashMap<String, ByteArray>()

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                val path = it.requestURI.path
                when {
                    path == "/w/api.php" -> wikipedia(it)
                    path.startsWith("/browse/") -> dictionary(it, path.removePrefix("/browse/"))
                    path == "/v4/shorten" && it.requestMethod == "POST" -> bitly(it)
                    path == "/" && it.requestMethod == "POST" -> yerl(it)
                    media.containsKey(path) -> respond(it, 200, media.getValue(path))
                    shortLinks.containsKey(path.removePrefix("/")) -> {
                        it.responseHeaders.add("Location", shortLinks.getValue(path.removePrefix("/")))
                        respond(it, 301, ByteArray(0))
                    }
                    else -> respond(it, 404, "not found".toByteArray())
                }
            }
        }
        server.start()
    }

    /** Puts [content] on the media host under [path]. */
    fun publish(path: String, content: ByteArray) {
        media[path] = content
    }

    private fun wikipedia(exchange: HttpExchange) {
        val title = query(exchange)["titles"].orEmpty()
        val page = WORDS[title.lowercase()]?.let { JSONObject().put("title", title).put("extract", it.second) }
            ?: JSONObject().put("title", title).put("missing", "")
        // Every found page is keyed 1, and action, prop and other parameters are ignored; the
        // MediaWiki API keys a page by its real page id and answers by those parameters.
        val key = if (page.has("extract")) "1" else "-1"
        respondJson(exchange, JSONObject().put("query", JSONObject().put("pages", JSONObject().put(key, page))))
    }

    private fun dictionary(exchange: HttpExchange, word: String) {
        val entry = WORDS[word.lowercase()] ?: return respond(exchange, 404, "no such word".toByteArray())
        val html = "<html><body><span class=\"ipapron\">/${entry.first}/</span>" +
                "<div class=\"def-content\">${entry.second}</div></body></html>"
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        respond(exchange, 200, html.toByteArray())
    }

    private fun bitly(exchange: HttpExchange) {
        // Any token after Bearer is accepted here; the Bitly API refuses a token that is not
        // valid.
        if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
            return respond(exchange, 403, "FORBIDDEN".toByteArray())
        }
        val longUrl = JSONObject(exchange.requestBody.readBytes().decodeToString()).getString("long_url")
        respondJson(exchange, JSONObject().put("link", shorten(longUrl)).put("long_url", longUrl))
    }

    private fun yerl(exchange: HttpExchange) {
        val url = JSONObject(exchange.requestBody.readBytes().decodeToString()).getString("url")
        respond(exchange, 200, shorten(url).toByteArray())
    }

    private fun shorten(longUrl: String): String {
        val code = Integer.toString(longUrl.hashCode() and 0xffffff, 36)
        shortLinks[code] = longUrl
        return "$baseUrl/$code"
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun respondJson(exchange: HttpExchange, json: JSONObject) {
        exchange.responseHeaders.add("Content-Type", "application/json")
        respond(exchange, 200, json.toString().toByteArray())
    }

    private fun respond(exchange: HttpExchange, code: Int, body: ByteArray) {
        val head = exchange.requestMethod == "HEAD"
        exchange.sendResponseHeaders(code, if (head || body.isEmpty()) -1 else body.size.toLong())
        if (!head) exchange.responseBody.write(body)
    }

    override fun close() = server.stop(0)

    private companion object {
        /** The word list it answers from: word -> (pronunciation, definition). */
        val WORDS = mapOf(
            "clipboard" to ("ˈklɪpbɔːd" to "A place where copied text is kept for pasting."),
            "haus" to ("haʊs" to "A building that people live in."),
            "müller" to ("ˈmʏlɐ" to "A person who runs a mill."),
            "define" to ("dɪˈfaɪn" to "To state the meaning of a word."),
            "word" to ("wɜːd" to "A unit of language that carries meaning.")
        )
    }
}
