/*
 * One dialog button: its label and the id reported when clicked.
 */
package org.bralatra.dialogs

import org.bralatra.core.InteractionId

data class DialogInteraction(
    val title: CharSequence,
    val interactionId: InteractionId
)
