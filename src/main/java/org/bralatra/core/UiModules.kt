/*
 * Wraps a UiModule in a fragment. The params go into the fragment's arguments, the module is
 * rebuilt from them on first use, and view creation, saving, back presses and results are
 * forwarded to it.
 */
package org.bralatra.core

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

object UiModules {
    /**
     * A fragment that hosts the module that [params] name.
     */
    fun fragmentFromModule(params: Param): Fragment = ModuleFragment().apply { updateParams(params) }
}

/**
 * Hosts one [UiModule], created from the params in its arguments, and passes it the lifecycle, back
 * presses and results.
 */
class ModuleFragment : Fragment(), BackPressHandling, InterUiContract {

    /**
     * Lazy, so the arguments are read after updateParams has run. A recreated fragment rebuilds
     * the module from its restored arguments.
     */
    val module: UiModule<*, *, *> by lazy {
        instanceWithParams(requireArguments().getParcelable<Param>(PARAMS)!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Attaching with the view lifecycle and this fragment as store means view models outlive
        // the view, while observers stop with it.
        module.attach(viewLifecycleOwner, this, requireContext())
        // Runs after attach, since onRestore reaches the view model.
        savedInstanceState?.let { module.onRestore(it) }
        return module.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        module.onInitView(view, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Skipped if onCreateView never ran, because the view model would not be set.
        if (module.isAttached()) module.onSave(outState)
    }

    override fun onBackPress(): Boolean = module.onBackPress()

    override fun deliverResult(result: RequestedResult): Boolean = module.deliverResult(result)

    override fun updateParams(param: Parcelable) {
        arguments = Bundle().apply { putParcelable(PARAMS, param) }
    }

    private companion object {
        const val PARAMS = "fragment_params"
    }
}
