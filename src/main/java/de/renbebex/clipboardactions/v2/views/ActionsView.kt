/*
 * Shows clip actions as child views placed in the three containers of the inflated v2_actions_view
 * layout, which are stacked vertically. setActions skips a list that is deep-equal to the current
 * one. Otherwise it builds views inside withContext(bgDispatcher) with ActivityActionViewBuilder
 * and passes the resulting (container id, view) pairs to updateActions. updateActions empties and
 * hides every container before filling and showing only the named ones. Later builder updates for
 * a single view go through post to updatePrimaryView, which swaps that view into the primary
 * container.
 */
package de.renbebex.clipboardactions.v2.views

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.ClipAction
import de.renbebex.clipboardactions.ui.ActionViewBuilder
import de.renbebex.clipboardactions.ui.activity.ActivityActionViewBuilder
import de.renbebex.clipboardactions.ui.notification.NotificationTheme
import de.renbebex.clipboardactions.v2.bgDispatcher
import de.renbebex.clipboardactions.v2.deepEquals
import de.renbebex.clipboardactions.v2.launch

import kotlinx.coroutines.withContext

class ActionsView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        init()
    }

    // Holds the list from the latest setActions call. A finished build is compared against it by
    // reference, so only the newest call's views are applied.
    private var actions: List<ClipAction> = emptyList()

    private fun init() {
        // The layout is attached to this view, so the later findViewById lookups for
        // primary_actions and the two secondary containers find children of this view.
        inflate(context, R.layout.v2_actions_view, this)
        orientation = LinearLayout.VERTICAL
    }

    fun setActions(actions: List<ClipAction>) {
        // Content equality, not identity, so rebinding an equal list does not rebuild every view.
        if (actions.deepEquals(this.actions))
            return

        this.actions = actions

        launch {
            val list = withContext(bgDispatcher) {
                ActivityActionViewBuilder(
                        NotificationTheme.DARK,
                        context,
                        findViewById(R.id.primary_actions)
                )
                        .withUpdateListener(object : ActionViewBuilder.UpdateListener<View> {
                            override fun onUpdated(updatedView: View, viewOperations: List<Pair<Int, View>>) {
                                // Queues the swap on this view's message queue, so the view
                                // hierarchy is changed on the UI thread whichever thread calls
                                // onUpdated.
                                post {
                                    updatePrimaryView(updatedView)
                                }
                            }
                        })
                        .build(actions)
            }
            // A newer list set while this one was building wins.
            if (this@ActionsView.actions === actions) updateActions(list)
        }
    }

    internal fun updatePrimaryView(view: View) {
        findViewById<LinearLayout>(R.id.primary_actions).removeAllViews()
        // A view can have only one parent, and addView throws if it still has one.
        removeParent(view)
        findViewById<LinearLayout>(R.id.primary_actions).addView(view)
    }

    internal fun updateActions(viewOperations: List<Pair<Int, View>>) {
        // Containers missing from the new pairs stay empty and GONE instead of keeping old views.
        clearAllViewGroups()
        viewOperations.forEach { binding ->
            findViewById<ViewGroup>(binding.first)
                .also { viewGroup ->
                    removeParent(binding.second)
                    viewGroup.addView(binding.second)
                    viewGroup.visibility = View.VISIBLE
                }
        }
    }

    private fun removeParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    private fun clearAllViewGroups() {
        findViewById<LinearLayout>(R.id.primary_actions).removeAllViews()
        findViewById<LinearLayout>(R.id.secondary_actions).removeAllViews()
        findViewById<LinearLayout>(R.id.secondary_actions2).removeAllViews()
        findViewById<LinearLayout>(R.id.primary_actions).visibility = View.GONE
        findViewById<LinearLayout>(R.id.secondary_actions).visibility = View.GONE
        findViewById<LinearLayout>(R.id.secondary_actions2).visibility = View.GONE
    }
}
