package de.renbebex.clipboardactions

/**
 * Receiver that reuses RestartReceiver's delayed service start unchanged.
 */
class RebootReceiver : RestartReceiver()
