/*
 * A frame layout that fades itself out and then calls gone() unless it is touched. postHide
 * schedules the fade after 10 s. A touch down cancels any pending or running fade, lifting the
 * finger schedules it again after 5 s, and a touch outside hides the view at once. The fade is a
 * 600 ms animator that moves alpha from 1 to 0 and is started only through the shared hideAction
 * runnable, so each path cancels the animator and removes that runnable before it schedules or
 * hides.
 */
package de.renbebex.clipboardactions.v2.modules.suggestions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import de.renbebex.clipboardactions.v2.gone

class AutoHideLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val hideAction = Runnable { hideAnimator.start() }
    private val hideAnimator = ValueAnimator.ofFloat(1f, 0f)

    init {
        hideAnimator.duration = 600

        hideAnimator.addUpdateListener {
            alpha = it.animatedValue as Float
        }

        hideAnimator.addListener(object : AnimatorListenerAdapter() {
            // The animator calls onAnimationEnd after onAnimationCancel as well, so this flag
            // tells the two apart, and it is reset on each start.
            private var cancelled = false

            override fun onAnimationStart(animation: Animator) {
                cancelled = false
            }

            // A cancelled fade keeps the view shown; only a fade that runs to its end hides it.
            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
                alpha = 1f
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled) gone()
            }
        })
    }

    fun postHide() {
        hideAnimator.cancel()
        removeCallbacks(hideAction)
        postDelayed(hideAction, 10000L)
    }

    override fun onFilterTouchEventForSecurity(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                hideAnimator.cancel()
                removeCallbacks(hideAction)
            }
            MotionEvent.ACTION_UP -> postDelayed(hideAction, 5000L)

            MotionEvent.ACTION_OUTSIDE -> {
                hideAnimator.cancel()
                removeCallbacks(hideAction)
                gone()
            }

        }
        return super.onFilterTouchEventForSecurity(event)
    }
}
