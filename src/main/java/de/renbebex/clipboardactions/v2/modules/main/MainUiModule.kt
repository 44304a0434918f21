/*
 * Runs the main screen stack. Its constructor lambda turns each screen update into a fragment:
 * preference params become SingleModulePreferenceFragment instances typed by module kind, and all
 * other params go through UiModules. When the view is first set up, the module checks the hosting
 * activity's intent and opens a clip requested by the SHOW_CLIP action. The view model is given
 * the preference helper from mainDependencies.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.utils.ServiceActions
import de.renbebex.clipboardactions.v2.mainDependencies

import org.bralatra.core.ScreenStackFragmentModule
import org.bralatra.core.UiModules

class MainUiModule :
    ScreenStackFragmentModule<MainViewModel, MainParams>(MainParams(), {
        /**
         * Preference screens need a preference fragment host, so they are handled here rather than
         * by UiModules.fragmentFromModule.
         */
        if (it.params is PreferenceParams<*>) {
            // The composite check comes first, so a module class that is assignable to both kinds
            // gets the composite variant.
            if (PreferenceCompositeUiModule::class.java.isAssignableFrom(it.params.moduleClass)) {
                SingleModulePreferenceFragment.newInstance<PreferenceParams<*>, PreferenceCompositeUiModule<*, *, *>>(it.params)
            } else if (PreferenceUiModule::class.java.isAssignableFrom(it.params.moduleClass)) {
                SingleModulePreferenceFragment.newInstance<PreferenceParams<*>, PreferenceUiModule<*, *, *>>(it.params)
            } else {
                // A PreferenceParams whose module class is neither preference kind stops with this
                // exception instead of falling back to a generic fragment.
                throw RuntimeException("params module class ${it.params.moduleClass} is not supported")
            }
        } else {
            UiModules.fragmentFromModule(it.params)
        }
    }) {
    override fun getViewModelClass(params: MainParams): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The base setup runs first, and its view is replaced by the v2_main layout.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.v2_main, container, false)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Checks the launch intent once the base initialisation has finished, so that viewModel is
        // ready for showClip.
        onNewIntent()
    }

    /**
     * Opens the clip of a SHOW_CLIP intent once: its action is cleared, so a rebuilt view does not
     * open it again.
     */
    fun onNewIntent() {
        (context as? Activity)?.intent?.let {
            // Both conditions must hold: the SHOW_CLIP action and a non-null data Uri. An intent
            // carrying only the action is left unchanged.
            if (ServiceActions.SHOW_CLIP_ACTION == it.action && it.data != null) {
                viewModel.showClip(it.data!!)
                it.action = null
            }
        }
    }

    override fun onCreateViewModel(params: MainParams): MainViewModel {
        val provider = mainDependencies(context)

        // Only the preference helper is taken from the dependency provider.
        return MainViewModel(params, provider.preferenceHelper)
    }

    // The id of the container in v2_main that the base class is given as its main container.
    override fun mainContainerId(): Int = R.id.module_container
}
