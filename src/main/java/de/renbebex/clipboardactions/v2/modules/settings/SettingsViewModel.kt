/*
 * Turns clicks on settings preferences into navigation, system-settings screens, dialogs or backup
 * jobs, and keeps a SettingsViewUpdate snapshot of service, overlay-permission, loading and
 * supporter state. A click is dispatched first on preference type, then on key, to
 * settingsChannel, settingsRepository or dialogChannel. Export and import both set isLoading,
 * refresh the view, and clear the flag in the repository's completion callback. Import spans two
 * calls: a click requests a file with code 2333, and deliverResult restores the backup from the
 * returned data URI. Preference changes reported by the repository are applied to the service and
 * followed by a clipboard reset.
 */
package de.renbebex.clipboardactions.v2.modules.settings

import androidx.lifecycle.LiveData
import androidx.preference.Preference
import androidx.preference.PreferenceScreen

import de.renbebex.clipboardactions.cliphandler.Analytics
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.showRunInBackgroundDialog
import de.renbebex.clipboardactions.v2.showStartAccessibilityServiceDialog
import de.renbebex.clipboardactions.v2.modules.main.OnPreferenceClickListener
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.SettingKeys
import de.renbebex.clipboardactions.v2.repositories.SettingsRepository

import org.bralatra.core.DialogChannel
import org.bralatra.core.OnActivityResult
import org.bralatra.core.RequestedResult
import org.bralatra.core.SingleUpdateViewModel

class SettingsViewModel(
    private val settingsChannel: SettingsChannel,
    private val settingsKeys: SettingKeys,
    private val settingsRepository: SettingsRepository,
    private val clipboardRepository: ClipboardRepository,
    private val preferenceHelper: PreferenceHelper,
    private val dialogChannel: DialogChannel
) : SingleUpdateViewModel<SettingsViewUpdate>(), OnPreferenceClickListener {

    private var isLoading = false

    /**
     * Returns false for a preference with no key or with a key not matched below, and true once a
     * handled key has been acted on. Any PreferenceScreen counts as navigation to its key,
     * whatever that key is.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        return when (val key = preference.key) {
            null -> false
            else -> {

                when (preference) {
                    is PreferenceScreen -> {
                        settingsChannel.goToNextPreference(key)
                    }
                    else -> when (key) {
                        settingsKeys.KEY_CONTEXT_SERVICE -> {
                            // When the service is not running, a dialog is shown and the view is
                            // refreshed from its callback; when it is already running, the system
                            // accessibility settings open directly.
                            if (!settingsRepository.isAccessibilityServiceRunning())
                                dialogChannel.showStartAccessibilityServiceDialog(settingsRepository
                                ) {
                                    updateView()
                                } else {
                                settingsRepository.startAccessibilitySystemSettings()
                            }
                        }
                        settingsKeys.KEY_DRAW_OVER_APPS_PERMISSION -> settingsRepository.startDrawOverAppsSettings()
                        settingsKeys.KEY_TTS_SETTINGS -> settingsRepository.startTTSSystemSettings()
                        settingsKeys.KEY_BACKGROUND_BEHAVIOUR -> {
                            if (!settingsRepository.isIgnoringBatteryOptimizations()) {
                                dialogChannel.showRunInBackgroundDialog(settingsRepository) {
                                }
                            }
                        }
                        // 2333 is the request code matched in deliverResult
                        settingsKeys.KEY_IMPORT -> settingsRepository.startRequestingFileForImport(
                            2333
                        )
                        settingsKeys.KEY_PLEASE_DONATE -> settingsChannel.supportDevelopment()
                        settingsKeys.KEY_EXPORT -> {
                            // The view shows loading before the export starts, and the completion
                            // callback clears the flag and refreshes the view again.
                            isLoading = true
                            updateView()
                            settingsRepository.startExportDatabase {
                                isLoading = false
                                updateView()
                            }
                        }
                        else -> return false

                    }
                }
                true
            }
        }

    }

    /**
     * Rebuilds the whole snapshot from current repository and helper state instead of changing
     * single fields, so each call picks up the latest service and permission status.
     */
    private fun updateView() {
        val isAccessibilityServiceRunning = settingsRepository.isAccessibilityServiceRunning()
        val isLoading = this.isLoading
        val isSupporter = preferenceHelper.isDevelopmentSupporter
        val drawOverAppsPermissionGranted = settingsRepository.isDrawOverAppsPermissionGranted()
        viewUpdate = SettingsViewUpdate(
            isAccessibilityServiceRunning,
            drawOverAppsPermissionGranted,
            isLoading,
            isSupporter
        )
    }

    fun onNavigationClicked() {
        settingsChannel.finishPreference()
    }

    /**
     * Reads the same sources as updateView, but fixes the loading flag to false, which matches the
     * starting value of isLoading.
     */
    override val initialViewUpdate: SettingsViewUpdate get() = run {
        val isAccessibilityServiceRunning = settingsRepository.isAccessibilityServiceRunning()
        val isSupporter = preferenceHelper.isDevelopmentSupporter
        val drawOverAppsPermissionGranted = settingsRepository.isDrawOverAppsPermissionGranted()
        SettingsViewUpdate(
            isAccessibilityServiceRunning,
            drawOverAppsPermissionGranted,
            false,
            isSupporter
        )
    }

    /**
     * Handles only an OnActivityResult whose request id is 2333; any other result goes to the
     * superclass. A matching result returns true even if its intent has no data URI, and in that
     * case nothing is restored and isLoading is left as it was.
     */
    override fun deliverResult(result: RequestedResult): Boolean {
        return when {
            result.result is OnActivityResult && result.requestId == 2333 -> {
                (result.result as OnActivityResult)
                    .oldIntent?.data?.let { data ->
                        isLoading = true
                        updateView()
                        settingsRepository.restoreBackup(
                            data
                        ) {
                            isLoading = false
                            updateView()
                        }
                    }
                return true
            }
            else -> super.deliverResult(result)
        }
    }

    init {
        // The service key toggles the service. Any other key goes to updateService and is tracked
        // with its value, or with the text "null" if the new value or its value is missing. In
        // both cases the clipboard repository is reset afterwards.
        addSource(settingsRepository.changedPreferences()) {
            if (it.key == settingsKeys.KEY_SERVICE)
                settingsRepository.toggleService()
            else {
                settingsRepository.updateService(it.key, it.newValue)
                Analytics.trackPreference(it.key, it.newValue?.value ?: "null")
            }
            clipboardRepository.reset()
        }
        // Refreshes the view each time the view model becomes active
        addSource(object : LiveData<Void>() {
            override fun onActive() {
                updateView()
            }
        }) {

        }
    }
}
