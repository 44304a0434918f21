/*
 * Mutable holder filled by the converters; both fields stay null unless found.
 */
package de.renbebex.clipboardactions.cliphandler.service

class WordDefinition {
    var pronunciation: String? = null
    var definitions: List<String>? = null
}
