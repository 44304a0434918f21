package org.bralatra.core

import android.os.Parcelable

/**
 * The methods of a UI that the other framework classes access.
 *
 * @param P The type of the parameters passed to [updateParams].
 */
internal interface InterUiContract<P : Parcelable> {
    fun updateParams(params: P)
    /**
     * Returns true if the result was processed, otherwise false.
     */
    fun deliverResult(result: RequestedResult): Boolean
}
