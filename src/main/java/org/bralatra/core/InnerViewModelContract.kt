package org.bralatra.core

import android.os.Bundle

/**
 * The methods of a view model that the other framework classes access.
 */
interface InnerViewModelContract {

    /**
     * Delivers the [result] of a request or a dialog.
     *
     * @param result the result of a request or a dialog.
     * @return `true` if the [result] has been processed, otherwise `false`.
     */
    fun deliverResult(result: RequestedResult): Boolean

    /**
     * Stores this view model's state in the given bundle, so that onRestore can read it back.
     */
    fun onSave(bundle: Bundle)
    fun onRestore(bundle: Bundle)
}
