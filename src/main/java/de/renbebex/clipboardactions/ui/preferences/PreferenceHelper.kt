/*
 * Reads and writes the app's settings, taking each key from an optional override Bundle when it
 * holds a non-null value there and otherwise from the app's default SharedPreferences file. Stored
 * strings are turned into enums, define sources, swipe actions and notification channel names.
 * Constructing an instance registers the notification channels on Android O and above, so the
 * names returned by notificationChannel refer to existing channels. Public getters go through
 * private getBoolean, getString, getInt and getStringSet overloads that take either a string
 * resource id, resolved to the key text through the context, or a raw key. Custom tags and tag
 * statistics are kept under fixed keys, the statistics as a JSON object string, and tagCache sorts
 * tags by those statistics.
 */
package de.renbebex.clipboardactions.ui.preferences

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.DefineSource
import de.renbebex.clipboardactions.cliphandler.DefineSources.DictOrgSource
import de.renbebex.clipboardactions.cliphandler.DefineSources.GoogleDefineSource
import de.renbebex.clipboardactions.cliphandler.DefineSources.PreferenceKeys
import de.renbebex.clipboardactions.cliphandler.DefineSources.WikipediaSource
import de.renbebex.clipboardactions.cliphandler.SearchHandler
import de.renbebex.clipboardactions.cliphandler.TranslateTextClipHandler
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.ui.notification.NotificationTheme
import de.renbebex.clipboardactions.utils.isAndroid10AndAbove
import de.renbebex.clipboardactions.utils.isBelowAndroid10
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardItemViewHolder
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads prefer overrideBundle whenever it maps the key to a non-null value. Boolean writes update
 * the bundle only if it already holds the key, and they always persist to the preferences file.
 * String and string-set writes go to the file alone.
 */
