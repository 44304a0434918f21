package de.renbebex.clipboardactions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ScratchShot {
    @Test
    fun shot() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceHelper(app).apply { acceptTerms(); shouldShowAndroid10Dialog = false }
        for (t in listOf("Call me at +49 30 1234567", "https://example.org/page", "shopping list: milk, bread")) {
            ClipContentProvider.insertClip(app, ClipContentProvider.createClipValues(t, setOf(Tag.Custom("work")), Date(), Clip.Type.TEXT, ""))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        repeat(5) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/list.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
