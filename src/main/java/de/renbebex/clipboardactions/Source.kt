package de.renbebex.clipboardactions

import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper

/**
 * The app (and its window class) where a clip is copied or pasted.
 */
data class Source(val className: String, val packageName: String) {
    companion object {
        /**
         * True when [source]'s app is on the blacklist. There is one blacklist, for copies
         * ([isOutgoing]) and pastes alike.
         */
        fun isBlacklisted(preferenceHelper: PreferenceHelper, source: Source?, isOutgoing: Boolean = true): Boolean =
            source != null && preferenceHelper.blacklistedApps.contains(source.packageName)
    }
}
