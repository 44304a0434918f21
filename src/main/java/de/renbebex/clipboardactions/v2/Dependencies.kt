/*
 * Looks up dependency provider interfaces by casting a Context, which must implement the matching
 * interface or the lookup fails.
 */
package de.renbebex.clipboardactions.v2

import android.content.Context

/**
 * A safe cast to the interface, so a Context that does not implement it gives a RuntimeException
 * instead of a ClassCastException.
 */
fun Context.accessibilityServiceDependencyProvider(): AccessibilityServiceDependencyProvider =
    (this as? AccessibilityServiceDependencyProvider) ?: throw RuntimeException("$this does not implement DependencyProvider")

fun Context.mainDependencies(): MainDependencyProvider =
    (this as? MainDependencyProvider) ?: throw RuntimeException("$this does not implement DependencyProvider")

fun Context.embeddedDependencies(): EmbeddedDependencyProvider =
    (this as? EmbeddedDependencyProvider) ?: throw RuntimeException("$this does not implement DependencyProvider")

/**
 * These plain functions repeat the extension lookups under explicit JVM names so Java code can
 * call them with the Context as an argument.
 */
@JvmName("accessibilityServiceDependencyProviderOf")
fun accessibilityServiceDependencyProvider(context: Context) = context.accessibilityServiceDependencyProvider()

@JvmName("mainDependenciesOf")
fun mainDependencies(context: Context) = context.mainDependencies()

@JvmName("embeddedDependenciesOf")
fun embeddedDependencies(context: Context) = context.embeddedDependencies()