@Suppress("MemberVisibilityCanBePrivate")
class PreferenceHelper @JvmOverloads constructor(private val context: Context, private var overrideBundle: Bundle? = null) {
    companion object {
        /**
         * A stored priority of 10 marks heads-up notifications: notificationPriority reports it as
         * 1, and notificationChannel maps it to HIGH.
         */
        private const val NOTIFICATION_PRIORITY_HEADSUP = 10

        /**
         * These keys are literal strings rather than resource ids, so the preference screens do
         * not address them through R.string entries.
         */
        private const val KEY_ACCESSIBILITY = "accessibility"
        private const val KEY_BACKGROUND_DIALOG_CANCELED = "background_dialog_canceled"
        private const val KEY_PROMOTE_SUGGESTION = "promote_suggestions"
        private const val KEY_CUSTOM_TAGS = "customTags"
        private const val KEY_TAG_STATISTICS = "tagStatistics"

        /**
         * For a package named "a.b" this yields "a.b_preferences".
         */
        private fun getDefaultSharedPreferencesName(context: Context): String {
            return context.packageName + "_preferences"
        }

        /**
         * Gets a SharedPreferences instance that points to the default file that is
         * used by the preference framework in the given context.
         * @param context The context of the preferences whose values are wanted.
         * @return A SharedPreferences instance that can be used to retrieve and
         * listen to values of the preferences.
         */
        fun getDefaultSharedPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
        }
    }

    /**
     * Runs on every construction, so channel registration repeats each time a helper is created.
     */
    init {
        initChannels(context)
    }

    /**
     * Passing null makes every later read fall back to the stored preferences.
     */
    fun setOverrideBundle(overrideBundle: Bundle?) {
        this.overrideBundle = overrideBundle
    }

    /**
     * The setter goes through setBoolean, so an override bundle that already holds this key is
     * updated too.
     */
    var isDevelopmentSupporter: Boolean
        get() = getBoolean(R.string.preference_key_development_supporter, false)
        set(value) {
            setBoolean(R.string.preference_key_development_supporter, value)
        }


    val isTestPatternOnly: Boolean
        get() = getBoolean(R.string.preference_key_show_suggestion_only_with_pattern, false)
    /**
     * "en" is returned only when neither the bundle nor the file has a value.
     */
    val defaultLanguage: String?
        get() = getString(R.string.preference_key_translate_language, "en")

    val defaultCurrency: String?
        get() = getString(R.string.preference_key_default_currency, "EUR")

    val isSuggestionsEnabled: Boolean
        get() = getBoolean(R.string.preference_key_suggestions, true)

    val isShowFastSuggestionsEnabled: Boolean
        get() = getBoolean(R.string.preference_key_show_suggestions_fast, false)

    val isShowArchivedInSuggestionsEnabled: Boolean
        get() = getBoolean(R.string.preference_key_include_archived_in_suggestions, true)

    val isTranslateActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_translate, true)

    val isServiceEnabled: Boolean
        get() = getBoolean(R.string.preference_key_service, true)

    val isTextToQrActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_texttoqr, true)

    val isShowOnMapActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_showonmap, true)

    val isUrlActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_url, true)

    val isEmailActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_email, true)

    val isShareActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_share, true)

    val isSearchActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_search, true)

    val isCurrencyActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_currency, true)

    val isPhoneActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_phone, true)

    val isCreateContactActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_create_contact, true)

    val isWhatsappLinkActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_whatsapp_link, true)

    val isDefineActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_define, true)

    val isMediaShareActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_media_share, true)

    val isShortenerActionEnabled: Boolean
        get() = getBoolean(R.string.preference_key_shortener, true)

    val isNotificationPinned: Boolean
        get() = getBoolean(R.string.preference_key_pin_notification, false)

    /**
     * From Android 10 on this is always false, whatever value is stored.
     */
    val isForegroundService: Boolean
        get() = if (isBelowAndroid10()) getBoolean(R.string.preference_key_foreground_service, false) else false

    val isDeleteNotificationControlEnabled: Boolean
        get() = getBoolean(R.string.preference_key_delete_notification, true)

    val notificationPriority: Int
        get() {
            // The priority is stored as a string and parsed. For example, "-1" gives -1 and "10"
            // gives 1. A non-numeric value throws NumberFormatException from toInt.
            val priority = getStringInteger(R.string.preference_key_notification_priority, 1)
            return if (priority == NOTIFICATION_PRIORITY_HEADSUP) {
                1
            } else {
                priority
            }
        }

    /**
     * Unlike notificationPriority, this keeps 10 unmapped, so heads-up can be told apart from the
     * default value of 1.
     */
    private val rawNotificationPriority: Int
        get() = getStringInteger(R.string.preference_key_notification_priority, 1)

    val notificationChannel: String
        get() {
            val priority = rawNotificationPriority
            // For example, 10 gives HIGH, 1 gives DEFAULT, -1 (Notification.PRIORITY_LOW) gives
            // LOW and -2 (PRIORITY_MIN) gives MIN. Any other value, such as 0 or 2, falls to
            // DEFAULT.
            return when {
                priority == NOTIFICATION_PRIORITY_HEADSUP -> Channel.HIGH.name
                priority == 1 -> Channel.DEFAULT.name
                priority == Notification.PRIORITY_LOW -> Channel.LOW.name
                priority == Notification.PRIORITY_MIN -> Channel.MIN.name
                else -> Channel.DEFAULT.name
            }
        }

    val isHeadsUp: Boolean
        get() = rawNotificationPriority == NOTIFICATION_PRIORITY_HEADSUP

    val specificShareApp: String?
        get() = getString(R.string.preference_key_specific_share, null)

    val isCreateEventEnabled: Boolean
        get() = getBoolean(R.string.preference_key_create_events, true)

    val isShortenerStatisticsEnabled: Boolean
        get() = getBoolean(R.string.preference_key_shortener_stats, true)

    val searchProvider: SearchHandler.SearchProvider
        get() {
            // A missing value gives NATIVE. A stored name that matches no constant makes valueOf
            // throw IllegalArgumentException, which is not caught here.
            val provider = getString(R.string.preference_key_search_provider, null)
            provider?.let {
                return SearchHandler.SearchProvider.valueOf(it)
            }
            return SearchHandler.SearchProvider.NATIVE
        }

    val translationProvider: TranslateTextClipHandler.TranslationProvider
        get() {
            // Same scheme as searchProvider: null gives GOOGLE, and an unknown name throws from
            // valueOf.
            val provider = getString(R.string.preference_key_translate_provider, null)
            provider?.let {
                return TranslateTextClipHandler.TranslationProvider.valueOf(it)
            }
            return TranslateTextClipHandler.TranslationProvider.GOOGLE
        }

    val bitlyAccessToken: String?
        get() = getString(R.string.preference_key_shortener_api_key, null)

    val notificationTheme: NotificationTheme
        get() {
            // Null gives SYSTEM, and an unknown name throws from valueOf.
            val provider = getString(R.string.preference_key_notification_theme, null)
            provider?.let {
                return NotificationTheme.valueOf(it)
            }
            return NotificationTheme.SYSTEM
        }

    val defineSource: DefineSource
        get() {
            val source = getString(R.string.preference_key_define_source, null)
            // The default Wikipedia source is built before the stored value is examined. It is
            // returned both when nothing is stored and when the stored name is unknown.
            val defaultSource = WikipediaSource(
                wikipediaLanguage!!, context)
            source?.let {
                try {
                    return when (PreferenceKeys.valueOf(it)) {
                        PreferenceKeys.GOOGLE -> {
                            GoogleDefineSource()
                        }
                        PreferenceKeys.DICTIONARY_OLD -> {
                            DictOrgSource(context)
                        }
                        PreferenceKeys.WIKIPEDIA -> {
                            WikipediaSource(wikipediaLanguage!!, context)
                        }
                    }
                } catch (ex: IllegalArgumentException) {
                    return defaultSource
                }

            }
            return defaultSource
        }

    val wikipediaLanguage: String?
        get() {
            return getString(R.string.preference_key_define_wikipedia_language, "en")
        }

    /**
     * Reads and writes the flag stored under KEY_BACKGROUND_DIALOG_CANCELED, with false as the
     * default.
     */
    var isBackgroundDialogShown: Boolean
        get() {
            return getBoolean(KEY_BACKGROUND_DIALOG_CANCELED, false)
        }
        set(value) {
            setBoolean(KEY_BACKGROUND_DIALOG_CANCELED, value)
        }

    var isPromoteSuggestionsDialogShown: Boolean
        get() {
            return getBoolean(KEY_PROMOTE_SUGGESTION, false)
        }
        set(value) {
            setBoolean(KEY_PROMOTE_SUGGESTION, value)
        }

    var isAccessibilityDialogShown: Boolean
        get() {
            return getBoolean(KEY_ACCESSIBILITY, false)
        }
        set(value) {
            setBoolean(KEY_ACCESSIBILITY, value)
        }

    val isTTSEnabled: Boolean
        get() = getBoolean(R.string.preference_key_tts, true)

    /**
     * The set comes either from the preferences file or directly from the override bundle, cast to
     * Set<String>.
     */
    val blacklistedApps: Set<String>
        get() = getStringSet(R.string.preference_key_blacklist, emptySet())


    val isAcceptedTerms: Boolean
        get() = getBoolean(R.string.preference_key_accepted_terms, false)

    /**
     * Below Android 10 the getter is always false, but the setter persists the value regardless of
     * the version.
     */
    var shouldShowAndroid10Dialog: Boolean
        get() {
            if (isAndroid10AndAbove())
                return getBoolean(R.string.preference_key_android10_should_show_dialog, true)
            return false
        }

        set(value) {
            setBoolean(R.string.preference_key_android10_should_show_dialog, value)
        }

    /**
     * Stored as an Int, unlike the notification priority, which is stored as a string.
     */
    val visibleLinesInList: Int
        get() {
            return getInt(R.string.preference_key_list_visible_lines, 5)
        }

    var tagCache: List<Tag.Custom>
        get() {
            // The statistics are parsed once per call, before sorting, not inside each comparison.
            val stats = tagStatistics
            return getStringSet(KEY_CUSTOM_TAGS, emptySet())
                .map { Tag.Custom(it) }
                .sortedWith(object : Comparator<Tag> {
                    override fun compare(a: Tag, b: Tag): Int {
                        // A tag with no statistics entry scores -1, which places it after every
                        // tag that has a count.
                        val aScore = if (stats.containsKey(a)) stats[a] else -1
                        val bScore = if (stats.containsKey(b)) stats[b] else -1

                        // Tags are ordered by descending score, with ties and all unscored tags
                        // ordered by toString. For example, scores A=3 and B=5 plus an unscored C
                        // give B, A, C.
                        if (aScore!! < 0 && bScore!! < 0) {
                            return a.toString().compareTo(b.toString())
                        }

                        return if (aScore != bScore) bScore!!.compareTo(aScore) else a.toString().compareTo(b.toString())

                    }

                })
        }
        set(value) {
            // Each tag is stored by its toDbString form, and toSet collapses equal strings. The
            // getter wraps each stored string back into Tag.Custom.
            setStringSet(KEY_CUSTOM_TAGS, value.map { item -> item.toDbString() }.toSet())
        }




    var tagStatistics: Map<Tag, Int>
        get() {
            val jsonObject = try {
                // A malformed stored string yields an empty JSON object, so the getter returns an
                // empty map instead of failing.
                JSONObject(getString(KEY_TAG_STATISTICS, "{}")!!)
            } catch (ex: JSONException) {
                JSONObject()
            }
            val map = mutableMapOf<Tag, Int>()

            // Keys are parsed with Tag.parse, and each value goes through toString().toInt(). A
            // stored "4" becomes 4, and a non-numeric value throws NumberFormatException.
            jsonObject.keys().forEach { key ->
                map[Tag.parse(key)] = jsonObject.get(key).toString().toInt()
            }
            return map.toMap()
        }
        set(value) {
            // Counts are written as strings, for example {"x":"4"}. The getter converts them back
            // with toInt.
            val jsonObject = JSONObject()
            value.forEach {
                jsonObject.put(it.key.toDbString(), it.value.toString())
            }

            setString(KEY_TAG_STATISTICS, jsonObject.toString())
        }

    private fun initChannels(context: Context) {
        // NotificationChannel exists only from API 26 (Android O), so older versions skip
        // registration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        // The channel id is the enum constant's name, the same string that notificationChannel
        // returns. Lights, vibration and sound are turned off on every channel.
        Channel.values().forEach {
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val mChannel = NotificationChannel(it.name,
                context.getString(it.title),
                it.importance)
            mChannel.description = context.getString(it.description)
            mChannel.enableLights(false)
            mChannel.enableVibration(false)
            mChannel.setSound(null, null)
            mNotificationManager.createNotificationChannel(mChannel)
        }
    }

    private fun getBoolean(resId: Int, defaultValue: Boolean): Boolean {
        return getBoolean(context.getString(resId), defaultValue)
    }

    /**
     * Bundle.getBoolean returns false when the stored value is not a Boolean.
     */
    private fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return if (overrideBundle?.get(key) == null) {
            getDefaultSharedPreferences(context).getBoolean(key, defaultValue)
        } else {
            overrideBundle?.getBoolean(key)!!
        }
    }

    private fun setBoolean(resId: Int, defaultValue: Boolean) {
        setBoolean(context.getString(resId), defaultValue)
    }

    /**
     * The bundle is touched only when it already holds a value for the key, so later reads through
     * the override see the new value. The file write uses apply, which commits asynchronously.
     */
    private fun setBoolean(key: String, defaultValue: Boolean) {
        if (overrideBundle?.get(key) != null) {
            overrideBundle?.putBoolean(key, defaultValue)
        }

        return getDefaultSharedPreferences(context).edit().putBoolean(key, defaultValue).apply()
    }

    /**
     * Public overload that resolves the resource id to its key text before delegating.
     */
    fun getString(resId: Int, defaultValue: String?): String? {
        return getString(context.getString(resId), defaultValue)
    }

    /**
     * Bundle.getString returns null when the override value is not a String.
     */
    private fun getString(key: String, defaultValue: String?): String? {
        return if (overrideBundle?.get(key) == null) {
            getDefaultSharedPreferences(context).getString(key, defaultValue)
        } else {
            overrideBundle?.getString(key)
        }
    }

    /**
     * Writes only to the file. An override bundle entry for the same key still wins on later
     * reads.
     */
    private fun setString(key: String, value: String?) {
        getDefaultSharedPreferences(context).edit().putString(key, value).apply()
    }

    private fun setStringSet(key: String, value: Set<String>?) {
        getDefaultSharedPreferences(context).edit().putStringSet(key, value).apply()
    }

    private fun getStringSet(key: String, defaultValue: Set<String>?): Set<String> {
        return if (overrideBundle?.get(key) == null) {
            getDefaultSharedPreferences(context).getStringSet(key, defaultValue)!!
        } else {
            overrideBundle?.get(key) as Set<String>
        }
    }


    private fun getStringSet(resId: Int, defaultValue: Set<String>?): Set<String> {
        return getStringSet(context.getString(resId), defaultValue)
    }

    private fun getStringInteger(resId: Int, defaultValue: Int): Int {
        return getStringInteger(context.getString(resId), defaultValue)
    }

    /**
     * Reads the string form, for example "10" gives 10. A missing value gives defaultValue, and a
     * non-numeric string throws NumberFormatException.
     */
    private fun getStringInteger(key: String, defaultValue: Int): Int {
        val value: String? = getString(key, null)
        return if (value != null) {
            value.toInt()
        } else {
            defaultValue
        }
    }

    private fun getInt(resId: Int, defaultValue: Int): Int {
        return getInt(context.getString(resId), defaultValue)
    }

    /**
     * Bundle.getInt returns 0 when the override value is not an Int.
     */
    private fun getInt(key: String, defaultValue: Int): Int {
        return if (overrideBundle?.get(key) == null) {
            getDefaultSharedPreferences(context).getInt(key, defaultValue)
        } else {
            overrideBundle?.getInt(key)!!
        }
    }



    /**
     * Sets the flag read by isAcceptedTerms. Nothing shown here clears it again.
     */
    fun acceptTerms() {
        setBoolean(context.getString(R.string.preference_key_accepted_terms), true)
    }

    val isAndroid10AutoDetectionEnabled: Boolean
        get() {
            // Below Android 10 auto-detection is reported off regardless of the stored value.
            if (isAndroid10AndAbove()) {
                return getBoolean(R.string.preference_key_android10_copy_auto_detect, true)
            }
            return false
        }

    val isPasteSuggestionEnabled: Boolean
        get() {
            // All three conditions must hold: API 26 or newer, overlay permission granted, and the
            // same suggestions key that isSuggestionsEnabled reads.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && Settings.canDrawOverlays(context)
                    && getBoolean(R.string.preference_key_suggestions, true)
        }


    /**
     * Every constant reuses the default description string and differs in importance and title.
     */
    enum class Channel constructor(val importance: Int,
                                   val title: Int,
                                   val description: Int) {

        HIGH(NotificationManager.IMPORTANCE_HIGH,
            R.string.notification_channel_high_title,
            R.string.notification_channel_default_description),

        DEFAULT(NotificationManager.IMPORTANCE_DEFAULT,
            R.string.notification_channel_default_title,
            R.string.notification_channel_default_description),

        LOW(NotificationManager.IMPORTANCE_LOW,
            R.string.notification_channel_low_title,
            R.string.notification_channel_default_description),

        MIN(NotificationManager.IMPORTANCE_MIN,
            R.string.notification_channel_min_title,
            R.string.notification_channel_default_description)
    }

    fun swipeConfiguration(): ClipboardItemViewHolder.SwipeConfiguration{
        // Defaults are "COPY" and "DELETE" when nothing is stored.
        val swipeRight = getString(R.string.preference_key_towards_start, "COPY")
        val swipeLeft = getString(R.string.preference_key_towards_end, "DELETE")

        // A blank or null value leaves that swipe direction without an action. An unrecognised
        // name throws from valueOf.
        val towardsStart =
            if (swipeRight == null || swipeRight.isBlank()) null
            else ClipboardItemViewHolder.SwipeAction.valueOf(swipeRight)

        val towardsEnd =
            if (swipeLeft == null || swipeLeft.isBlank()) null
            else ClipboardItemViewHolder.SwipeAction.valueOf(swipeLeft)

        return ClipboardItemViewHolder.SwipeConfiguration(towardsStart, towardsEnd)
    }

}
