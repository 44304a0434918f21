/*
 * Lists the in-app products offered for supporting development and runs their purchase flow
 * through IabHelper. Setup starts in onViewCreated, and the helper is stored in m_iabHelper only
 * when setup succeeds. Until then, and after onDestroy, inventory queries, purchases and activity
 * results do nothing. Three views (progress, list and error) are switched so only one shows at a
 * time. The host activity supplies the public key for the helper and the toolbar callbacks through
 * Listener.
 */
package de.renbebex.clipboardactions.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.renbebex.clipboardactions.R;
import de.renbebex.clipboardactions.billing.IabHelper;
import de.renbebex.clipboardactions.billing.IabResult;
import de.renbebex.clipboardactions.billing.Inventory;
import de.renbebex.clipboardactions.billing.Purchase;
import de.renbebex.clipboardactions.billing.SkuDetails;
import de.renbebex.clipboardactions.cliphandler.Analytics;

import java.util.UUID;

public class SupportDeveloperFragment extends Fragment {

    /**
     * Passed to launchPurchaseFlow. The matching activity result must reach onActivityResult so
     * the helper can finish the purchase.
     */
    public static final int REQUEST_CODE_IAP = 23;
    private static final String LOG_TAG = SupportDeveloperFragment.class.getSimpleName();
    private SkuAdapter m_adapter;
    private RecyclerView m_list;
    /**
     * Shown as the progress state while setup or the first inventory query is pending.
     */
    private View m_emptyView;
    private View m_errorView;
    /**
     * Null until setup succeeds and again after onDestroy. Every use checks for null first.
     */
    @Nullable
    private IabHelper m_iabHelper;
    @NonNull
    private Listener m_listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.support_developer_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        m_list = view.findViewById(R.id.list);
        m_list.setLayoutManager(getLayoutManager());
        m_emptyView = view.findViewById(R.id.emptyView);
        m_errorView = view.findViewById(R.id.errorView);
        // m_adapter already exists because onCreate runs before onViewCreated.
        m_list.setAdapter(m_adapter);
        showProgress();

        // Kept in a local variable so a helper whose setup failed is never assigned to
        // m_iabHelper.
        final IabHelper iabHelper = new IabHelper(getActivity(), m_listener.getPublicKey());
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.e(LOG_TAG, "Problem setting up IAP " + result);
                    showError();
                } else {
                    m_iabHelper = iabHelper;
                    updateInventory();
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // m_listener is assigned before super.onCreate, so it is set before any other lifecycle
        // callback.
        if (!(getActivity() instanceof Listener))
            throw new IllegalStateException("Context Must implement listenerInterface");
        m_listener = (Listener) getActivity();
        super.onCreate(savedInstanceState);

        m_adapter = new SkuAdapter(getActivity(), new SkuAdapter.OnItemListener() {
            @Override
            public void onItemClick(@NonNull View holder, @NonNull SkuDetails sku, @Nullable Purchase purchase) {
                // Tracks 1 when the product is already owned and 0 otherwise. startPurchase
                // ignores clicks on owned products.
                int valueBought = purchase == null ? 0 : 1;
                Analytics.trackPurchaseClicked(sku.getSku(), valueBought);
                startPurchase(sku, purchase);
            }
        });
    }

    /**
     * Does nothing when the helper is not ready or the product is already owned. A fresh random
     * UUID is sent as developer payload. A purchase counts as successful only when the result
     * succeeds, info is present, the payload matches and the purchase state is 0. The inventory is
     * re-queried either way, so the list shows the new ownership.
     */
    private void startPurchase(SkuDetails sku, Purchase purchase) {
        if (m_iabHelper != null && purchase == null) {
            final String skuName = sku.getSku();
            final String identifier = createRandomIdentifier();
            m_iabHelper.launchPurchaseFlow(getActivity(),
                                           skuName,
                                           REQUEST_CODE_IAP,
                                           new IabHelper.OnIabPurchaseFinishedListener() {
                                               @Override
                                               public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                                   Log.e(LOG_TAG, "Purchase finished: " + result + ", " + info);
                                                   if (result != null && result.isSuccess() && info != null && identifier.equals(info.getDeveloperPayload()) && info.getPurchaseState() == 0) {
                                                       Analytics.trackPurchase(skuName, Sku.getPrice(skuName));
                                                   } else {
                                                       Analytics.trackPurchaseFailed(skuName);
                                                   }
                                                   updateInventory();
                                               }
                                           },
                                           identifier);
        }
    }

    private String createRandomIdentifier() {
        return UUID.randomUUID().toString();
    }

    private void updateInventory() {
        if (m_iabHelper != null)
            m_iabHelper.queryInventoryAsync(true, Sku.createList(), new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // A failed query or a missing inventory switches to the error view rather than
                    // showing an empty list.
                    if (result.isFailure() || inventory == null) {
                        showError();
                    } else {
                        showList(inventory);
                    }
                }
            });
    }

    private void showList(Inventory inventory) {
        // Fires each time the list is shown, which includes every refresh after a purchase
        // attempt.
        Analytics.track(Analytics.AnalyticsEvent.SkuVisible);
        m_emptyView.setVisibility(View.GONE);
        m_list.setVisibility(View.VISIBLE);
        m_errorView.setVisibility(View.GONE);
        m_adapter.update(inventory);
    }

    private void showError() {
        m_emptyView.setVisibility(View.GONE);
        m_list.setVisibility(View.GONE);
        m_errorView.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        m_emptyView.setVisibility(View.VISIBLE);
        m_list.setVisibility(View.GONE);
        m_errorView.setVisibility(View.GONE);
    }

    @NonNull
    private LinearLayoutManager getLayoutManager() {
        LinearLayoutManager result = new LinearLayoutManager(getActivity());
        result.setOrientation(LinearLayoutManager.VERTICAL);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        m_listener.setToolbarTitle(R.string.menu_support_development);
        m_listener.setToolbarNavigation(BaseFragmentListener.ToolbarNavigation.BACK_TO_ROOT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing and then nulling the helper makes later calls to updateInventory,
        // startPurchase and onActivityResult do nothing.
        if (m_iabHelper != null)
            m_iabHelper.dispose();
        m_iabHelper = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (m_iabHelper != null) {
            m_iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Host contract. getPublicKey is read once per view creation to build the helper.
     */
    public interface Listener extends BaseFragmentListener {

        String getPublicKey();
    }
}
