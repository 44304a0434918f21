/*
 * Describes a definition provider: a browsable URL, an auto-fetch flag and a Retrofit call.
 */
package de.renbebex.clipboardactions.cliphandler

import android.net.Uri

import de.renbebex.clipboardactions.cliphandler.service.WordDefinition

import retrofit2.Call

interface DefineSource {
    fun createUrl(word: String): Uri
    fun canAutoResolve(): Boolean
    fun query(word: String): Call<WordDefinition>
}
