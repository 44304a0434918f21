/*
 * Shows a screen that renders a raw markdown resource with Markwon (images and HTML plugins),
 * along with a revoke button, a button for more notices and a toolbar with a back arrow. Every
 * click goes straight to NoticesViewModel. That view model is built from the notices channel and
 * system repository in the shared dependencies. The update type is Any and onViewUpdate does
 * nothing, so the screen has no state-driven changes after setup.
 */
package de.renbebex.clipboardactions.v2.modules.notices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.utils.FileUtils
import de.renbebex.clipboardactions.v2.mainDependencies
import de.renbebex.clipboardactions.v2.modules.main.NoticesParams

import io.noties.markwon.Markwon
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.ImagesPlugin

import org.bralatra.core.UiModule

class NoticesUiModule(params: NoticesParams) : UiModule<Any, NoticesViewModel, NoticesParams>(params) {

    override fun getViewModelClass(params: NoticesParams): Class<NoticesViewModel> = NoticesViewModel::class.java

    /**
     * Both collaborators come from the dependencies bound to the context; no params are passed on.
     */
    override fun onCreateViewModel(params: NoticesParams): NoticesViewModel {
        val mainDependencies = mainDependencies(context)

        val noticesChannel = mainDependencies.noticesChannel
        val systemRepository = mainDependencies.systemRepository

        return NoticesViewModel(
                noticesChannel = noticesChannel,
                systemRepository = systemRepository
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.v2_notices, container, false)
    }

    /**
     * The view is not stored, since no later update touches it.
     */
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        val markdownView = view.findViewById<TextView>(R.id.markdown)
        val moreNoticesButton = view.findViewById<Button>(R.id.notices_link_button)
        val termsRevokeButton = view.findViewById<Button>(R.id.terms_revoke)

        val markwon = Markwon.builder(view.context)
                .usePlugin(ImagesPlugin.create())
                .usePlugin(HtmlPlugin.create())
                .build()



        // FileUtils builds the markdown from the raw file with the same Markwon instance that then
        // sets it on the TextView.
        markwon.setParsedMarkdown(
                markdownView,
                FileUtils.createMarkdownFromFile(context, R.raw.privacy_terms_v1, markwon))

        // Revoking is only forwarded to the view model; this module changes no view in response.
        termsRevokeButton.setOnClickListener {
            viewModel.onTermsRevokeClicked()
        }
        moreNoticesButton.setOnClickListener {
            viewModel.onMoreNoticesLinkClicked()
        }

        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(R.drawable.ic_arrow_left)
            setTitle(R.string.menu_notices)
            // Back navigation is handled by the view model, not by popping the screen here.
            setNavigationOnClickListener {
                viewModel.onNavigationClicked()
            }
        }
    }

    /**
     * Left empty because this screen has no view state to apply.
     */
    override fun onViewUpdate(viewUpdate: Any) {}
}
