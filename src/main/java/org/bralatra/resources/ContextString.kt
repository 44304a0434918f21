/*
 * Defers text lookup until a string is first read. Every CharSequence member reads a lazy value,
 * which calls the subclass's resolve with the context stored by init. Call init before any read,
 * or the read throws IllegalStateException. The top-level helpers build the concrete subclasses.
 */
package org.bralatra.resources

import android.annotation.SuppressLint
import android.content.Context

abstract class ContextString : CharSequence {

    /**
     * Cached per instance only after a successful resolve; a failed read is retried on the next
     * access.
     */
    private val value: CharSequence by lazy {
        context?.let(::resolve)
            ?: throw IllegalStateException("ContextString is not initialized, did you forgot to call LazyString.init(Context)?")
    }

    override operator fun get(index: Int): Char = value[index]

    override val length: Int
        get() = value.length

    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
        value.subSequence(startIndex, endIndex)

    override fun toString(): String = value.toString()

    /**
     * Compares by text, so this equals a String with the same text, but String.equals never
     * returns true the other way.
     */
    override fun equals(other: Any?): Boolean = value == other?.toString()

    override fun hashCode(): Int = value.hashCode()

    abstract fun resolve(context: Context): CharSequence

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var context: Context? = null

        fun init(applicationContext: Context) {
            // Keeps the application context, not the caller's context, in the static field.
            ContextString.context = applicationContext.applicationContext
        }
    }
}

/**
 * Copies the array so later changes to the caller's array don't alter the result.
 */
fun lazyString(strings: Array<CharSequence>, separator: CharSequence = ""): ConcatenatedString =
    ConcatenatedString(strings.copyOf(), separator)

fun lazyString(resId: Int): ResString = ResString(resId)

@JvmName("lazyStringOf")
fun Int.lazyString(): ResString = lazyString(this)

@JvmName("lazyStringOf")
fun Array<CharSequence>.lazyString(separator: CharSequence = ""): ConcatenatedString = lazyString(this, separator)

fun lazyString(pattern: Int, vararg params: Any): FormattedString = FormattedString(pattern, *params)

// Mapper that resolves ContextString values with this context and passes any other value through.
internal fun Context.resolveCharSequence() = { charSequence: Any ->
    if (charSequence is ContextString) charSequence.resolve(this) else charSequence
}
