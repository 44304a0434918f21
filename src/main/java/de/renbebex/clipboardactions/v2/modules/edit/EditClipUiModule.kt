/*
 * Shows one clip and lets the user edit its text and title. The module builds its
 * EditClipViewModel from the main dependency provider and inflates the layout. It forwards focus
 * and typing in the two edit fields to the view model and draws each update the view model sends
 * back. A ShowClip update gives read mode: keyboard hidden, title shown only if set, optional
 * preview. An EditClip update gives edit mode: preview hidden, title shown, text field focused.
 * Loading changes nothing, and createClipStats formats the counter shown over the text.
 */
package de.renbebex.clipboardactions.v2.modules.edit

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.ClipAction
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.v2.MainDependencyProvider
import de.renbebex.clipboardactions.v2.gone
import de.renbebex.clipboardactions.v2.mainDependencies
import de.renbebex.clipboardactions.v2.modules.edit.EditClipViewUpdate.EditClip
import de.renbebex.clipboardactions.v2.modules.edit.EditClipViewUpdate.ShowClip
import de.renbebex.clipboardactions.v2.modules.main.EditClipParams
import de.renbebex.clipboardactions.v2.views.ActionsView
import de.renbebex.clipboardactions.v2.views.MenuDefinitionItem
import de.renbebex.clipboardactions.v2.views.MenuListener
import de.renbebex.clipboardactions.v2.views.PreviewView
import de.renbebex.clipboardactions.v2.views.setMenu
import de.renbebex.clipboardactions.v2.visible
import java.util.Date
import org.bralatra.core.UiModule
import org.ocpsoft.prettytime.PrettyTime

