/*
 * Hosts the settings screen and offers static readers for the values it stores. The activity
 * places SettingsFragment in its content area. The fragment loads the preference XML, starts or
 * stops ClipboardActionService to match the service switch, and reports every changed preference
 * to Analytics. Other classes call the static getters with any Context, and each getter reads the
 * package's default preference file, so they see what the settings screen wrote.
 */
package de.renbebex.clipboardactions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBarActivity;

import de.renbebex.clipboardactions.cliphandler.Analytics;

public class ClipboardServiceSettingsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.initForeground(getApplication());

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment, and adding another here would stack a second settings list on top of
        // it.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SettingsFragment())
                    .commit();

    }

    /**
     * Builds the name PreferenceManager uses for its default file, the package name plus
     * _preferences, so these readers and the PreferenceFragment use one file.
     */
    private static String getDefaultSharedPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(getDefaultSharedPreferencesName(context), 4);
    }

    /**
     * Returns defaultValue when the key is absent. Every action switch below passes true, so a
     * feature stays on until the user turns it off.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        return getDefaultSharedPreferences(context)
                .getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue){
        return getDefaultSharedPreferences(context)
                .getString(key, defaultValue);
    }

    /**
     * Falls back to en when no language is stored. The key name comes from string resources, so
     * the Context must have resources available.
     */
    public static String getDefaultLanguage(Context context) {
        return getString(context, context.getString(R.string.preference_key_translate_language), "en");
    }

    /**
     * Falls back to EUR when no currency has been stored.
     */
    public static String getDefaultCurrency(Context context) {
        return getString(context, context.getString(R.string.preference_key_default_currency), "EUR");
    }

    public static boolean isTranslateActionEnabled(Context context) {
        return getBoolean(context, context.getString(R.string.preference_key_translate), true);
    }

    public static boolean isTextToQrActionEnabled(Context context) {
        return getBoolean(context, context.getString(R.string.preference_key_texttoqr), true);
    }

    public static boolean isShowOnMapActionEnabled(Context context) {
        return getBoolean(context, context.getString(R.string.preference_key_showonmap), true);
    }

    public static boolean isUrlActionEnabled(Context context) {
        return getBoolean(context, context.getString(R.string.preference_key_url), true);
    }

    public static boolean isEmailActionEnabled(Context context) {
        return getBoolean(context, context.getString(R.string.preference_key_email), true);
    }

    public static boolean isShareActionEnabled(Context context) {
        return getBoolean(context, context.getString(R.string.preference_key_share), true);
    }

    public static boolean isSearchActionEnabled(Context context) {
        return getBoolean(context, context.getString(R.string.preference_key_search), true);
    }

    public static boolean isCurrencyActionEnabled(Context context) {
        return getBoolean(context, context.getString(R.string.preference_key_currency), true);
    }

    public static boolean isPhoneActionEnabled(Context context) {
        return getBoolean(context, context.getString(R.string.preference_key_phone), true);
    }

    public static boolean isDefineActionEnabled(Context context) {
        return getBoolean(context, context.getString(R.string.preference_key_define), true);
    }

    public static boolean isMediaShareActionEnabled(Context context) {
        return getBoolean(context, context.getString(R.string.preference_key_media_share), true);
    }

    public static boolean isShortenerActionEnabled(Context context) {
        return getBoolean(context, context.getString(R.string.preference_key_shortener), true);
    }

    /**
     * The listener is registered only between onResume and onPause. Changes made while the screen
     * is hidden therefore neither toggle the service nor get tracked here.
     */
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // Brings the service in line with the saved switch each time the fragment is created,
            // even if nothing changed.
            toggleService();
        }

        @Override
        public void onResume() {
            super.onResume();
            getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Pairs with the registration in onResume, so callbacks stop while the fragment is not
            // in the foreground.
            getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            String serviceKey = getString(R.string.preference_key_service);

            // Only the service switch affects the running service. Every key, this one included,
            // is still tracked below.
            if (serviceKey.equals(key)){
                toggleService();
            }


            // getAll() is read after the change, so the tracked value is the new one, or null when
            // the key was removed.
            Analytics.trackPreference(key, sharedPreferences.getAll().get(key));
        }

        private void toggleService() {
            String prefKey = getString(R.string.preference_key_service);

            // Defaults to false, so the service stays stopped until the switch has been turned on.
            boolean startService = getDefaultSharedPreferences(getActivity()).getBoolean(prefKey, false);

            Intent serviceIntent = new Intent(getActivity(), ClipboardActionService.class);

            // startService on a running service delivers another start command instead of creating
            // a second instance, so repeated calls from onCreate do not duplicate it.
            if (startService)
                getActivity().startService(serviceIntent);
            else
                getActivity().stopService(serviceIntent);
        }
    }


}
