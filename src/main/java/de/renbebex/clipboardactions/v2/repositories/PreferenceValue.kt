package de.renbebex.clipboardactions.v2.repositories

/**
 * A changed preference value: a Boolean, or anything else the preference file holds.
 */
sealed class PreferenceValue(val value: Any) {
    class Boolean(val boolean: kotlin.Boolean) : PreferenceValue(boolean)
    class Serializable(val serializable: java.io.Serializable) : PreferenceValue(serializable)
}
