/*
 * Sets or clears the clipboard: below Android 10 it calls ClipboardManager directly, and from
 * Android 10 on it hands the work to ServiceActions.
 */
package de.renbebex.clipboardactions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build

import de.renbebex.clipboardactions.utils.ServiceActions
import de.renbebex.clipboardactions.utils.isBelowAndroid10

object ClipboardManipulator {
    fun set(context: Context, clip: ClipData) {
        if (isBelowAndroid10()) {
            context.clipboardService().setPrimaryClip(clip)
        } else {
            ServiceActions.setCurrentClipAndroid10(context, clip)
        }
    }

    fun clear(context: Context) {
        if (isBelowAndroid10()) {
            context.clipboardService().safeClearPrimaryClip()
        } else {
            ServiceActions.deleteCurrentClipAndroid10(context)
        }
    }

    fun Context.clipboardService() =
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
}

/**
 * clearPrimaryClip exists only from API 28 (P). Older versions, and newer ones where it throws
 * NullPointerException, get an empty plain-text clip instead.
 */
fun ClipboardManager.safeClearPrimaryClip() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        try {
            clearPrimaryClip()
        } catch (e: NullPointerException) {
            setPrimaryClip(ClipData.newPlainText(null, null))
        }
    } else {
        setPrimaryClip(ClipData.newPlainText(null, null))
    }
}
