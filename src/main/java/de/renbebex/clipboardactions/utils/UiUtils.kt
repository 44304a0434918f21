/*
 * View helpers that tint a background on old and new API levels and turn any drawable into a
 * bitmap.
 */
package de.renbebex.clipboardactions.utils

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import androidx.core.view.TintableBackgroundView

object UiUtils {

    // below API 23 the background tint is applied through the support interface or a color filter
    fun tint(view: View, list: ColorStateList?) {
        // Below API 23 a null list changes nothing, while on API 23 and up a null list removes the
        // background tint. The color-filter path uses only the list's default color, so
        // state-dependent colors are lost there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (list != null) {
                if (view is TintableBackgroundView) {
                    view.supportBackgroundTintList = list
                } else {
                    view.background.setColorFilter(list.defaultColor, PorterDuff.Mode.MULTIPLY)
                }
            }
        } else {
            view.backgroundTintList = list
        }
    }

    // non-bitmap drawables (e.g. vector drawables) are rendered into a new bitmap
    fun toBitmap(drawable: Drawable): Bitmap {
        // For a BitmapDrawable the drawable's own bitmap is returned.
        return if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            getBitmapFromDrawable(drawable)
        }
    }

    /**
     * The bitmap takes the drawable's intrinsic size, and the bounds cover the whole canvas so the
     * drawable fills it. For example, a drawable with an intrinsic size of 24 by 24 pixels gives a
     * 24 by 24 ARGB_8888 bitmap.
     */
    private fun getBitmapFromDrawable(drawable: Drawable): Bitmap {
        val bmp = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bmp)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bmp
    }
}
