/*
 * Resolves each preference key from its string resource once, when the object is built with a
 * Context. Callers can then match settings against plain strings rather than resource ids.
 */
package de.renbebex.clipboardactions.v2.repositories

import android.content.Context
import de.renbebex.clipboardactions.R

/**
 * The suppression lets the fields keep upper-case, constant-style names that Kotlin's property
 * naming inspections would otherwise flag.
 */
@Suppress("PropertyName", "PrivatePropertyName")
class SettingKeys(context: Context) {
    /**
     * Each value is read eagerly through the Context passed in, so all keys come from that
     * Context's resources at the moment of construction.
     */
    val KEY_EXPORT = context.getString(R.string.preference_key_export)
    val KEY_PLEASE_DONATE = context.getString(R.string.preference_key_please_donate)
    val KEY_DELETE_CONTROL = context.getString(R.string.preference_key_delete_notification)
    val KEY_AUTO_COPY_ANDROID10 =
        context.getString(R.string.preference_key_android10_copy_auto_detect)
    val KEY_TTS_SETTINGS = context.getString(R.string.preference_key_tts_settings)
    val KEY_CONTEXT_SERVICE = context.getString(R.string.preference_key_context_service)
    val KEY_PASTE_SUGGESTIONS = context.getString(R.string.preference_key_suggestions)
    /**
     * Keys ending in SCREEN come from preference_screen resources, while their counterparts come
     * from preference_key resources, so the two never share a string source.
     */
    val KEY_PASTE_SUGGESTIONS_SCREEN = context.getString(R.string.preference_screen_key_suggestions)
    val KEY_DRAW_OVER_APPS_PERMISSION =
        context.getString(R.string.preference_key_draw_over_apps_permission)
    val KEY_SERVICE_SCREEN = context.getString(R.string.preference_screen_key_service)
    val KEY_SERVICE = context.getString(R.string.preference_key_service)
    val KEY_BACKGROUND_BEHAVIOUR = context.getString(R.string.preference_key_request_run_in_background)
    val KEY_IMPORT = context.getString(R.string.preference_key_import)
    val KEY_FOREGROUND_NOTIFICATION = context.getString(R.string.preference_key_foreground_service)
    val KEY_PIN_NOTIFICATION = context.getString(R.string.preference_key_pin_notification)
}
