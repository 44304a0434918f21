package org.bralatra.core

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * One screen of a [ScreenStackViewModel].
 */
data class ScreenUpdate(val params: Param)

/**
 * A stack of screens that starts with [initialScreen] (read on first use). Popping the last screen
 * leaves the stack empty, which closes its host.
 */
abstract class ScreenStackViewModel : ViewModel(), ViewModelContract<List<ScreenUpdate>> {

    abstract val initialScreen: ScreenUpdate

    private val stack = MutableLiveData<List<ScreenUpdate>>()

    private val screens: List<ScreenUpdate>
        get() = stack.value ?: listOf(initialScreen)

    override fun viewUpdates(): LiveData<List<ScreenUpdate>> {
        if (stack.value == null) stack.value = screens
        return stack
    }

    fun pushUpdate(params: Param) {
        stack.value = screens + ScreenUpdate(params)
    }

    fun popOnce() {
        stack.value = screens.dropLast(1)
    }

    fun resetUpdate(params: Param) {
        stack.value = listOf(ScreenUpdate(params))
    }

    override fun deliverResult(result: RequestedResult): Boolean = false

    override fun onSave(bundle: Bundle) {}

    override fun onRestore(bundle: Bundle) {}
}
