/*
 * Base for composite UI modules whose content is a preference screen. It adds PreferenceUiContract
 * and leaves view creation to the superclass. Preference clicks go to the view model when that
 * view model implements OnPreferenceClickListener.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModel
import androidx.preference.Preference
import androidx.preference.PreferenceScreen

import org.bralatra.core.CompositeUiModule
import org.bralatra.core.UiModule
import org.bralatra.core.ViewModelContract

abstract class PreferenceCompositeUiModule<T : Any, V, P : PreferenceParams<*>>(param: P) :
    CompositeUiModule<T, V, P>(param), PreferenceUiContract where V : ViewModel, V : ViewModelContract<T> {

    /**
     * Declared lateinit, so reading it before a screen supplier is assigned throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var getPreferenceScreen: () -> PreferenceScreen

    override fun onCreateView(
        inflater: LayoutInflater,
        root: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, root, savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        root: ViewGroup?,
        savedInstanceState: Bundle?,
        moduleViews: Map<UiModule<*, *, *>, View>
    ): View? {
        return null
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Returns false, reporting the click as unhandled, when the view model lacks the listener.
        return (viewModel as? OnPreferenceClickListener)?.onPreferenceClick(preference) ?: false
    }
}
