/*
 * Base for single preference UI modules. It supplies no view of its own: onCreateView returns null
 * and onInitView does nothing. Preference clicks go to a view model that implements
 * OnPreferenceClickListener; otherwise they are reported as unhandled.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModel
import androidx.preference.Preference
import androidx.preference.PreferenceScreen

import org.bralatra.core.UiModule
import org.bralatra.core.ViewModelContract

abstract class PreferenceUiModule<T, V, P : PreferenceParams<*>>(param: P) :
    UiModule<T, V, P>(param), PreferenceUiContract where V : ViewModel, V : ViewModelContract<T> {

    /**
     * Must be assigned before findPreference is used, because reading an unset lateinit property
     * throws.
     */
    override lateinit var getPreferenceScreen: () -> PreferenceScreen

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        return (viewModel as? OnPreferenceClickListener)?.onPreferenceClick(preference)
            ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        root: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return null
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {}
}
