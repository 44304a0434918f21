/*
 * Describes a preference-backed UI module. Its screen comes either from an XML resource id or from
 * a built PreferenceScreen, each given the bundle and root key, and is read through a supplier.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceScreen

interface PreferenceUiContract {
    sealed class PreferenceCreator {
        data class Resource(val getXmlResId: (bundle: Bundle?, rootKey: String?) -> Int) :
            PreferenceCreator()

        data class Screen(val createScreen: (bundle: Bundle?, rootKey: String?) -> PreferenceScreen) :
            PreferenceCreator()
    }

    var getPreferenceScreen: () -> PreferenceScreen

    /**
     * Searches whatever screen the supplier returns at the time of the call.
     */
    fun PreferenceUiContract.findPreference(key: String): Preference? {
        return getPreferenceScreen().findPreference(key)
    }

    val preferenceCreator: PreferenceCreator
    fun onPreferenceTreeClick(preference: Preference): Boolean
    fun onPreferencesCreated(preferenceScreen: PreferenceScreen)
}
