/*
 * Backs the screen that shows or edits one text clip. Clip fields are cached locally:
 * watchClipChanges fills them from the repository, and title or text edits write them back through
 * createOrUpdateClip once typing has paused for 500 ms. Each text change also queries actions on
 * bgDispatcher, which refreshes the automatic content tags and the preview. updateView picks a
 * read-only or an editing state from clipUri and inEditMode. Back and navigation presses leave
 * edit mode first, and a second press finishes through editClipChannel.
 */
package de.renbebex.clipboardactions.v2.modules.edit

import android.net.Uri

import de.renbebex.clipboardactions.cliphandler.AutoTagAction
import de.renbebex.clipboardactions.cliphandler.ClipAction
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.v2.bgDispatcher
import de.renbebex.clipboardactions.v2.launch
import de.renbebex.clipboardactions.v2.modules.main.EditClipParams
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository
import de.renbebex.clipboardactions.v2.views.MenuDefinition
import de.renbebex.clipboardactions.v2.views.MenuDefinitionItem

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.withContext

import org.bralatra.core.BackPressHandling
import org.bralatra.core.SingleUpdateViewModel

import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

class EditClipViewModel(
        params: EditClipParams,
        private val clipboardRepository: ClipboardRepository,
        private val editClipChannel: EditClipChannel) : SingleUpdateViewModel<EditClipViewUpdate>(), BackPressHandling {

    private val defaultMenu = listOf(
            MenuDefinition.TAGS,
            MenuDefinition.COPY,
            MenuDefinition.DELETE
    )

    private var clipUri: Uri? = null
    private var clipCreation: Date? = null
    private var clipText: String? = null
    private var clipTitle: String? = null
    /**
     * User-assigned tags. They are kept apart from content tags so that updateActions can replace
     * only the automatic ones.
     */
    private var tags: Set<Tag.Custom> = setOf()

    private var autotags: Set<Tag.Content> = setOf()

    /**
     * The init block replaces this default with params.inEditMode.
     */
    private var inEditMode: Boolean = true

    /**
     * Every title or text change emits here. The debounce means only the last change in a burst
     * triggers a save.
     */
    private val textObservable = PublishSubject.create<Unit>()

    override val initialViewUpdate: EditClipViewUpdate
        get() = EditClipViewUpdate.Loading

    init {
        // Persist text and title changes once typing has paused
        textObservable.debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    createOrUpdateClip()
                }
        addSource(clipboardRepository.observePrimaryClip()) {

        }

        clipUri = params.clipUri
        inEditMode = params.inEditMode

        // With no URI yet, nothing is watched until the first save creates the clip.
        clipUri?.let {
            watchClipChanges(it)
        }
        updateView()
    }

    private fun createOrUpdateClip() {
        val uri = clipUri
        if (uri == null) {
            // The first save of an unsaved clip creates it. If no URI comes back, clipUri stays
            // null and the next pause in typing tries again. A title typed before it is saved
            // right after, so the watcher does not load an empty one over it.
            val newUri = clipboardRepository.createNewClip(clipText ?: "")
            newUri?.let {
                watchClipChanges(it)
            }
            clipUri = newUri
            if (newUri != null && !clipTitle.isNullOrEmpty()) createOrUpdateClip()
        } else {
            // The creation date falls back to now if the clip was never loaded. The modified date
            // is always the current time.
            clipboardRepository.updateClip(Clip(
                    clipText ?: "",
                    combinedTags(),
                    clipTitle ?: "",
                    Clip.Type.TEXT,
                    clipCreation ?: Date(),
                    Date(System.currentTimeMillis()),
                    uri, -1
            ))
        }
    }

    fun onEditTextClicked() {
        if (!inEditMode) {
            inEditMode = true
            updateView()
        }
    }


    private var actions: List<AutoTagAction>? = null


    private fun updateView() {
        // A clip that has no URI yet always shows the editor, even when inEditMode is false.
        setViewUpdate(if (clipUri != null && !inEditMode) {
            // The preview comes from the first action that is a ClipAction with a non-null
            // preview. It is null while actions is still null.
            EditClipViewUpdate.ShowClip(
                    clipText,
                    clipTitle,
                    clipCreation ?: Date(),
                    actions,
                    combinedTags(),
                    defaultMenu,
                    actions?.firstOrNull { it is ClipAction && it.preview != null }.let { it as? ClipAction }?.preview

            )
        } else {
            EditClipViewUpdate.EditClip(
                    clipText,
                    clipTitle,
                    clipCreation ?: Date(),
                    actions,
                    combinedTags(),
                    defaultMenu
            )
        })
    }

    /**
     * A set union, so a tag present in both sets appears once.
     */
    private fun combinedTags() = tags + autotags

    private fun watchClipChanges(clipUri: Uri) {
        // A null clip means it no longer exists, so editing ends. This is also how a DELETE from
        // the menu closes the screen.
        addSource(clipboardRepository.clip(clipUri)) { clip ->
            if (clip == null) {
                editClipChannel.finishEdit()
            } else {
                clipText = clip.text
                clipTitle = clip.title
                clipCreation = clip.creation
                autotags = clip.tags.filterIsInstance<Tag.Content>().toSet()
                tags = clip.tags.filterIsInstance<Tag.Custom>().toSet()
                // refresh is true so the recomputed tags and actions get rendered. Because of
                // lastActionText, this only happens when the stored text differs from the last
                // text queried.
                updateActions(clip, true)
                updateView()
            }

        }
    }

    fun onTitleChanged(newTitle: CharSequence) {
        // An unchanged value emits nothing, so no save is scheduled.
        if (newTitle.toString() != clipTitle) {
            clipTitle = newTitle.toString()
            textObservable.onNext(null)
        }
    }

    fun onTextChanged(newText: CharSequence) {
        if (newText.toString() != clipText) {
            clipText = newText.toString()
            clipUri?.let {
                // Actions are only recomputed once the clip has a URI. refresh stays false, so the
                // results show on the next updateView.
                updateActions(Clip(newText.toString(), combinedTags(), "", Clip.Type.TEXT, Date(), Date(), it, 0))
            }
            textObservable.onNext(null)
        }
    }

    /**
     * The text of the last action query. Repeats of the same text skip the background call.
     */
    private var lastActionText = ""


    private fun updateActions(clip: Clip, refresh: Boolean = false) {
        if (clip.text != lastActionText) {
            lastActionText = clip.text

            launch {
                actions = withContext(bgDispatcher) {
                    clipboardRepository.actions(clip)
                }

                // The !! holds because actions was assigned on the line above.
                val newAutoTags = actions!!.mapNotNull {
                    it.autoTag?.let {
                        Tag.Content(it)
                    }
                }.toSet()
                // Content tags whose contentTag is not an auto tag survive. Auto tags are replaced
                // wholesale by those derived from the new actions, so stale auto tags disappear.
                val filteredTags = autotags.filter {
                    !it.contentTag.isAutoTag
                }
                autotags = newAutoTags + filteredTags
                if (refresh) {
                    updateView()
                }
            }
        }
    }


    /**
     * Each action needs clipUri, so clicks before the first save do nothing.
     */
    fun onMenuItemClicked(menuDefinition: MenuDefinitionItem) {
        when (menuDefinition) {
            MenuDefinition.TAGS -> {
                clipUri?.let {
                    editClipChannel.editTags(it)
                }
            }
            MenuDefinition.COPY -> {
                val text = clipText
                if (text != null) {
                    clipUri?.let {
                        // Copies a transient clip with an empty title. Only its text and tags come
                        // from the current state.
                        clipboardRepository.setPrimaryClip(Clip(text, combinedTags(), "", Clip.Type.TEXT, Date(), Date(), it, 0))
                    }
                }
            }
            MenuDefinition.DELETE -> {
                clipUri?.let {
                    clipboardRepository.deleteClip(it)
                }
            }
            else -> TODO("Not suppoted action $menuDefinition")
        }
    }

    fun onNavigationIconClicked() {
        when {
            inEditMode -> {
                inEditMode = false
                updateView()
            }
            else -> editClipChannel.finishEdit()
        }
    }

    override fun onBackPress(): Boolean {
        onNavigationIconClicked()
        // Always consumes the back press. The first press leaves edit mode, and a press outside
        // edit mode finishes.
        return true
    }

}
