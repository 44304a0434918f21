@file:JvmName("ContextStringKt")

package org.bralatra.resources

import android.content.Context

/**
 * Copies the array so later changes the caller makes to it don't alter this string.
 */
fun lazyString(strings: Array<CharSequence>, separator: CharSequence = ""): ConcatenatedString =
    ConcatenatedString(strings.copyOf(), separator)

fun lazyString(resId: Int): ResString = ResString(resId)

@JvmName("lazyStringOf")
fun Int.lazyString(): ResString = lazyString(this)

@JvmName("lazyStringOf")
fun Array<CharSequence>.lazyString(separator: CharSequence = ""): ConcatenatedString = lazyString(this, separator)

/**
 * ContextString params stay unresolved until this string is resolved.
 */
fun lazyString(pattern: Int, vararg params: Any): FormattedString = FormattedString(pattern, *params)

// Mapper that resolves ContextString values with this context and passes any other value through.
internal fun Context.resolveCharSequence() = { charSequence: Any ->
    if (charSequence is ContextString) charSequence.resolve(this) else charSequence
}
