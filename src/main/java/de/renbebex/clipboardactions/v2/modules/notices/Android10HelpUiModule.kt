/*
 * Shows an explanation screen rendered from a raw markdown resource with Markwon (images and HTML
 * plugins), plus a confirm button and a toolbar. The view model is built from the shared
 * dependencies and receives both button and toolbar clicks. The view from onInitView is kept so
 * that onViewUpdate can change the confirm button and the toolbar afterwards. onInitView must
 * therefore run before any view update.
 */
package de.renbebex.clipboardactions.v2.modules.notices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.utils.FileUtils
import de.renbebex.clipboardactions.v2.mainDependencies
import de.renbebex.clipboardactions.v2.modules.main.Android10HelpParams

import io.noties.markwon.Markwon
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.ImagesPlugin

import org.bralatra.core.UiModule

class Android10HelpUiModule(params: Android10HelpParams) : UiModule<Android10HelpViewUpdate, Android10HelpViewModel, Android10HelpParams>(params) {
    /**
     * Set in onInitView; an onViewUpdate that came earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: View

    override fun getViewModelClass(params: Android10HelpParams): Class<Android10HelpViewModel>
            = Android10HelpViewModel::class.java

    /**
     * Takes the help channel and the preference helper from the dependencies attached to the
     * context.
     */
    override fun onCreateViewModel(params: Android10HelpParams): Android10HelpViewModel {
        val mainDependencies = mainDependencies(context)

        val noticesChannel = mainDependencies.android10HelpChannel
        val defaultPreferenceHelper = mainDependencies.preferenceHelper

        return Android10HelpViewModel(
            params,
            defaultPreferenceHelper,
            noticesChannel
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false, so the caller adds the view to the container.
        return inflater.inflate(R.layout.v2_android10, container, false)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        this.view = view
        val markdownView = view.findViewById<TextView>(R.id.markdown)
        val confirmButton = view.findViewById<Button>(R.id.confirm)

        val markwon = Markwon.builder(view.context)
            .usePlugin(ImagesPlugin.create())
            .usePlugin(HtmlPlugin.create())
            .build()



        // The markdown text is built from the raw file by FileUtils using this Markwon instance
        // and then set on the TextView.
        markwon.setParsedMarkdown(
        markdownView,
        FileUtils.createMarkdownFromFile(context, R.raw.android_10_explenation, markwon))

        confirmButton.setOnClickListener {
            viewModel.onAndroid10ConfirmClicked()
        }

        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(R.drawable.ic_arrow_left)
            setTitle(R.string.menu_android10)
            setNavigationOnClickListener {
                viewModel.onNavigationClicked()
            }
        }
    }

    override fun onViewUpdate(viewUpdate: Android10HelpViewUpdate) {
        // With showConfirmButton true, the button is shown and the back arrow is removed, so
        // confirming is the only action offered. With false, the button is hidden and the arrow
        // set in onInitView stays.
        view.findViewById<AppCompatButton>(R.id.confirm).isVisible = viewUpdate.showConfirmButton
        if (viewUpdate.showConfirmButton) {
            view.findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
        }
    }
}
