/*
 * Turns changes to a SharedPreferences file into PreferenceChange values. The listener is
 * registered only while the LiveData has active observers, so changes made while it is unobserved
 * are not emitted. Each change reads the current value of the changed key from prefs.all and wraps
 * it in a PreferenceValue.
 */
package de.renbebex.clipboardactions.v2.repositories

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * Emits each change to [preferences] while it is observed.
 */
class PreferenceChangeLiveData(private val preferences: SharedPreferences) :
    LiveData<SettingsRepository.PreferenceChange>() {

    /**
     * Changes that come without a key name are ignored.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        key ?: return@OnSharedPreferenceChangeListener
        // Booleans get their own case. Other Serializable values are wrapped generically, and a
        // key that no longer exists yields null.
        val newValue = when (val value = prefs.all[key]) {
            is Boolean -> PreferenceValue.Boolean(value)
            is java.io.Serializable -> PreferenceValue.Serializable(value)
            else -> null
        }
        value = SettingsRepository.PreferenceChange(key, newValue)
    }

    /**
     * Registered only while the LiveData is observed, so an unobserved instance holds no listener.
     */
    override fun onActive() = preferences.registerOnSharedPreferenceChangeListener(listener)

    override fun onInactive() = preferences.unregisterOnSharedPreferenceChangeListener(listener)
}
