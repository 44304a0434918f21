/*
 * Immutable snapshot of the settings screen state that SettingsViewModel assigns.
 */
package de.renbebex.clipboardactions.v2.modules.settings

data class SettingsViewUpdate(
    val isAccessibilityServiceRunning: Boolean,
    val isDrawOverAppsEnabled: Boolean,
    val isLoading: Boolean,
    val isSupporter: Boolean
)
