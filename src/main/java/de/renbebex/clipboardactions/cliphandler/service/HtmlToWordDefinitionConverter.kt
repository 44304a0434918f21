/*
 * Retrofit converter that parses an HTML response with Jsoup into a WordDefinition. The
 * pronunciation comes from the first .ipapron element, and the definitions come from each
 * non-empty .def-content element.
 */
package de.renbebex.clipboardactions.cliphandler.service

import android.text.TextUtils

import java.io.IOException

import okhttp3.ResponseBody

import org.jsoup.Jsoup

import retrofit2.Converter

class HtmlToWordDefinitionConverter(private val m_baseUri: String) : Converter<ResponseBody, WordDefinition> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): WordDefinition {
        val wordDefinition = WordDefinition()
        // A null charset lets Jsoup detect the encoding, and the base URI resolves relative links.
        val doc = Jsoup.parse(value.byteStream(), null, m_baseUri)

        val pronunciation = doc.select(".ipapron")
        if (!pronunciation.isEmpty()) {
            val first = pronunciation.first()
            first?.let {
                var text = it.text()
                // Slashes are stripped and edge whitespace trimmed, so "/wɜːd/" becomes "wɜːd"; an
                // empty result leaves pronunciation null.
                text = text.replace("/".toRegex(), "")
                text = text.trim { it <= ' ' }
                if (!TextUtils.isEmpty(text)) {
                    wordDefinition.pronunciation = text
                }
            }
        }

        val defElements = doc.select(".def-content")
        if (!defElements.isEmpty()) {
            val definitions = ArrayList<String>()
            for (defElement in defElements) {
                val text = defElement.text()
                if (!TextUtils.isEmpty(text)) {
                    definitions.add(text)
                }
            }
            // This is set only when matching elements exist, and it is still an empty list if none
            // of them had text.
            wordDefinition.definitions = definitions
        }

        return wordDefinition
    }
}
