/*
 * Fixed interaction ids for positive, negative and neutral buttons.
 */
package org.bralatra.dialogs

import org.bralatra.core.InteractionId

object InteractionIds {
    val POSITIVE = InteractionId(1)
    val NEGATIVE = InteractionId(2)
    val NEUTRAL = InteractionId(3)
}
