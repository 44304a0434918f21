/*
 * Accessibility service base that builds one UI module from a subclass-supplied parameter object
 * and runs it through attach, view creation and view init in onCreate. Results delivered to the
 * service go straight to that module, while parameter updates are ignored.
 */
package de.renbebex.clipboardactions

import android.accessibilityservice.AccessibilityService
import android.os.Parcelable
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelStoreOwner
import org.bralatra.core.InterUiContract
import org.bralatra.core.Param
import org.bralatra.core.RequestedResult
import org.bralatra.core.UiModule
import org.bralatra.core.instanceWithParams

abstract class LifecycleAccessibilityService<out T : Param, UI : UiModule<*, *, *>> :
        AccessibilityService(), InterUiContract {

    override fun onInterrupt() {}

    abstract val uiModuleParam : T

    /**
     * Built lazily on first access, which onCreate triggers, so uiModuleParam must be readable by
     * the time the service is created.
     */
    val m_mainUiModule: UI by lazy {
        uiModuleParam.instanceWithParams() as UI
    }

    override fun onCreate() {
        m_mainUiModule.run {
            attach(
                null,
                // Unsafe cast: the application is expected to be a ViewModelStoreOwner
                application as ViewModelStoreOwner,
                this@LifecycleAccessibilityService
            )
            // NOTE: we are not using arguments here
            onCreateView(LayoutInflater.from(this@LifecycleAccessibilityService), null, null)?.let {
                onInitView(it, null)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun updateParams(param: Parcelable) {
        // Nothing so far
    }

    override fun deliverResult(result: RequestedResult) : Boolean {
        return m_mainUiModule.deliverResult(result)
    }

}
