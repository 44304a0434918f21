/*
 * Shows the list of in-app purchase items for supporting development and drives it from a view
 * model. onCreateView inflates the layout, and onCreateViewModel builds the view model from the
 * context's main dependencies. onInitView wires the RecyclerView adapter and the toolbar,
 * forwarding item clicks and navigation clicks to the view model. The view model's states arrive
 * in onViewUpdate, which toggles the progress, error and list views. onViewUpdate relies on the
 * lateinit view and adapter that onInitView sets, so it may only run after onInitView.
 */
package de.renbebex.clipboardactions.v2.modules.support_development

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.billing.Purchase
import de.renbebex.clipboardactions.billing.SkuDetails
import de.renbebex.clipboardactions.cliphandler.Analytics
import de.renbebex.clipboardactions.ui.activity.SkuAdapter
import de.renbebex.clipboardactions.v2.gone
import de.renbebex.clipboardactions.v2.mainDependencies
import de.renbebex.clipboardactions.v2.visible
import de.renbebex.clipboardactions.v2.modules.main.SupportDevelopmentParams

import org.bralatra.core.UiModule

class SupportDevelopmentUiModule(params: SupportDevelopmentParams) :
    UiModule<SupportDevelopmentViewUpdate, SupportDevelopmentViewModel, SupportDevelopmentParams>(
        params
    ) {
    /**
     * Root view set in onInitView; every show/hide step looks up its children through it.
     */
    private lateinit var view: View

    /**
     * Created in onInitView and given new items by each List update.
     */
    private lateinit var adapter: SkuAdapter

    override fun getViewModelClass(params: SupportDevelopmentParams): Class<SupportDevelopmentViewModel> {
        return SupportDevelopmentViewModel::class.java
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves attaching the inflated view to the container to the caller.
        return inflater.inflate(R.layout.v2_support_developer, container, false)
    }

    override fun onCreateViewModel(params: SupportDevelopmentParams): SupportDevelopmentViewModel {
        val deps = context.mainDependencies()
        return SupportDevelopmentViewModel(
            deps.supportDevelopmentChannel,
            deps.inappPurchaseRepository,
            deps.preferenceHelper
        )
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        this.view = view

        // The list scrolls vertically, one SKU per row.
        val layoutManager = LinearLayoutManager(this.context)
        layoutManager.orientation = RecyclerView.VERTICAL
        view.findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager

        adapter = SkuAdapter(context, object : SkuAdapter.OnItemListener {
            override fun onItemClick(view: View, skuDetails: SkuDetails, purchase: Purchase?) {
                // Analytics receives 1 when the item already has a purchase and 0 otherwise,
                // before the purchase flow starts.
                Analytics.trackPurchaseClicked(skuDetails.sku, if(purchase != null) 1 else 0)
                viewModel.startPurchase(skuDetails, purchase)
            }
        })


        view.findViewById<RecyclerView>(R.id.list).adapter = adapter

        view.findViewById<Toolbar>(R.id.toolbar)
            .setNavigationIcon(R.drawable.ic_arrow_left)

        view.findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Back navigation is decided by the view model, not handled here.
                    viewModel.onNavigationClicked()
                }
            })

        view.findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.menu_support_development)
    }


    override fun onViewUpdate(viewUpdate: SupportDevelopmentViewUpdate) {
        when (viewUpdate) {
            // Loading, Error and List are the three states handled; each one sets the visibility
            // of all the views it touches.
            SupportDevelopmentViewUpdate.Loading -> showProgress()
            is SupportDevelopmentViewUpdate.Error -> showError(viewUpdate.errorMessage)
            is SupportDevelopmentViewUpdate.List -> {
                // Logged on every List update, including repeats.
                Analytics.track(Analytics.AnalyticsEvent.SkuVisible)
                // Unlike Loading, a List that is still loading shows progress and the list
                // together.
                if (viewUpdate.isLoading) {
                    view.findViewById<FrameLayout>(R.id.progress_layout).visible()
                } else {
                    view.findViewById<FrameLayout>(R.id.progress_layout).gone()
                }
                view.findViewById<RecyclerView>(R.id.list).visible()
                view.findViewById<TextView>(R.id.errorView).gone()
                adapter.update(viewUpdate.skuItems)
            }
        }
    }

    /**
     * Hides the list and the error so only progress remains.
     */
    private fun showProgress() {
        view.findViewById<FrameLayout>(R.id.progress_layout).visible()
        view.findViewById<RecyclerView>(R.id.list).gone()
        view.findViewById<TextView>(R.id.errorView).gone()
    }

    /**
     * Error replaces both progress and the list; the message is set before the view is revealed.
     */
    private fun showError(errorMessage: CharSequence?) {
        view.findViewById<TextView>(R.id.errorView).text = errorMessage
        view.findViewById<FrameLayout>(R.id.progress_layout).gone()
        view.findViewById<RecyclerView>(R.id.list).gone()
        view.findViewById<TextView>(R.id.errorView).visible()
    }
}
