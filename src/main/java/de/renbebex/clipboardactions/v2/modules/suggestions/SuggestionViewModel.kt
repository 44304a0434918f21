package de.renbebex.clipboardactions.v2.modules.suggestions

import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Returns false for a null node or when refresh throws.
 */
internal fun AccessibilityNodeInfo?.refreshSafe(): Boolean {
  return this?.let {
    try {
      it.refresh()
    } catch (e: RuntimeException) {
      Log.e("SuggestionViewModel", "Can not refresh info", e)
      false
    }
  } ?: false
}
