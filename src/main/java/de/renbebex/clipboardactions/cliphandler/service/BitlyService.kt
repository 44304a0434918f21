/*
 * Retrofit interface that POSTs a caller-built body with an Authorization header to the shortening
 * endpoint and returns a JSONObject; SERVER is the base host.
 */
package de.renbebex.clipboardactions.cliphandler.service

import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface BitlyService {
    @POST("/v4/shorten")
    fun shorten(@Body body: RequestBody, @Header("Authorization") authorizationToken: String): Call<JSONObject>

    companion object {
        val SERVER = "https://api-ssl.bitly.com"
        val BASE_SHORT_URL = "bit.ly"
    }
}
