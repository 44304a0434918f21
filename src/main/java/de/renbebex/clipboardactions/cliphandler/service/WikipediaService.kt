/*
 * Retrofit query for a plain-text intro extract of the given title, following redirects, as a
 * WordDefinition.
 */
package de.renbebex.clipboardactions.cliphandler.service

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface WikipediaService {
    @GET("/w/api.php?format=json&action=query&prop=extracts&exintro=&explaintext=&redirects=1")
    fun query(@Query("titles") title: String): Call<WordDefinition>
}
