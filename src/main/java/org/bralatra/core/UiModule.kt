package org.bralatra.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * A piece of UI: it builds its view model through [onCreateViewModel], inflates and initialises its
 * view, and renders every update of the view model in [onViewUpdate].
 *
 * Nothing abstract is read in the constructor, since subclass fields are set after it.
 */
abstract class UiModule<T, V, P : Param>(val params: P) where V : ViewModel, V : ViewModelContract<T> {

    lateinit var context: Context
        private set

    lateinit var viewModel: V
        private set

    private var observer: Observer<T>? = null

    abstract fun getViewModelClass(params: P): Class<V>

    abstract fun onCreateViewModel(params: P): V

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    abstract fun onInitView(view: View, savedInstanceState: Bundle?)

    abstract fun onViewUpdate(viewUpdate: T)

    /**
     * Gets the view model from [viewModelStoreOwner] (keyed by this module's class) and observes its
     * updates, for as long as [lifecycleOwner] lives, or for ever when it is null.
     */
    open fun attach(lifecycleOwner: LifecycleOwner?, viewModelStoreOwner: ViewModelStoreOwner, context: Context) {
        this.context = context
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <M : ViewModel> create(modelClass: Class<M>): M = onCreateViewModel(params) as M
        }
        viewModel = ViewModelProvider(viewModelStoreOwner, factory)
            .get(javaClass.name, getViewModelClass(params))
        observer?.let { viewModel.viewUpdates().removeObserver(it) }
        val newObserver = Observer<T> { onViewUpdate(it) }
        observer = newObserver
        if (lifecycleOwner == null) {
            viewModel.viewUpdates().observeForever(newObserver)
        } else {
            viewModel.viewUpdates().observe(lifecycleOwner, newObserver)
        }
    }

    fun isAttached(): Boolean = ::viewModel.isInitialized

    open fun onBackPress(): Boolean = (viewModel as? BackPressHandling)?.onBackPress() ?: false

    open fun deliverResult(result: RequestedResult): Boolean = viewModel.deliverResult(result)

    open fun onSave(bundle: Bundle) = viewModel.onSave(bundle)

    open fun onRestore(bundle: Bundle) = viewModel.onRestore(bundle)
}
