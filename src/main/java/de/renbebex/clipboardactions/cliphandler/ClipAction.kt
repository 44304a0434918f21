/*
 * One offered action for a clip, together with what the UI shows (title, icon, preview) and how it
 * runs (intent, execution type, target class). Handlers build it, and ClipHandler.createAction
 * then copies in the handler class, content tag and content URI before actionIntent turns it into
 * a PendingIntent.
 */
package de.renbebex.clipboardactions.cliphandler

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri

import de.renbebex.clipboardactions.utils.ServiceActions

data class ClipAction (

    override val autoTag: ContentTag? = null,


    private val intent: Intent,


    val actionDrawableIcon: Drawable? = null,


    private val executionType: ExecutionType = ExecutionType.ACTIVITY,


    val actionIcon: Int = 0,


    val actionTitle: String,


    val clipText: String,


    val actionType: ActionType,


    private val clip: Uri? = null,


    val refreshAction: ((Context, ClipAction) -> Any?)? = null,


    private val executionClass: Class<*> = ClipAction::class.java,


    private val contentTag: ContentTag? = null,


    private val contentUri: Uri? = null,


    val preview: Preview? = null

) : AutoTagAction() {

    /**
     * Marks whether an action applies to any text or only to recognised content.
     */
    enum class ActionType {
        GENERIC,
        SPECIFIC
    }

    /**
     * The PendingIntent builder depends on executionType. Because the when covers every enum value
     * with no else branch, a new ExecutionType will not compile until a branch is added here.
     */
    fun actionIntent(context: Context): PendingIntent {
        return when (executionType) {
            ExecutionType.ACTIVITY -> ServiceActions.createPendingIntent(context, this.intent, executionClass,
                    contentTag, contentUri)

            ExecutionType.SERVICE -> ServiceActions.createPendingServiceIntent(context, this.intent, executionClass,
                    contentTag, contentUri)


            ExecutionType.SERVICE_FOREGROUND -> ServiceActions.createPendingServiceIntentInForeground(context, this.intent, executionClass, contentTag, contentUri)
        }
    }

}
