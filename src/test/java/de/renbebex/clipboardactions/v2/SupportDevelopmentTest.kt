package de.renbebex.clipboardactions.v2

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.acceptTermsAndEmptyTheStore
import de.renbebex.clipboardactions.idle
import de.renbebex.clipboardactions.storeClip
import de.renbebex.clipboardactions.billing.IabHelper
import de.renbebex.clipboardactions.ui.activity.Sku
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.modules.main.SingleModulePreferenceFragment
import de.renbebex.clipboardactions.v2.modules.support_development.SupportDevelopmentViewModel
import de.renbebex.clipboardactions.v2.modules.support_development.SupportDevelopmentViewUpdate
import de.renbebex.clipboardactions.v2.views.MenuDefinition
import org.bralatra.core.ModuleFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportDevelopmentTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun openTheScreenFromTheDrawer() {
        acceptTermsAndEmptyTheStore(app)
        // Set so every test starts as a non-supporter, whatever the stored preferences hold.
        PreferenceHelper(app).isDevelopmentSupporter = false
        storeClip(app, "a clip")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        activity.findViewById<NavigationView>(R.id.navigation_menu).menu.performIdentifierAction(MenuDefinition.SUPPORT_DEVELOPMENT.id, 0)
        idle()
    }

    /** The stand-in store keeps what was bought, as a store account does; tests buy other items. */
    @After
    fun forgetTheTestPurchases() = IabHelper.testPurchases.clear()


    /**
     * RecyclerView makes rows only when laid out, so it is laid out at 1080 by 3000 pixels; only
     * rows within that height become children.
     */
    private fun items(): RecyclerView = activity.findViewById<RecyclerView>(R.id.list).apply {
        measure(0, 0)
        layout(0, 0, 1080, 3000)
    }

    /** Buys the item titled [title] at the store, which answers the app's request code 23. */
    private fun buy(title: String) {
        val list = items()
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.inventory_title).text.startsWith(title) }.performClick()
        val storeScreen = shadowOf(activity).nextStartedActivityForResult
        assertEquals(23, storeScreen.requestCode)
        shadowOf(activity).receiveResult(storeScreen.intent, Activity.RESULT_OK, Intent())
        idle()
    }

    @Test
    fun theDonationItemsAreListed() {
        val list = items()
        // One row per Sku value, so all of them must fit in the 3000-pixel layout.
        assertEquals(Sku.values().size, list.childCount)
        assertTrue(list.getChildAt(1).findViewById<TextView>(R.id.inventory_title).text.startsWith("juice"))
    }

    @Test
    fun aPurchaseEndsUnpaidWithItsMessage() {
        // The last ModuleFragment is the support screen opened before the test; its view model
        // sends the updates checked below.
        val viewModel = activity.supportFragmentManager.fragments.filterIsInstance<ModuleFragment>().last().module.viewModel as SupportDevelopmentViewModel
        val updates = mutableListOf<SupportDevelopmentViewUpdate>()
        // observeForever needs no lifecycle owner, so every update from here on, the error
        // included, is collected.
        viewModel.viewUpdates().observeForever { updates += it }

        buy("beer")

        assertTrue(updates.toString(), updates.any { it is SupportDevelopmentViewUpdate.Error && it.errorMessage.contains("No store to pay with") })
        assertFalse(PreferenceHelper(app).isDevelopmentSupporter)
    }

    @Test
    fun aCompletedPurchaseMakesASupporterWhomTheSettingsThank() {
        IabHelper.testPurchases += "coffee"
        buy("coffee")
        assertTrue(PreferenceHelper(app).isDevelopmentSupporter)

        activity.onBackPressed()
        idle()
        activity.findViewById<NavigationView>(R.id.navigation_menu).menu.performIdentifierAction(MenuDefinition.SETTINGS.id, 0)
        idle()
        // The settings are opened after the purchase, so their please-donate entry already uses
        // the thanks layout.
        val settings = activity.supportFragmentManager.fragments.last() as SingleModulePreferenceFragment<*>
        assertEquals(R.layout.preference_thanks_for_donating,
            settings.findPreference<Preference>(app.getString(R.string.preference_key_please_donate))!!.layoutResource)
    }
}
