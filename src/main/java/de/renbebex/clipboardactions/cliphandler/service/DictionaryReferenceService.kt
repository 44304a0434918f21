/*
 * Retrofit GET of the browse page for a word, converted into a WordDefinition.
 */
package de.renbebex.clipboardactions.cliphandler.service

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface DictionaryReferenceService {

    @GET("/browse/{word}")
    fun browse(@Path("word") word: String): Call<WordDefinition>

}
