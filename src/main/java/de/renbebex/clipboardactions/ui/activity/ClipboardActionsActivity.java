/*
 * Hosts every screen as a fragment in one container, showing the terms screen until they are
 * accepted and the clip list after that. Each fragment goes through showFragment, which replaces
 * the container content and pushes a back-stack entry, so onBackPressed pops entries until one
 * remains and then finishes. The activity also serves the callbacks of its fragments: toolbar
 * title and navigation, deleting and copying clips, the clip to focus from the launching intent,
 * preference changes, the public key and terms actions. A focused clip comes from an intent with
 * the show-clip action and a data URI and is cleared by dropping the intent.
 */
package de.renbebex.clipboardactions.ui.activity;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import de.renbebex.clipboardactions.R;
import de.renbebex.clipboardactions.cliphandler.Analytics;
import de.renbebex.clipboardactions.persistence.Clip;
import de.renbebex.clipboardactions.persistence.ClipContentProvider;
import de.renbebex.clipboardactions.ui.preferences.BackgroundBehaviourDialog;
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper;
import de.renbebex.clipboardactions.utils.ServiceActions;

public class ClipboardActionsActivity extends AppCompatActivity
        implements ClipListFragment.Listener, SettingsFragment.Listener, SupportDeveloperFragment.Listener, TermsActions, NoticesActions {

    public static final String TAG_SETTINGS_FRAGMENT = SettingsFragment.class.getSimpleName();
    public static final String TAG_ClIPLIST_FRAGMENT = ClipListFragment.class.getSimpleName();
    public static final String TAG_TERMS_FRAGMENT = TermsFragment.class.getSimpleName();
    public static final String TAG_SUPPORT_DEVELOPMENT = SupportDeveloperFragment.class.getSimpleName();
    public static final String TAG_NOTICES = NoticesFragment.class.getSimpleName();

    public static final String LOG_TAG = ClipboardActionsActivity.class.getSimpleName();
    private PreferenceHelper preferenceHelper;
    @NonNull
    private Toolbar m_toolbar;
    private View m_container;
    /**
     * Seven parts that getPublicKey joins in declaration order.
     */
    private static final String PUBLIC_KEY1 = "PLACEHOLDER_PUBLIC_KEY_PART1";
    private static final String PUBLIC_KEY2 = "PLACEHOLDER_PUBLIC_KEY_PART2";
    private static final String PUBLIC_KEY3 = "PLACEHOLDER_PUBLIC_KEY_PART3";
    private static final String PUBLIC_KEY4 = "PLACEHOLDER_PUBLIC_KEY_PART4";
    private static final String PUBLIC_KEY5 = "PLACEHOLDER_PUBLIC_KEY_PART5";
    private static final String PUBLIC_KEY6 = "PLACEHOLDER_PUBLIC_KEY_PART6";
    private static final String PUBLIC_KEY7 = "PLACEHOLDER_PUBLIC_KEY_PART7";


    /**
     * Only set when this instance creates the list itself; after a recreation it stays null until
     * preferenceChanged looks it up by tag.
     */
    private ClipListFragment m_clipListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferenceHelper = new PreferenceHelper(this);
        Analytics.initForeground(getApplication());

        setContentView(R.layout.main_activity);
        m_container = findViewById(R.id.container);

        setupToolbar();

        // The service is toggled at start when terms are accepted or isFtu holds; otherwise
        // onTermsAccepted does it later.
        if (preferenceHelper.isAcceptedTerms() || preferenceHelper.isFtu()) {
            ServiceActions.toggleService(ClipboardActionsActivity.this);
        }

        showInitialUi(savedInstanceState);

        hideSoftInput();

        checkBackgroundBehaviour();
    }

    private void checkBackgroundBehaviour() {
        new BackgroundBehaviourDialog().checkAndShow(ClipboardActionsActivity.this, false);
    }

    private void hideSoftInput() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );
    }

    private void showInitialUi(Bundle savedInstanceState) {
        // After a recreation the fragment manager restores the previous fragments, so adding new
        // ones here would stack duplicates.
        if (savedInstanceState == null) {
            if (preferenceHelper.isAcceptedTerms()) {
                showList();
            } else {
                showFragment(new TermsFragment(), TAG_TERMS_FRAGMENT);
            }
        }
    }

    private void showList() {
        m_clipListFragment = new ClipListFragment();
        showFragment(m_clipListFragment, TAG_ClIPLIST_FRAGMENT);
        Analytics.track(Analytics.AnalyticsEvent.ShowClipList);
    }

    private void setupToolbar() {
        m_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(m_toolbar);
    }

    private void showFragment(Fragment fragment, String tag) {
        // Replaces rather than adds, so the container shows one fragment at a time, and the
        // back-stack entry lets back reverse the replacement with the mirrored animations.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.animator.enter_from_right, R.animator.exit_to_left, R.animator.enter_from_left, R.animator.exit_to_right)
                .replace(R.id.container, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The first fragment is also on the back stack, so popping it would leave an empty
        // container; with one entry or none the activity finishes instead.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void onMenuGetInvolved(MenuItem item) {
        ServiceActions.sendToGithub(this);
    }

    public void onMenuRate(MenuItem item) {
        ServiceActions.sendToStore(this);
    }

    public void onMenuReportIssue(MenuItem item) {
        ServiceActions.sendReport(this, null, null);
    }


    public void onMenuNotices(MenuItem item) {
        Analytics.track(Analytics.AnalyticsEvent.MenuNotices);
        showFragment(new NoticesFragment(), TAG_NOTICES);
    }

    public void onMenuSupportDevelopment(MenuItem item) {
        Analytics.track(Analytics.AnalyticsEvent.MenuSupportDevelopment);
        showFragment(new SupportDeveloperFragment(), TAG_SUPPORT_DEVELOPMENT);
    }

    public void onMenuSettings(MenuItem item) {
        Analytics.track(Analytics.AnalyticsEvent.MenuSettings);
        showFragment(new SettingsFragment(), TAG_SETTINGS_FRAGMENT);
    }

    @Override
    public void setToolbarTitle(int resId) {
        // Zero means no title: the toolbar title is cleared rather than looked up as a string
        // resource.
        if (resId == 0) {
            m_toolbar.setTitle(null);
        } else {
            m_toolbar.setTitle(resId);
        }
    }

    @Override
    public void setToolbarNavigation(@NonNull BaseFragmentListener.ToolbarNavigation toolbarNavigation) {
        switch (toolbarNavigation) {
            // Shows the theme's up indicator in place of the logo, and tapping it acts like the
            // back key.
            case BACK_TO_ROOT:
                m_toolbar.setLogo(null);
                m_toolbar.setNavigationIcon(resolveAttribute(android.R.attr.homeAsUpIndicator));
                m_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                break;
            case ROOT:
                // Root screens get no navigation icon and no handler.
                m_toolbar.setNavigationIcon(null);
                m_toolbar.setNavigationOnClickListener(null);
                break;
        }
    }

    /**
     * Resolves a theme attribute with references followed and returns the resource id it points
     * to.
     */
    private int resolveAttribute(int attribute) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attribute, typedValue, true);
        return typedValue.resourceId;
    }

    @Nullable
    @Override
    public Uri getFocusedClip() {
        Intent intent = getIntent();
        // Yields the intent's data URI only while hasShowClipData holds, otherwise null.
        return hasShowClipData() ? intent.getData() : null;
    }

    @Override
    public void clearFocusedClip() {
        if (hasShowClipData()) {
            // Dropping the intent makes later getFocusedClip calls return null, because
            // hasShowClipData checks for a null intent.
            setIntent(null);
        }
    }

    @Override
    public void deleteClip(@NonNull Clip clip) {
        // Deletes through the content provider by the clip's URI, then asks the service to
        // refresh.
        ClipContentProvider.deleteClip(this, clip.getUri());
        ServiceActions.refreshService(this);
    }

    @Override
    public void copyClip(Clip clip) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts an HTML clip with no label on the clipboard, carrying the plain text alongside the
        // HTML.
        clipboardManager.setPrimaryClip(ClipData.newHtmlText(null, clip.getText(), clip.getHtml()));
        // The snackbar is anchored to the fragment container view.
        Snackbar.make(m_container, R.string.snackbar_notification_copied, Snackbar.LENGTH_SHORT).show();
    }

    private boolean hasShowClipData() {
        Intent intent = getIntent();
        return intent != null && "de.renbebex.clipboardactions.SHOW_CLIP_ACTION".equals(intent.getAction()) && intent.getData() != null;
    }

    @Override
    public void preferenceChanged() {
        // After a recreation the list fragment is the one the fragment manager restored.
        if (m_clipListFragment == null) {
            m_clipListFragment = (ClipListFragment) getFragmentManager().findFragmentByTag(TAG_ClIPLIST_FRAGMENT);
        }
        if (m_clipListFragment != null) {
            m_clipListFragment.invalidateActions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 23 are forwarded only when the support fragment is attached
        // under its tag; super still receives every result.
        if (requestCode == 23) {
            Fragment fragment = getFragmentManager().findFragmentByTag(TAG_SUPPORT_DEVELOPMENT);
            if (fragment != null) {
                // Forward the result to the support development fragment
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPublicKey() {
        return PUBLIC_KEY1 + PUBLIC_KEY2 + PUBLIC_KEY3 + PUBLIC_KEY4 + PUBLIC_KEY5 +
                PUBLIC_KEY6 + PUBLIC_KEY7;
    }

    @Override
    public void onTermsAccepted() {
        // Stores the acceptance before toggling the service and showing the list, which replaces
        // the terms on the back stack.
        preferenceHelper.acceptTerms();
        ServiceActions.toggleService(ClipboardActionsActivity.this);
        // Removes the terms entry so that, once the list is shown, back from the list finishes the
        // activity instead of returning to the terms.
        getFragmentManager().popBackStack();
        showList();
    }

    @Override
    public void onTermsRevokeClicked() {
        ServiceActions.sendToAppInfoPage(ClipboardActionsActivity.this);
    }

    @Override
    public void onMoreNoticesLinkClicked() {
        ServiceActions.sendToNotices(ClipboardActionsActivity.this);
    }

}
