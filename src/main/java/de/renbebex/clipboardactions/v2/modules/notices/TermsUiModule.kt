/*
 * Shows the terms screen. It inflates R.layout.v2_terms and renders the raw privacy_terms_v1
 * resource as Markdown into the terms TextView. The accept-button click goes to a TermsViewModel,
 * which is built with the termsChannel from mainDependencies. Nothing changes after setup, so view
 * updates are ignored.
 */
package de.renbebex.clipboardactions.v2.modules.notices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.utils.FileUtils
import de.renbebex.clipboardactions.utils.UiUtils
import de.renbebex.clipboardactions.v2.mainDependencies
import de.renbebex.clipboardactions.v2.modules.main.TermsParams
import io.noties.markwon.Markwon
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.ImagesPlugin
import org.bralatra.core.UiModule

class TermsUiModule(params: TermsParams) : UiModule<Any, TermsViewModel, TermsParams>(params) {

    override fun getViewModelClass(params: TermsParams) = TermsViewModel::class.java

    override fun onCreateViewModel(params: TermsParams): TermsViewModel {
        val dependencies = context.mainDependencies()
        return TermsViewModel(dependencies.termsChannel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.v2_terms, container, false)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {

        val termsView = view.findViewById<TextView>(R.id.terms)
        val termsAccepted = view.findViewById<Button>(R.id.accept_terms)
        // Uses the primary_action color state list, so the button's color can differ per state
        // such as pressed or disabled.
        UiUtils.tint(termsAccepted, ContextCompat.getColorStateList(context,
                R.color.primary_action))

        // ImagesPlugin and HtmlPlugin let Markwon handle images and inline HTML that appear in the
        // terms file.
        val markwon = Markwon.builder(view.context)
                .usePlugin(ImagesPlugin.create())
                .usePlugin(HtmlPlugin.create())
                .build()

        // The same markwon instance parses the file and sets the result, so both steps use the
        // same plugins.
        markwon.setParsedMarkdown(termsView, FileUtils.createMarkdownFromFile(context,
                R.raw.privacy_terms_v1, markwon))


        termsAccepted.setOnClickListener {
            viewModel.onTermsAcceptedClicked()
        }

        view.findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.app_name)
    }

    /**
     * Left empty because the only update is the placeholder Any, which carries no data.
     */
    override fun onViewUpdate(viewUpdate: Any) {

    }
}
