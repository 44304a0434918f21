package de.renbebex.clipboardactions.ui

import android.content.Context
import android.util.Pair
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.ClipAction
import de.renbebex.clipboardactions.v2.bgDispatcher
import de.renbebex.clipboardactions.v2.launch
import kotlinx.coroutines.withContext

/**
 * THe builder gets the list of actions, the clip is concerned with and converts them into platform
 * specific objects.
 */
abstract class ActionViewBuilder<T, BUILDER : ActionViewBuilder<T, BUILDER>>(protected val theme: Theme,
                                                                             val m_factory: ViewFactory<T>,
                                                                             protected val context: Context

) {
    /**
     * Receives the refreshed view plus the operations list from the build that started the
     * refresh.
     */
    interface UpdateListener<T> {

        fun onUpdated(item: T, viewOperations: List<Pair<Int, T>>)

    }

    private var updateListener: UpdateListener<T>? = null
    private val maxItemsPerLine: Int = theme.maxActionsPerLine

    fun withUpdateListener(updateListener: UpdateListener<T>): BUILDER {
        this.updateListener = updateListener
        // Unchecked cast. Subclasses must pass themselves as BUILDER so that chaining returns the
        // concrete type.
        return this as BUILDER
    }

    protected abstract fun createSpecificAction(action: ClipAction): T

    protected abstract fun createGenericAction(action: ClipAction): T

    /**
     * primary_actions takes up to maxItemsPerLine specific actions and secondary_actions the first
     * maxItemsPerLine generic ones. secondary_actions2 takes a second generic line only while no specific
     * action has been placed. Anything beyond is dropped. For example, with a max of 4, one
     * specific and seven generic actions give 1 + 4 placed. With no specific action they give 4 +
     * 3.
     */
    open fun build(actions: List<ClipAction>): List<Pair<Int, T>> {
        val operations = ArrayList<Pair<Int, T>>(actions.size)
        var amountSpecificActions = 0
        var amountGenericActions = 0

        // The last placed specific action that has a refreshAction wins.
        var actionTypeToUpdate: ClipAction? = null

        for (action in actions) {
            if (action.actionType == ClipAction.ActionType.SPECIFIC) {
                if (amountSpecificActions < maxItemsPerLine) {
                    operations.add(Pair(R.id.primary_actions, createSpecificAction(action)))

                    if (action.refreshAction != null) {
                        actionTypeToUpdate = action
                    }

                    amountSpecificActions++
                }
            } else if (amountGenericActions < maxItemsPerLine * 2 //at most two lines of generic actions
                    && (amountGenericActions < maxItemsPerLine  //second line only without specific actions
                            || amountSpecificActions == 0)) {

                val resourceIdContainer: Int = if (amountGenericActions < maxItemsPerLine) {
                    R.id.secondary_actions
                } else {
                    R.id.secondary_actions2
                }
                operations.add(Pair(resourceIdContainer, createGenericAction(action)))
                amountGenericActions++
            }
        }

        // A refresh runs only if exactly one specific action was placed and a listener is set. The
        // operations are returned before it completes.
        if (actionTypeToUpdate != null && updateListener != null && amountSpecificActions == 1) {
            // Non-null here because this action was assigned only when its refreshAction was
            // non-null.
            update(actionTypeToUpdate.refreshAction!!, operations, actionTypeToUpdate)
        }
        return operations
    }

    /**
     * Executes the [updateContentAction] and informs the [updateListener] via the
     * [UpdateListener.onUpdated] on its completion.
     */
    private fun update(updateContentAction: (Context, ClipAction) -> Any?, viewOperations: List<Pair<Int, T>>,
                       oldAction: ClipAction) {

        // Captured now so that a later withUpdateListener call does not receive this result.
        val listener = updateListener

        launch {
            val newAction = withContext(bgDispatcher) { updateContentAction.invoke(context, oldAction) }

            // A null view from the factory means the listener is not called.
            m_factory.create(newAction)?.let {
                listener?.onUpdated(it, viewOperations)
            }
        }
    }

    interface ViewFactory<out T> {
        fun create(obj: Any?): T?
    }

}
