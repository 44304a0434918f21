package org.bralatra.core

/**
 * A request to the system, such as a permission request.
 */
abstract class SystemRequest
