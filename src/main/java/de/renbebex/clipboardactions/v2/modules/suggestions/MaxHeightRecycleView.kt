/*
 * A RecyclerView whose height is capped at dpToPx(175), so it grows with its content up to that
 * size.
 */
package de.renbebex.clipboardactions.v2.modules.suggestions

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import de.renbebex.clipboardactions.v2.dpToPx

class MaxHeightRecycleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private val maxHeight = dpToPx(175)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The incoming heightSpec is dropped, so the parent's own height limit is replaced by this
        // AT_MOST cap.
        val mHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        super.onMeasure(widthSpec, mHeightSpec)
    }
}
