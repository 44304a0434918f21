package org.bralatra.core

import android.os.Parcelable

/**
 * The methods of a UI that the other framework classes access.
 */
interface InterUiContract {
    fun updateParams(param: Parcelable)
    /**
     * Returns true if the result was processed, otherwise false.
     */
    fun deliverResult(result: RequestedResult): Boolean
}
