package de.renbebex.clipboardactions

import android.content.ClipData
import android.text.TextUtils

object ClipUtils {
    fun isClipEmpty(data: ClipData?): Boolean {
        if (data == null || data.itemCount == 0) {
            return true
        }

        val item = data.getItemAt(0)
        if (item.text != null) {
            val s = item.text.toString()
            // trim characters <= ' ' from both ends
            var foundText = false
            var start = 0
            var end = s.length - 1
            while (start <= end) {
                val c = s[if (foundText) end else start]
                val isWhitespace = c <= ' '
                if (!foundText) {
                    if (!isWhitespace) {
                        foundText = true
                    } else {
                        start++
                    }
                } else {
                    if (!isWhitespace) {
                        break
                    }
                    end--
                }
            }
            return TextUtils.isEmpty(s.subSequence(start, end + 1).toString())
        }
        return true
    }

}
