/*
 * Declares the settings operations the app relies on: applying preference values, observing
 * changes as LiveData of key and value pairs, checking and opening system permission pages, and
 * exporting or restoring data with completion callbacks.
 */
package de.renbebex.clipboardactions.v2.repositories

import android.net.Uri
import androidx.lifecycle.LiveData

interface SettingsRepository {

    fun updateService(key: String, value: PreferenceValue?)

    fun changedPreferences(): LiveData<PreferenceChange>

    fun isAccessibilityServiceRunning(): Boolean

    fun toggleService()

    fun isIgnoringBatteryOptimizations(): Boolean

    fun startIgnoreBatteryOptimizations()

    fun startTTSSystemSettings()

    fun isDrawOverAppsPermissionGranted(): Boolean

    fun startDrawOverAppsSettings()

    fun startAccessibilitySystemSettings()

    fun startExportDatabase(onDone: () -> Unit)

    fun startRequestingFileForImport(request: Int)

    fun restoreBackup(source: Uri, onDone: (success: Boolean) -> Unit)

    /**
     * newValue is nullable, matching the nullable value that updateService accepts.
     */
    data class PreferenceChange(val key: String, val newValue: PreferenceValue?)

}
