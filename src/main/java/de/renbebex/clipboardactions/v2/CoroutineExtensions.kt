/*
 * Starts coroutines on the main dispatcher through one shared scope and names the IO dispatcher
 * for background work.
 */
package de.renbebex.clipboardactions.v2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Nothing here cancels this scope, so launched jobs run until done or cancelled through their Job.
 */
private val UiScope = CoroutineScope(Dispatchers.Main)
val bgDispatcher: CoroutineDispatcher = Dispatchers.IO

fun launch(block: suspend CoroutineScope.() -> Unit): Job =
    UiScope.launch(block = block)
