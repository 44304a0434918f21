package de.renbebex.clipboardactions.v2

import android.content.res.Resources
import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Same size and equal elements in iteration order.
 */
fun deepEquals(first: Iterable<*>, second: Iterable<*>): Boolean = first.toList() == second.toList()

@JvmName("deepEqualsTo")
fun Iterable<*>.deepEquals(other: Iterable<*>): Boolean = deepEquals(this, other)

fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

@JvmName("toPx")
fun Int.dpToPx(): Int = dpToPx(this)

/**
 * The constant named [name], or [fallback] when there is none.
 */
fun <T : Enum<T>> valueOfWithFallback(fallback: T, name: String?): T =
    fallback.declaringJavaClass.enumConstants.firstOrNull { it.name == name } ?: fallback
