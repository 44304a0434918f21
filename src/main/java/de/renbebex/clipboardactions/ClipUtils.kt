/*
 * Decides whether a clip counts as empty by looking only at its first item's text.
 */
package de.renbebex.clipboardactions

import android.content.ClipData
import android.text.TextUtils

object ClipUtils {
    /**
     * Returns true for a null clip, a clip with no items, a first item without text, or text that
     * is only whitespace.
     */
    fun isClipEmpty(data: ClipData?): Boolean {
        if (data == null || data.itemCount == 0) {
            return true
        }

        val item = data.getItemAt(0)
        if (item.text != null) {
            // Trimming chars up to ' ' also strips control characters, so "\n\t " counts as empty.
            return TextUtils.isEmpty(item.text.toString().trim { it <= ' ' })
        }
        return true
    }

}
