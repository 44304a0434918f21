package org.bralatra.android.extension

import androidx.lifecycle.MutableLiveData

/**
 * A [MutableLiveData] that always holds a value.
 */
open class NonnullLiveData<T : Any>(initialValue: T) : MutableLiveData<T>(initialValue) {
    override fun getValue(): T = super.getValue()!!
}
