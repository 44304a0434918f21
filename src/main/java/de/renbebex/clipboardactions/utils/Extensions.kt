/*
 * Version checks against Build.VERSION.SDK_INT, plus inline helpers that run a block only on
 * matching releases: below API 26, below API 29, or on API 29 and higher.
 */
package de.renbebex.clipboardactions.utils

import android.os.Build

inline fun belowAndroid10(call: () -> Unit) {
    if (isBelowAndroid10()) {
        call()
    }
}

inline fun belowAndroidO(call: () -> Unit) {
    if (isBelowAndroidO()) {
        call()
    }
}

inline fun aboveAndroid9(call: () -> Unit) {
    if (isAndroid10AndAbove()) {
        call()
    }
}


fun isBelowAndroidO(): Boolean {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
}

fun isBelowAndroid10(): Boolean {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
}

fun isAndroid10AndAbove(): Boolean {
    return !isBelowAndroid10()
}
