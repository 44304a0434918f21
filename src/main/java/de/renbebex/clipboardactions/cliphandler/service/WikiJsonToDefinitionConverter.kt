/*
 * Retrofit converter that turns a MediaWiki query response into a WordDefinition holding one
 * definition: the extract of the first entry under query.pages. A missing key or malformed JSON
 * throws JSONException, which is logged, and the converter then returns null instead of a
 * WordDefinition.
 */
package de.renbebex.clipboardactions.cliphandler.service

import android.util.Log

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Converter

class WikiJsonToDefinitionConverter : Converter<ResponseBody, WordDefinition?> {
    companion object {
        private val LOG_TAG = WikiJsonToDefinitionConverter::class.java.simpleName
    }

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): WordDefinition? {
        try {
            val wordDefinition = WordDefinition()

            val jsonObject = JSONObject(value.string())
            val query = jsonObject.getJSONObject("query")
            val pages = query.getJSONObject("pages")

            val keys = pages.keys()
            // Only the first key under pages is read; with no pages the result keeps null
            // definitions.
            if (keys.hasNext()) {
                val page = pages.getJSONObject(keys.next())
                val definition = page.getString("extract")
                val definitions = ArrayList<String>(1)
                definitions.add(definition)
                wordDefinition.definitions = definitions
            }

            return wordDefinition
        } catch (e: JSONException) {
            printError(e)
        }
        // Reached only after a JSONException has been logged.
        return null
    }

    private fun printError(e: JSONException) {
        Log.e(LOG_TAG, "Issue parsing wiki json: ", e)
    }
}
