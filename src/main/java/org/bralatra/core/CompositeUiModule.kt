/*
 * Joins a module with a set of support modules and passes each lifecycle step to them as well as
 * to itself. For attach, onSave and onRestore, the support modules run first and this module's own
 * part second. onCreateView builds every support module's view and hands them to the four-argument
 * onCreateView, and onInitView initialises only those support views. Back presses and results
 * reach the support modules first and stop at the first one that handles them.
 */
package org.bralatra.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner

/**
 * A module made with [supportModules]: they are attached before this module's own view model is
 * created, and their views are handed to [onCreateView].
 */
abstract class CompositeUiModule<T : Any, V, P : Param>(params: P) : UiModule<T, V, P>(params)
        where V : ViewModel, V : ViewModelContract<T> {

    /**
     * Read again on every forwarded call, so a getter that made new instances would forward to
     * modules that were never attached.
     */
    open val supportModules: Set<UiModule<*, *, *>> = emptySet()

    /**
     * Rebuilt by each onCreateView call. A support module whose view is null gets no entry and so
     * never receives onInitView.
     */
    private val moduleViews = mutableMapOf<UiModule<*, *, *>, View>()

    abstract fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        moduleViews: Map<UiModule<*, *, *>, View>
    ): View?

    override fun attach(lifecycleOwner: LifecycleOwner?, viewModelStoreOwner: ViewModelStoreOwner, context: Context) {
        // Support modules attach first, so their view models exist before super.attach creates
        // this module's own view model.
        supportModules.forEach { it.attach(lifecycleOwner, viewModelStoreOwner, context) }
        super.attach(lifecycleOwner, viewModelStoreOwner, context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        moduleViews.clear()
        supportModules.forEach { module ->
            module.onCreateView(inflater, container, savedInstanceState)?.let { moduleViews[module] = it }
        }
        return onCreateView(inflater, container, savedInstanceState, moduleViews)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        // Only support views are set up here, so a subclass that overrides this must call super to
        // keep them initialised.
        moduleViews.forEach { (module, moduleView) -> module.onInitView(moduleView, savedInstanceState) }
    }

    /**
     * any stops at the first support module that returns true, so later modules and this module's
     * view model are not asked.
     */
    override fun onBackPress(): Boolean = supportModules.any { it.onBackPress() } || super.onBackPress()

    override fun deliverResult(result: RequestedResult): Boolean =
        supportModules.any { it.deliverResult(result) } || super.deliverResult(result)

    override fun onSave(bundle: Bundle) {
        supportModules.forEach { it.onSave(bundle) }
        super.onSave(bundle)
    }

    override fun onRestore(bundle: Bundle) {
        supportModules.forEach { it.onRestore(bundle) }
        super.onRestore(bundle)
    }
}
