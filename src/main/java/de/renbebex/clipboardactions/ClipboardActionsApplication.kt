/*
 * Holds one ViewModelStore for the whole application and, in onCreate, initializes ContextString
 * with the application context.
 */
package de.renbebex.clipboardactions

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.multidex.MultiDexApplication

import org.bralatra.resources.ContextString

class ClipboardActionsApplication : MultiDexApplication(), ViewModelStoreOwner {

    override val viewModelStore: ViewModelStore = ViewModelStore()

    override fun onCreate() {
        super.onCreate()
        ContextString.init(applicationContext)
    }
}
