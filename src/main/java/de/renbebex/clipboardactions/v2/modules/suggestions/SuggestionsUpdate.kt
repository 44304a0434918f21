/*
 * Tells the suggestion UI to show nothing, or to show clips at a RectF along with the word to
 * replace, the window height, an optional warning and a paste-button flag.
 */
package de.renbebex.clipboardactions.v2.modules.suggestions

import android.graphics.RectF

import de.renbebex.clipboardactions.persistence.Clip

sealed class SuggestionsUpdate {
    object NoSuggestion: SuggestionsUpdate()
    data class Suggestions(
        val list: List<Clip>,
        val position: RectF,
        val replacementTerm: TermExtractor.Term.Word,
        val windowHeight: Int,
        val warningMessage: CharSequence?,
        val showPasteButton: Boolean
    ): SuggestionsUpdate()
}
