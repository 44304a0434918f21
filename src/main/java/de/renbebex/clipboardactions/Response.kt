/*
 * Result wrapper holding either an error message or a nullable success value.
 */
package de.renbebex.clipboardactions

sealed class Response<T> {
    data class Error<T>(val error: String) : Response<T>()

    data class Success<T>(val result: T?) : Response<T>()
}
