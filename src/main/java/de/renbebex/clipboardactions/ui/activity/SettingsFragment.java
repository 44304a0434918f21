/*
 * Preference screen that loads its entries from XML, reacts to clicks on a few special entries
 * (text-to-speech settings, accessibility service, background behaviour), and forwards every
 * stored preference change to the clipboard service as an intent extra. It listens for
 * shared-preference changes only between onResume and onPause. The accessibility switch does not
 * control the service directly. Its checked state is recomputed from AccessibilityManager on
 * resume, on dialog dismiss and on changes to its key, and each transition is saved in
 * PreferenceHelper and tracked in Analytics. Nested preference screens open as dialogs, and a
 * toolbar is injected above each dialog's list.
 */
package de.renbebex.clipboardactions.ui.activity;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;

import de.renbebex.clipboardactions.ClipboardActionService;
import de.renbebex.clipboardactions.ClipboardActionsAccessibilityService;
import de.renbebex.clipboardactions.R;
import de.renbebex.clipboardactions.cliphandler.Analytics;
import de.renbebex.clipboardactions.ui.preferences.BackgroundBehaviourDialog;
import de.renbebex.clipboardactions.ui.preferences.ChooseMultiAppListPreference;
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper;
import de.renbebex.clipboardactions.utils.ServiceActions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Host activity, cast in onCreate. It sets the toolbar title and navigation and is told after
     * each tracked preference change.
     */
    @NonNull
    private Listener m_listener;
    /**
     * Keeps the last known accessibility state so updateContextServiceState can report only real
     * transitions.
     */
    private PreferenceHelper m_preferenceHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast before the cast, so a host that lacks Listener fails with a clear message
        // instead of a ClassCastException.
        if (!(getActivity() instanceof Listener))
            throw new IllegalStateException("Context Must implement listenerInterface");

        m_preferenceHelper = new PreferenceHelper(getActivity());
        m_listener = (Listener) getActivity();
        // After this, findPreference can resolve the keys used below, such as the context service
        // switch read in updateContextServiceState.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu without calling super.
        menu.clear();
    }

    /**
     * The four key checks are independent ifs, so one click can match several. Returning false
     * leaves the click unconsumed.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);

        // This relies on the sub-screen's dialog already existing, because setUpNestedScreen reads
        // it through getDialog().
        if (preference instanceof PreferenceScreen) {
            PreferenceScreen subScreen = (PreferenceScreen) preference;
            setUpNestedScreen(subScreen);
        }

        if (preference.hasKey()
                && preference.getKey().equals(getString(R.string.preference_key_tts_settings)))
            startTTSSystemSettings();

        // Tapping the switch only sends the user to the system. If the service is off, a dialog
        // explains how to enable it. If it is on, the user goes straight to the accessibility
        // settings, where it can be turned off.
        if (preference.hasKey()
                && preference.getKey().equals(getString(R.string.preference_key_context_service))) {
            if (!isAccessibilityServiceRunning())
                startAccessibilityDialog();
            else
                sendToAccessibilitySettings();
        }
        if (preference.hasKey() && preference.getKey().equals(getString(R.string.preference_key_request_run_in_background))) {
            new BackgroundBehaviourDialog().checkAndShow(getActivity(), true);
        }
        return false;
    }

    private void sendToAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(intent);
    }

    /**
     * The dismiss listener runs however the dialog closes, including after the positive button. It
     * re-reads the real service state, so the switch falls back to unchecked when the user
     * declines.
     */
    private void startAccessibilityDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.dialog_enable_accessibility_service))
                .setPositiveButton(getString(R.string.dialog_enable_accessibility_service_action),
                                   new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialogInterface, int i) {
                                           sendToAccessibilitySettings();
                                       }
                                   })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        updateContextServiceState();
                    }
                })
                .show();
    }

    /**
     * Lists enabled services with generic feedback and does a substring match of each service id
     * against the Java package of ClipboardActionsAccessibilityService. For example, an id such as
     * "de.renbebex.clipboardactions/.ClipboardActionsAccessibilityService" contains
     * "de.renbebex.clipboardactions" and counts as running. Services registered with other
     * feedback types are not listed.
     */
    private boolean isAccessibilityServiceRunning() {
        AccessibilityManager manager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> runningServices =
                manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
        if (runningServices != null) {
            for (AccessibilityServiceInfo service : runningServices) {
                String packageName = ClipboardActionsAccessibilityService
                        .class
                        .getPackage()
                        .getName();
                if (service.getId().contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK opens the system text-to-speech settings as a separate task.
     */
    private void startTTSSystemSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_TTS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Gives the sub-screen dialog a toolbar titled like the screen. Its navigation button
     * dismisses the dialog and returns to the parent screen.
     */
    public void setUpNestedScreen(PreferenceScreen subScreen) {
        final Dialog dialog = subScreen.getDialog();
        Toolbar toolbar = addToolbar(dialog);
        toolbar.setTitle(subScreen.getTitle());


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Moves the dialog's list into a new vertical LinearLayout, which is inserted at index 0 of
     * the list's old parent and fills it, with the toolbar placed above the list. The dialog must
     * contain a view with android.R.id.list, or getParent() throws a NullPointerException.
     */
    private Toolbar addToolbar(Dialog dialog) {
        View listView = dialog.findViewById(android.R.id.list);
        ViewGroup root = (ViewGroup) listView.getParent();

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The list must be detached before it can be added to linearLayout, because a view can
        // have only one parent.
        root.removeView(listView);
        root.addView(linearLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Inflated with root only for layout parameters and not attached, because it is added to
        // linearLayout instead.
        Toolbar toolbar = inflateToolbar(root);

        linearLayout.addView(toolbar);
        linearLayout.addView(listView);
        return toolbar;
    }

    private Toolbar inflateToolbar(ViewGroup root) {
        return (Toolbar) LayoutInflater.from(getActivity())
                .inflate(R.layout.sub_settings_toolbar, root, false);
    }

    /**
     * Re-checks the accessibility state on every resume, since the user may have changed it in
     * system settings while away.
     */
    @Override
    public void onResume() {
        super.onResume();
        PreferenceHelper.getDefaultSharedPreferences(getActivity()).
                registerOnSharedPreferenceChangeListener(this);
        m_listener.setToolbarTitle(R.string.preference_root_screen_title);
        m_listener.setToolbarNavigation(BaseFragmentListener.ToolbarNavigation.BACK_TO_ROOT);
        updateContextServiceState();
    }

    /**
     * Example: the stored state is false and the service is now found running. The switch is
     * checked, AcccessibilityEnabled is tracked and true is stored. A second call with no change
     * tracks nothing.
     */
    private void updateContextServiceState() {
        TwoStatePreference preference = (TwoStatePreference) findPreference(getString(R.string.preference_key_context_service));
        boolean isAccessibility = isAccessibilityServiceRunning();
        preference.setChecked(isAccessibility);

        if (m_preferenceHelper.isAccessibility() != isAccessibility) {
            Analytics.AnalyticsEvent value = isAccessibility
                                             ? Analytics.AnalyticsEvent.AcccessibilityEnabled
                                             : Analytics.AnalyticsEvent.AcccessibilityDisabled;
            Analytics.track(value);
        }
        m_preferenceHelper.setAccessibility(isAccessibility);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the listener that onResume registered.
        PreferenceHelper.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener
                (this);
    }

    /**
     * For the shortener API key, only whether it is non-empty is tracked, never its value. The
     * early return also skips the service update and the listener callback. The service key
     * toggles the service, every other key is pushed to it through updateService, and then the raw
     * value is tracked and the host is notified.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        String keyApiKey = getString(R.string.preference_key_shortener_api_key);

        if (keyApiKey.equals(key)) {
            Object rawValue = sharedPreferences.getAll().get(key);
            Analytics.trackPreference(key, rawValue instanceof String && !((String) rawValue).isEmpty());
            return;
        }

        String keyService = getString(R.string.preference_key_service);
        if (keyService.equals(key)) {
            ServiceActions.toggleService(getActivity());
        } else {
            updateService(sharedPreferences, key);
        }

        String keyContext = getString(R.string.preference_key_context_service);
        if (keyContext.equals(key)) {
            updateContextServiceState();
        }

        Analytics.trackPreference(key, sharedPreferences.getAll().get(key));

        m_listener.preferenceChanged();
    }

    /**
     * Sends the service one intent that carries only the changed key, with its value read by the
     * preference's type. Keys with no preference on this screen are ignored, and an unexpected
     * preference type throws.
     */
    private void updateService(SharedPreferences sharedPreferences, String key) {
        Intent serviceIntent = new Intent(getActivity(), ClipboardActionService.class);

        Preference preference = getPreferenceManager().findPreference(key);
        if (preference != null) {
            if (preference instanceof SwitchPreference) {
                // A missing boolean is sent as false. The string branches below send null.
                serviceIntent.putExtra(key, sharedPreferences.getBoolean(key, false));
            } else if (preference instanceof ListPreference) {
                serviceIntent.putExtra(key, sharedPreferences.getString(key, null));
            } else if (preference instanceof EditTextPreference) {
                serviceIntent.putExtra(key, sharedPreferences.getString(key, null));
            } else if (preference instanceof ChooseMultiAppListPreference) {
                Set<String> set = sharedPreferences.getStringSet(key, null);
                if (set != null) {
                    // Copied into a HashSet because putExtra needs a Serializable, and Set is not
                    // declared as one.
                    serviceIntent.putExtra(key, new HashSet<>(set));
                }
            } else {
                throw new UnsupportedOperationException("Can not handle preference with key " + key);
            }
            // The intent is sent only when ServiceActions reports that the service should be
            // started. Otherwise the change stays in preferences only.
            if (ServiceActions.isStartService(getActivity()))
                getActivity().startService(serviceIntent);
        }
    }

    /**
     * Host contract. preferenceChanged runs after every change except to the shortener API key.
     */
    public interface Listener extends BaseFragmentListener {

        void preferenceChanged();
    }

}
