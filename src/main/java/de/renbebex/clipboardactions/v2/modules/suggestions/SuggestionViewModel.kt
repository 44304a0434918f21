/*
 * Turns accessibility text-change events into suggestion updates. Each event yields a target node
 * and word, and the word becomes the search projection of the matching-clips source. When the
 * source delivers a cursor, or when the projection call returns false and the current cursor is
 * reused, up to five clips are published with the field's screen bounds. Pasting replaces the
 * word's range through ACTION_SET_TEXT and then hides. target is the shared state: hide clears it,
 * and cursors that arrive without one are ignored.
 */
package de.renbebex.clipboardactions.v2.modules.suggestions

import android.database.Cursor
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.SearchTermTableProjection
import de.renbebex.clipboardactions.v2.repositories.SystemRepository
import org.bralatra.core.SingleUpdateViewModel

/**
 * While the user types in another app, offers the clips that contain the typed word, and pastes
 * the chosen one in place of the word.
 */
class SuggestionViewModel(
  private val accessibilityRepository: AccessibilityRepository,
  private val clipboardRepository: ClipboardRepository,
  private val preferenceHelper: PreferenceHelper,
  private val systemRepository: SystemRepository
) : SingleUpdateViewModel<SuggestionsUpdate>() {

  override val initialViewUpdate: SuggestionsUpdate = SuggestionsUpdate.NoSuggestion

  /**
   * Starts with no search term; onNewEvent narrows the query to the typed word.
   */
  private val matchingClips = clipboardRepository.clips(projection(""))

  /** The edited field and the word in it that a suggestion replaces. */
  private var target: Pair<AccessibilityNodeInfo, TermExtractor.Term.Word>? = null

  init {
    // Runs each time the source emits; with no target, for example after a hide, the result is
    // dropped.
    addSource(matchingClips) { cursor: Cursor? ->
      val (node, word) = target ?: return@addSource
      if (cursor != null) showSuggestions(cursor, node, word)
    }
  }

  fun onNewEvent(event: AccessibilityEvent) {
    if (event.eventType != AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) return
    // When the event has no source, this falls back to the input focus and then to a focused
    // editable node found by walking the active window.
    val node = event.source ?: accessibilityRepository.findInputFocus()
      ?: accessibilityRepository.rootInActiveWindow()?.focusedEditable()
    val text = event.text.firstOrNull()
    val word = text?.let { TermExtractor.extract(event.beforeText ?: "", it, SPECIAL_SEQUENCE) }
    // Hides when there is no node, when the extractor gives no Word, or when the test-pattern-only
    // preference is on and the term lacks SPECIAL_SEQUENCE at its end.
    if (node == null || word !is TermExtractor.Term.Word ||
      (preferenceHelper.isTestPatternOnly && !word.searchTerm.endsWith(SPECIAL_SEQUENCE))
    ) {
      hide()
      return
    }
    target = node to word
    // The suffix is stripped before searching, so "abc++" searches for "abc". When
    // updateTableProjection returns false, the current cursor is shown again at once for the new
    // target; otherwise the result arrives through the source registered in init.
    if (!matchingClips.updateTableProjection(projection(word.searchTerm.removeSuffix(SPECIAL_SEQUENCE)))) {
      matchingClips.value?.let { showSuggestions(it, node, word) }
    }
  }

  fun onChangedPreferences() {
    hide()
    // forceUpdate reruns the query so that a changed archived-in-suggestions preference, which
    // projection reads, takes effect.
    matchingClips.updateTableProjection(projection(""), forceUpdate = true)
  }

  /**
   * Pastes [clip] in place of the typed word, and puts it on the clipboard.
   */
  fun onItemClicked(clip: Clip) {
    paste(clip.text)
    clipboardRepository.setPrimaryClip(clip)
  }

  fun onPasteClicked() {
    // Pastes the most recent clip; nothing happens when there is none.
    clipboardRepository.lastClip()?.let { paste(it.text) }
  }

  fun onEditClicked() {
    hide()
    systemRepository.sendToApp()
  }

  private fun paste(text: String) {
    val (node, word) = target ?: return
    // The node is refreshed before writing; a failed refresh is only logged.
    node.refreshSafe()
    // endIndex is treated as inclusive, hence the +1. For "see abc" with the word at 4..6, pasting
    // "xyz" replaces the range 4 until 7, which gives "see xyz".
    val newText = word.completeText.toString().replaceRange(word.startIndex, word.endIndex + 1, text)
    val arguments = Bundle().apply {
      putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, newText)
    }
    // ACTION_SET_TEXT replaces the field's whole text, which is why newText is rebuilt from
    // completeText.
    if (!node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments)) {
      Log.e("SuggestionViewModel", "Can not paste into $node")
    }
    hide()
  }

  private fun hide() {
    target = null
    // Assigned only on a change, so repeated hides do not publish the same update again.
    if (viewUpdate != SuggestionsUpdate.NoSuggestion) viewUpdate = SuggestionsUpdate.NoSuggestion
  }

  private fun showSuggestions(cursor: Cursor, node: AccessibilityNodeInfo, word: TermExtractor.Term.Word) {
    if (cursor.isClosed) return
    // Reads at most MAX_SUGGESTIONS rows and then drops clips equal to the typed term. For
    // example, 5 rows with one of them equal to the word gives 4 suggestions.
    val clips = (0 until minOf(cursor.count, MAX_SUGGESTIONS)).map {
      cursor.moveToPosition(it)
      Clip.fromCursor(cursor)
    }.filter { it.text != word.searchTerm }
    if (clips.isEmpty()) {
      viewUpdate = SuggestionsUpdate.NoSuggestion
      return
    }
    // The window Rect stays all zero, giving height 0, when there is no active root; the last
    // argument shows the paste button only when a last clip exists.
    val bounds = Rect().also(node::getBoundsInScreen)
    val window = Rect().also { accessibilityRepository.rootInActiveWindow()?.getBoundsInScreen(it) }
    viewUpdate = SuggestionsUpdate.Suggestions(
      clips,
      RectF(bounds),
      word,
      window.height(),
      null,
      clipboardRepository.lastClip() != null
    )
  }

  /** The focused editable node in this tree, for windows that report no input focus. */
  private fun AccessibilityNodeInfo.focusedEditable(): AccessibilityNodeInfo? =
    if (isFocused && isEditable) this else (0 until childCount).firstNotNullOfOrNull { getChild(it)?.focusedEditable() }

  private fun projection(searchTerm: String) = SearchTermTableProjection(
    if (searchTerm.isBlank()) emptySet() else setOf(searchTerm),
    emptySet(),
    includeArchived = preferenceHelper.isShowArchivedInSuggestionsEnabled
  )

  companion object {
    /** Typed after a word, it asks for suggestions when they are shown only on this pattern. */
    const val SPECIAL_SEQUENCE = "++"
    private const val MAX_SUGGESTIONS = 5
  }
}

/**
 * Returns false for a null node, or logs and returns false when refresh throws a RuntimeException;
 * otherwise it returns refresh's own result.
 */
internal fun AccessibilityNodeInfo?.refreshSafe(): Boolean {
  return this?.let {
    try {
      it.refresh()
    } catch (e: RuntimeException) {
      Log.e("SuggestionViewModel", "Can not refresh info", e)
      false
    }
  } ?: false
}
