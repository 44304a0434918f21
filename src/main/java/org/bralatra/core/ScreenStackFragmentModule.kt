/*
 * Mirrors a list of screens onto fragments tagged by their stack index. Each update is compared
 * with the list last committed, and all changes go into one immediate transaction. Fragments above
 * the common prefix are removed, new ones are added for the new tail, covered screens are hidden,
 * and the top is shown again after a pop. Back goes to the top fragment first and otherwise pops
 * the view model's stack. Results go to the top fragment, then to the view model.
 */
package org.bralatra.core

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Shows the screens of its [ScreenStackViewModel] as fragments in [mainContainerId]: the top one
 * visible, the ones below kept hidden. An empty stack finishes the hosting activity.
 */
abstract class ScreenStackFragmentModule<V : ScreenStackViewModel, P : Param>(
    params: P,
    private val fragmentFactory: (ScreenUpdate) -> Fragment = { UiModules.fragmentFromModule(it.params) }
) : UiModule<List<ScreenUpdate>, V, P>(params) {

    // The list last committed. Screens are compared by identity, so an equal but new ScreenUpdate
    // counts as changed.
    private var shown = listOf<ScreenUpdate>()
    // Updates that arrive before onInitView are ignored, and onInitView replays the current value.
    private var viewReady = false

    abstract fun mainContainerId(): Int

    private val fragmentManager
        get() = (context as FragmentActivity).supportFragmentManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        viewReady = true
        // After a recreation the fragment manager brings back the fragments of the retained stack.
        if (savedInstanceState != null) {
            // Rebuilds shown from the fragments the manager restored, so the replay below does not
            // add them twice.
            shown = viewModel.viewUpdates().value.orEmpty().filterIndexed { i, _ -> fragmentManager.findFragmentByTag(tag(i)) != null }
        }
        viewModel.viewUpdates().value?.let { onViewUpdate(it) }
    }

    override fun onViewUpdate(viewUpdate: List<ScreenUpdate>) {
        if (!viewReady) return
        if (viewUpdate.isEmpty()) {
            (context as? Activity)?.finish()
            return
        }
        // Length of the common prefix. For shown A,B,C and update A,B,D,E it is 2: tag 2 is
        // removed, and tags 2 and 3 are added.
        val kept = shown.zip(viewUpdate).takeWhile { (old, new) -> old === new }.size
        // An identical list needs no transaction.
        if (kept == shown.size && kept == viewUpdate.size) return
        val transaction = fragmentManager.beginTransaction()
        for (i in kept until shown.size) {
            fragmentManager.findFragmentByTag(tag(i))?.let { transaction.remove(it) }
        }
        for (i in kept until viewUpdate.size) {
            transaction.add(mainContainerId(), fragmentFactory(viewUpdate[i]), tag(i))
        }
        // For a pop from A,B,C to A,B, kept is 2 and the bound is 1, so only index 0 is hidden and
        // index 1 becomes the top.
        for (i in 0 until minOf(kept, viewUpdate.size - 1)) {
            fragmentManager.findFragmentByTag(tag(i))?.let { transaction.hide(it) }
        }
        // Reached on a pure pop: the kept top was hidden while it was covered.
        if (kept == viewUpdate.size) {
            fragmentManager.findFragmentByTag(tag(kept - 1))?.let { transaction.show(it) }
        }
        // Commits at once, even after state is saved, so topFragment sees the new fragments
        // straight away.
        transaction.commitNowAllowingStateLoss()
        shown = viewUpdate
    }

    // While shown is empty this looks up tag -1 and finds nothing.
    private fun topFragment(): Fragment? = fragmentManager.findFragmentByTag(tag(shown.size - 1))

    /**
     * The top screen handles back first; otherwise it is popped.
     */
    override fun onBackPress(): Boolean {
        if ((topFragment() as? BackPressHandling)?.onBackPress() == true) return true
        // Always consumes back. Popping the last screen empties the stack, and the next update
        // finishes the activity.
        viewModel.popOnce()
        return true
    }

    override fun deliverResult(result: RequestedResult): Boolean =
        (topFragment() as? InterUiContract)?.deliverResult(result) == true || super.deliverResult(result)

    // Tags are unique per module class and stack index.
    private fun tag(index: Int) = "${javaClass.name}:$index"
}
