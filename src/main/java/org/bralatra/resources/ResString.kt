package org.bralatra.resources

import android.content.Context

class ResString(private val resInt: Int) : ContextString() {

    override fun resolve(context: Context): CharSequence = context.getString(resInt)

    /**
     * Two ResStrings compare by resource id alone, without resolving text.
     */
    override fun equals(other: Any?): Boolean =
        if (other is ResString) other.resInt == resInt else super.equals(other)

    /**
     * super.hashCode() resolves the text, so this needs init. It matches any ContextString
     * that resolves to the same text, as equals does.
     */
    override fun hashCode(): Int = super.hashCode()
}
