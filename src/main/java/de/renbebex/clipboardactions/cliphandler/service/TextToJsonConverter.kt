/*
 * Retrofit converter that reads the full response body as text and parses it into a JSONObject.
 */
package de.renbebex.clipboardactions.cliphandler.service

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Converter

class TextToJsonConverter : Converter<ResponseBody, JSONObject> {
    override fun convert(value: ResponseBody): JSONObject {
        return JSONObject(value.string())
    }
}
