/*
 * Hosts a stack of screens inside an overlay for the embedded tagging flow. It inflates
 * v2_embedded_main, builds an EmbeddedMainViewModel from the params, and forwards taps on the
 * outside area to that view model, which closes the top screen. Stacked screens are placed in
 * module_container.
 */
package de.renbebex.clipboardactions.v2.modules.embedded_tagging

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.v2.embeddedDependencies

import org.bralatra.core.ScreenStackFragmentModule

class EmbeddedMainUiModule(params: EmbeddedMainParams): ScreenStackFragmentModule<EmbeddedMainViewModel, EmbeddedMainParams>(
    params
) {
    override fun getViewModelClass(params: EmbeddedMainParams): Class<EmbeddedMainViewModel> {
        return EmbeddedMainViewModel::class.java
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base implementation runs first, and its returned view is discarded in favour of the
        // embedded layout.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.v2_embedded_main, container, false)
    }

    override fun onCreateViewModel(params: EmbeddedMainParams): EmbeddedMainViewModel {
        // This runs before the view model is built, and its return value is not used here.
        embeddedDependencies(context)
        return EmbeddedMainViewModel(params)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Taps on the surrounding frame go through the view model's onOutsideClicked, so they pop
        // the stack instead of passing through.
        view.findViewById<FrameLayout>(R.id.outside_container).setOnClickListener {
            viewModel.onOutsideClicked()
        }
    }

    override fun mainContainerId(): Int = R.id.module_container
}
