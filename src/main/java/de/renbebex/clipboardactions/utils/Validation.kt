package de.renbebex.clipboardactions.utils

import android.util.Log

object Validation {
    /**
     * Returns [value], or throws a NullPointerException when it is null.
     */
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException("value must not be null")

    /**
     * Only reports a null [value], for a value that may be missing in a release.
     */
    fun checkNotNullInDebug(value: Any?) {
        if (value == null) Log.w("Validation", "unexpected null value", NullPointerException())
    }
}