class EditClipUiModule(params: EditClipParams) :
        UiModule<EditClipViewUpdate, EditClipViewModel, EditClipParams>(params) {
    /**
     * Assigned in onInitView. onViewUpdate and every helper read it, so an update that arrived
     * before onInitView would throw on this lateinit field.
     */
    private lateinit var view: View
    private val prettyTime = PrettyTime()

    override fun getViewModelClass(params: EditClipParams): Class<EditClipViewModel> {
        return EditClipViewModel::class.java
    }

    /**
     * The view model gets the params plus the clipboard repository and edit-clip channel from the
     * provider returned by context.mainDependencies().
     */
    override fun onCreateViewModel(params: EditClipParams): EditClipViewModel {
        val provider: MainDependencyProvider = context.mainDependencies()
        return EditClipViewModel(
                params,
                provider.clipboardRepository,
                provider.editClipChannel
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.v2_edit_clip, container, false)

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        this.view = view

        // When the text field gains focus, the view model is told that editing started, and the
        // soft keyboard is requested for that field. Losing focus does nothing here.
        view.findViewById<EditText>(R.id.edit_clip_text).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    viewModel.onEditTextClicked()
                    ContextCompat.getSystemService(
                        context,
                        InputMethodManager::class.java
                    )?.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
                }
            }

        }

        view.findViewById<EditText>(R.id.edit_clip_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Every change reaches the view model, including ones caused by setText in updateClip;
            // the equality checks there stop an update that already matches from rewriting the
            // field.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                viewModel.onTextChanged(s)
            }

        })

        view.findViewById<EditText>(R.id.edit_clip_title).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Same as the text field: each title change is passed on as it happens.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                viewModel.onTitleChanged(s)
            }

        })

    }

    override fun onViewUpdate(viewUpdate: EditClipViewUpdate) {
        // The toolbar lookup and navigation icon are redone on every update, whichever kind it is.
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left)

        val preview = view.findViewById<PreviewView>(R.id.preview)

        when (viewUpdate) {
            is ShowClip -> {
                // In read mode a null or blank title hides the field entirely. Edit mode always
                // shows it so a title can be added.
                if (viewUpdate.title.isNullOrBlank()) {
                    view.findViewById<EditText>(R.id.edit_clip_title).gone()
                } else {
                    view.findViewById<EditText>(R.id.edit_clip_title).visible()
                }
                toolbar.setMenu(viewUpdate.clipListMenus, menuListener)
                // Null text and title become empty strings so updateClip can compare them with
                // what the fields hold.
                updateClip(viewUpdate.clipText?: "", viewUpdate.clipCreation, viewUpdate.tags, viewUpdate.title?: "")

                // Only ClipAction items are shown. When actions is null, the divider and actions
                // view keep whatever visibility they already had.
                viewUpdate.actions?.filterIsInstance<ClipAction>()?.let(::showActions)

                // Each ShowClip update hides the soft keyboard, even if it was not showing.
                finishEditing()

                val t = viewUpdate.preview
                if (t != null) {
                    preview.visible()
                    // The preview view is shown only when the update carries a preview, and hidden
                    // otherwise.
                    preview.setPreview(t)
                } else {
                    preview.gone()
                }
            }
            is EditClip -> {
                preview.gone()
                view.findViewById<EditText>(R.id.edit_clip_title).visible()
                // Edit mode redraws the same fields as read mode but leaves the preview hidden. It
                // then takes focus and swaps in the edit menu.
                updateClip(viewUpdate.clipText?: "", viewUpdate.clipCreation, viewUpdate.tags, viewUpdate.title?: "")

                viewUpdate.actions?.filterIsInstance<ClipAction>()?.let(::showActions)

                startEditing()

                toolbar.setMenu(viewUpdate.menu, menuListener)
            }
            EditClipViewUpdate.Loading -> {
                // nothing to update
            }
        }

    }

    private fun showActions(actions: List<ClipAction>) {
        view.findViewById<View>(R.id.divider_line).visible()
        view.findViewById<ActionsView>(R.id.actions_view).visible()
        view.findViewById<ActionsView>(R.id.actions_view).setActions(actions)
    }

    private fun updateClip(clipText: String, clipCreation: Date, tags: Set<Tag>, title: String) {
        view.findViewById<TextView>(R.id.clip_stats).text = createClipStats(clipText)

        val clipTextLayout = view.findViewById<EditText>(R.id.edit_clip_text)
        // The text is rewritten only when it differs from the field. This keeps the cursor where
        // it is while typing, and avoids firing the text watcher again with the same content.
        if (clipText != clipTextLayout.text.toString()) {
            clipTextLayout.setText(clipText, TextView.BufferType.EDITABLE)
        }

        val clipTitleLayout = view.findViewById<EditText>(R.id.edit_clip_title)
        if (title != clipTitleLayout.text.toString()) {
            clipTitleLayout.setText(title, TextView.BufferType.EDITABLE)
        }

        // The creation date is shown relative to now by PrettyTime rather than as a fixed
        // timestamp.
        view.findViewById<TextView>(R.id.clip_date).text = prettyTime.format(clipCreation)

        val inflater = LayoutInflater.from(context)
        val itemTagsContainer = view.findViewById<LinearLayout>(R.id.item_tags_container)
        if (tags.isNotEmpty()) {
            itemTagsContainer.visible()
            // Old tag views are removed before new ones are added, so repeated updates don't
            // duplicate tags. With no tags, the whole container is hidden instead.
            itemTagsContainer.removeAllViews()

            tags.forEach { tag ->
                val tagView = inflater.inflate(R.layout.v2_tag_view_small, itemTagsContainer, false)
                itemTagsContainer.addView(tagView)
                (tagView as TextView).text = tag.toString()
            }
        } else {
            itemTagsContainer.gone()
        }
    }

    /**
     * Uses the root view's window token, so the keyboard is hidden whichever field had focus.
     */
    private fun finishEditing() {
        val imm = ContextCompat.getSystemService(
                context,
                InputMethodManager::class.java
        )
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun startEditing() {
        // Focus moves to the text field only when neither field has it. An edit update that
        // arrives while the user types in the title therefore doesn't pull the cursor away.
        if (!view.findViewById<EditText>(R.id.edit_clip_text).hasFocus() &&
                !view.findViewById<EditText>(R.id.edit_clip_title).hasFocus()) {
            view.findViewById<EditText>(R.id.edit_clip_text).apply {
                requestFocus()
                ContextCompat.getSystemService(
                        context,
                        InputMethodManager::class.java
                )?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            }

        }
    }

    /**
     * Forwards menu item clicks and the navigation icon to the view model. The search callbacks
     * return false and the suggestion callback is empty, since this screen has no search.
     */
    private val menuListener = object : MenuListener {
        override fun onMenuItemClicked(menuDefinition: MenuDefinitionItem) {
            viewModel.onMenuItemClicked(menuDefinition)
        }

        override fun onNavigationIconClicked() {
            viewModel.onNavigationIconClicked()
        }

        override fun onQueryChanged(query: String?): Boolean = false

        override fun onQuerySubmitted(query: String?): Boolean = false

        override fun onSuggestionClicked(suggestion: String) {
        }
    }
}

/**
 * Matches one or more whitespace characters, so runs of spaces or newlines count as a single
 * separator.
 */
private val allWhiteSpaces = Regex("\\s+")

// count of whitespace separated parts and count of characters
fun createClipStats(text: CharSequence): CharSequence =
        with(if (text.isBlank()) 0 else text.trim().split(allWhiteSpaces).size) {
            "$this / ${text.length}"
        }
