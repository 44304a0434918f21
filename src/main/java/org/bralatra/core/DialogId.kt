package org.bralatra.core

import java.util.Random

import kotlin.jvm.JvmInline

/**
 * Identifies a dialog
 */
@JvmInline
value class DialogId internal constructor(private val id: Int) {

    companion object {

        val random = Random()

        /**
         * Any Int may come back as an id, including zero and negatives.
         */
        fun nextId(): DialogId = DialogId(random.nextInt())
    }
}

/**
 * The [DialogId] used when there is no dialog.
 */
val NoDialogId: DialogId = DialogId(-1)
