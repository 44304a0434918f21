/*
 * Root type of every result a clip handler can return for clipboard content.
 */
package de.renbebex.clipboardactions.cliphandler

sealed class Action
