/*
 * Starts the app the way a tap on its launcher icon would, and checks the first-run flow. The
 * terms screen shows first. Accepting the terms brings up the Android 10 help, and confirming that
 * help leaves neither screen in the view tree.
 */
package de.renbebex.clipboardactions

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * The launcher that the manifest names, as a user's tap on the app's icon starts it.
     */
    private fun launch(): Activity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start and resume. Idling the main looper afterwards lets posted
        // fragment transactions commit before the first assertions.
        return Robolectric.buildActivity(activityClass, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun firstStartShowsTheTermsAndAcceptingReplacesThem() {
        val activity = launch()
        val terms = activity.findViewById<TextView>(R.id.terms)
        assertTrue(terms.text.toString(), terms.text.contains("Terms and privacy"))

        activity.findViewById<Button>(R.id.accept_terms).performClick()
        // The switch of screens after the click is posted to the main looper, so it must run
        // before the terms view can be expected gone.
        idle()

        // On SDK 35 the Android 10 help comes next, and the accepted terms are gone from the stack.
        assertNull(activity.findViewById(R.id.terms))
        assertTrue(activity.findViewById<TextView>(R.id.markdown).text.contains("Android 10"))
        activity.findViewById<Button>(R.id.confirm).performClick()
        idle()
        assertEquals(null, activity.findViewById(R.id.markdown))
    }
}
