/*
 * Base for actions that may carry a ContentTag to attach automatically.
 */
package de.renbebex.clipboardactions.cliphandler

abstract class AutoTagAction  : Action() {
    abstract val autoTag: ContentTag?
}
