package org.bralatra.core

import androidx.lifecycle.LiveData

/**
 * A view model of a [UiModule]: the updates that the module renders.
 */
interface ViewModelContract<T> : InnerViewModelContract {
    fun viewUpdates(): LiveData<T>
}
