/*
 * Singleton Action that the regexp handlers return when nothing matches.
 */
package de.renbebex.clipboardactions.cliphandler

object NoAction : Action()
