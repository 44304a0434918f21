/*
 * Retrofit interface that POSTs a body with an X-API-KEY header to the root of SERVER and returns
 * a plain String.
 */
package de.renbebex.clipboardactions.cliphandler.service

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface YerlOrgService {

    @POST("/")
    fun shorten(
        @Header("X-API-KEY") apiKey: String,
        @Body body: RequestBody
    ): Call<String>


    companion object {
        val SERVER = "https://yerl.org"
        val BASE_SHORT_URL = "yerl.org"
    }
}
