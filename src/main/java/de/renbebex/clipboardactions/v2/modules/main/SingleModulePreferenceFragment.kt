/*
 * Hosts one preference-based UI module inside a PreferenceFragmentCompat and forwards the
 * fragment's lifecycle, back presses, results and preference clicks to it. The module is built
 * lazily from a Parcelable stored in the arguments under "fragment_params". During onCreateView
 * the module is attached before super.onCreateView runs, then it is given a getter for the
 * preference screen. It is then told the preferences exist, and it receives onInitView from
 * onViewCreated. State is restored in onActivityCreated when a bundle exists, and saved only while
 * the module is attached.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import org.bralatra.core.BackPressHandling
import org.bralatra.core.InterUiContract
import org.bralatra.core.Param
import org.bralatra.core.RequestedResult
import org.bralatra.core.UiModule
import org.bralatra.core.instanceWithParams

class SingleModulePreferenceFragment<UI>() : PreferenceFragmentCompat(), BackPressHandling, InterUiContract
        where UI : UiModule<*, *, *>, UI : PreferenceUiContract {

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        val params = paramsFromFragment<Param>(
            this
        )

        // SettingsParams can override the root key, but only when its preferenceRootKey is
        // non-null; for example, a null preferenceRootKey falls back to rootKey, which
        // addParamsToFragment stored under ARG_PREFERENCE_ROOT.
        val root = if (params is SettingsParams) {
            params.preferenceRootKey ?: rootKey
        } else {
            rootKey
        }

        val preferenceCreator = mainUiModule.preferenceCreator

        // The module either names an XML resource or builds the screen in code; both variants
        // receive the same bundle and resolved root key.
        when (preferenceCreator) {
            is PreferenceUiContract.PreferenceCreator.Resource -> {
                setPreferencesFromResource(
                    preferenceCreator.getXmlResId(bundle, root),
                    root
                )
            }
            is PreferenceUiContract.PreferenceCreator.Screen -> {
                preferenceScreen = preferenceCreator.createScreen(bundle, root)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // On a first creation there is no saved bundle, so onRestore is skipped.
        savedInstanceState?.let {
            mainUiModule.onRestore(savedInstanceState)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // context!! throws if the fragment has no context at this point.
        mainUiModule.attach(viewLifecycleOwner, this, context!!)

        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The lambda reads preferenceScreen each time it is called, so the module always sees the
        // screen currently set on the fragment.
        mainUiModule.getPreferenceScreen = { preferenceScreen }
        mainUiModule.onPreferencesCreated(preferenceScreen)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainUiModule.onInitView(view, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Skips saving when the module is not attached.
        if (mainUiModule.isAttached()) {
            mainUiModule.onSave(outState)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Created on first access from the stored params. The unchecked cast throws ClassCastException
    // unless those params are a PreferenceParams.
    val mainUiModule: UI by lazy {
        val param = paramsFromFragment<Param>(
            this
        )
        instanceWithParams(param as PreferenceParams<UI>) as UI
    }

    override fun onBackPress(): Boolean = mainUiModule.onBackPress()

    override fun deliverResult(result: RequestedResult): Boolean {
        return mainUiModule.deliverResult(result)
    }

    // Replaces the entire arguments bundle, so any other arguments are dropped. Params that are
    // not PreferenceParams throw ClassCastException.
    override fun updateParams(param: Parcelable) {
        addParamsToFragment<PreferenceParams<*>>(
            this, param as PreferenceParams<*>
        )
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // The module gets the first chance to handle the click; the default handling runs only
        // when the module returns false.
        return mainUiModule.onPreferenceTreeClick(preference) || super.onPreferenceTreeClick(preference)
    }

    companion object {
        /**
         * Throws NullPointerException when no arguments were set. The result is an unchecked cast,
         * so a wrong P fails only where the value is used.
         */
        fun <P : Param> paramsFromFragment(fragment: Fragment): P =
            fragment.arguments!!.getParcelable<Parcelable>("fragment_params") as P
        fun <P : Param> addParamsToFragment(fragment: Fragment, params: P) {
            val args = Bundle()
            args.putParcelable("fragment_params", params)

            // The root key is also stored under the library's own argument, so onCreatePreferences
            // receives it as rootKey.
            if (params is PreferenceParams<*>) {
                args.putString(
                    PreferenceFragmentCompat.ARG_PREFERENCE_ROOT,
                    params.preferenceRootKey
                )
            }

            fragment.arguments = args
        }

        /**
         * The only shown factory, and it sets the arguments that paramsFromFragment and
         * mainUiModule later require.
         */
        fun <P : Param, T> newInstance(param: P): SingleModulePreferenceFragment<T>
                where T : UiModule<*, *, *>, T : PreferenceUiContract {
            val fragment = SingleModulePreferenceFragment<T>()
            addParamsToFragment<P>(fragment, param)
            return fragment
        }
    }
}
