/*
 * Unchecked exception that wraps another throwable as its cause.
 */
package de.renbebex.clipboardactions

class MissingActivityException(throwable: Throwable) : RuntimeException(throwable)
