package org.bralatra.core

/**
 * An id that identifies an interaction.
 */
@JvmInline
public value class InteractionId(private val id: Int)
