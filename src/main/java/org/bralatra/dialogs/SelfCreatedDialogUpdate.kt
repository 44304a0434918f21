/*
 * Base for dialog updates that name the DialogCreator class CommonDialogCreator uses.
 */
package org.bralatra.dialogs

import org.bralatra.core.DialogCreator
import org.bralatra.core.DialogId
import org.bralatra.core.DialogUpdate

abstract class SelfCreatedDialogUpdate(override val dialogId: DialogId, val dialogCreatorClass: Class<out DialogCreator>) : DialogUpdate(dialogId)
