package org.bralatra.core

import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

/**
 * A view model whose state is one update at a time, starting with [initialViewUpdate], which is
 * read on first use.
 */
abstract class SingleUpdateViewModel<T> : ViewModel(), ViewModelContract<T> {

    abstract val initialViewUpdate: T

    private val updates = MediatorLiveData<T>()
    private var hasUpdate = false

    @set:JvmName("assignViewUpdate")
    var viewUpdate: T
        get() = if (hasUpdate) updates.value as T else initialViewUpdate
        set(value) {
            hasUpdate = true
            if (Looper.myLooper() == Looper.getMainLooper()) updates.value = value else updates.postValue(value)
        }

    fun setViewUpdate(update: T) {
        viewUpdate = update
    }

    override fun viewUpdates(): LiveData<T> {
        if (!hasUpdate) viewUpdate = initialViewUpdate
        return updates
    }

    /**
     * [observer] hears [source] while this view model's updates are observed.
     */
    fun <S> addSource(source: LiveData<S>, observer: Observer<in S>) = updates.addSource(source, observer)

    fun <S> removeSource(source: LiveData<S>) = updates.removeSource(source)

    override fun deliverResult(result: RequestedResult): Boolean = false

    override fun onSave(bundle: Bundle) {}

    override fun onRestore(bundle: Bundle) {}
}
