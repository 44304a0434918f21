package org.bralatra.core

/**
 * The [result] of the request that was made with [requestId].
 */
data class RequestedResult(val requestId: Int, val result: Result)
