/*
 * Selects how an action's intent is started. Contacts use ACTIVITY, media downloads use
 * SERVICE_FOREGROUND.
 */
package de.renbebex.clipboardactions.cliphandler

enum class ExecutionType {
    ACTIVITY,
    SERVICE,
    SERVICE_FOREGROUND
}
