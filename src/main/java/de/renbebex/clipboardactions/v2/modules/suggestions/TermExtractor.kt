/*
 * Finds the whitespace-delimited word around the text cursor for the suggestion lookup. The
 * text-pair overload infers the cursor by diffing the old and new text, then passes it to the
 * index overload. That overload widens the cursor to word bounds with findStartOfWord and
 * findEndOfWord. It returns Term.Word with an inclusive endIndex, or Term.Empty when no word of at
 * least three characters is found.
 */
package de.renbebex.clipboardactions.v2.modules.suggestions

object TermExtractor {

    /**
     * Returns Empty when findCursor reports no change between the two texts.
     */
    fun extract(oldText: CharSequence, newText: CharSequence, specialSequence: CharSequence): Term {
        val cursor = findCursor(oldText, newText)
        if (cursor != null) {
            return extract(cursor, newText, specialSequence)
        }
        return Term.Empty
    }

    /**
     * Example: text "foo bar baz" with cursor 5 gives start 4 and raw end 7, so the inclusive end
     * is 6 and searchTerm is "bar".
     */
    fun extract(cursorIndex: Int, text: CharSequence, specialSequence: CharSequence): Term {
        var cursor = cursorIndex

        if (cursor <= 0 || text.isEmpty()) {
            return Term.Empty
        }

        // A cursor past the end is clamped to the text length, so the scans below stay in range.
        if (cursor > text.length) cursor = text.length

        val selectionStart = findStartOfWord(cursor, text.toString())
        var selectionEnd = cursor

        val substring = text.subSequence(selectionStart, cursor).toString()
        // When the text before the cursor ends with specialSequence, the word is cut at the cursor
        // instead of running on to the next whitespace.
        if(!substring.endsWith(specialSequence)) {
            selectionEnd = findEndOfWord(cursor, text.toString())
        }

        selectionEnd -= 1 // -1 because the found word end idx will contain an extra empty char

        // Both bounds are inclusive here, so a difference below 2 means fewer than three
        // characters; "ab" gives 1 and is dropped.
        if (selectionEnd - selectionStart < 2) {
            return Term.Empty
        }

        // The +1 turns the inclusive end back into subSequence's exclusive bound.
        val subSequence = text
            .subSequence(startIndex = selectionStart, endIndex = selectionEnd + 1)
            .toString()

        return Term.Word(
            startIndex = selectionStart,
            endIndex = selectionEnd,
            searchTerm = subSequence,
            completeText = text
        )
    }

    /**
     * Word indices point into completeText, and endIndex is inclusive.
     */
    sealed class Term {
        object Empty : Term()
        data class Word(
            val startIndex: Int,
            val endIndex: Int,
            val searchTerm: String,
            val completeText: CharSequence
        ) : Term()
    }

    // Returns the index where the new text first differs from the old one, or null if nothing changed
    private fun findCursor(oldString: CharSequence, newText: CharSequence): Int? {
        val oldStr = oldString.toString()
        val newStr = newText.toString()

        var oldIndex = 0
        for (i in newStr.indices) {
            val newChar = newStr[i]
            // Reading past the end of the old text counts as a mismatch rather than an error.
            val sameChar = try { oldStr[oldIndex] == newChar } catch (e: IndexOutOfBoundsException) { false }
            if (!sameChar) {
                // When the new text is longer, the cursor goes one past the first differing char:
                // old "ab" and new "abc" differ at 2, so this returns 3.
                return oldIndex + if (newStr.length > oldStr.length) 1 else 0
            }
            oldIndex++
        }

        // The new text is a shorter prefix of the old, so the cursor sits at the new end.
        if (newStr.length < oldStr.length) {
            return newStr.length
        }
        // Identical texts yield null.
        return null
    }


    /**
     * Scans forward from end-1 and returns the index of the first whitespace, or the length if
     * there is none; an out-of-range end comes back unchanged.
     */
    private fun findEndOfWord(end: Int, string: String): Int {
        if (end <= 0 || end > string.length) {
            return end
        }

        for (i in (end - 1) until string.length) {
            if (string[i].isWhitespace()) {
                return i
            }
        }
        return string.length
    }

    /**
     * Scans back from start-1 and returns the index just after the nearest whitespace, or 0 if
     * none precedes it.
     */
    private fun findStartOfWord(start: Int, string: String): Int {
        if (start <= 0) {
            return start
        }

        for (i in (start - 1) downTo  0) {
            if (string[i].isWhitespace()) {
                return i + 1
            }
        }
        return 0
    }
}
