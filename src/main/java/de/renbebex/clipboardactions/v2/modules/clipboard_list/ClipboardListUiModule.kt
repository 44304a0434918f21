/*
 * Runs the clipboard list screen. It builds the list view model from `mainDependencies` and the
 * view model of a `DialogModule`, inflates the layout, and connects the adapter, the swipe
 * callback and the floating button to that view model. `onViewUpdate` then redraws the screen for
 * one of three update kinds. `Empty` shows a clickable placeholder. `List` shows selectable clips
 * and disables swiping while a selection exists. `SearchList` shows clips that cannot be selected,
 * with the query in the toolbar menu. `view`, `clipAdapter` and `callback` are set in
 * `onInitView`, which must run before any update or listener that reads them.
 */
package de.renbebex.clipboardactions.v2.modules.clipboard_list

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.v2.gone
import de.renbebex.clipboardactions.v2.mainDependencies
import de.renbebex.clipboardactions.v2.modules.main.ClipboardListParams
import de.renbebex.clipboardactions.v2.views.MenuAction
import de.renbebex.clipboardactions.v2.views.MenuDefinitionItem
import de.renbebex.clipboardactions.v2.views.MenuListener
import de.renbebex.clipboardactions.v2.views.setMenu
import de.renbebex.clipboardactions.v2.visible

import org.bralatra.core.CompositeUiModule
import org.bralatra.core.DialogModule
import org.bralatra.core.UiModule

/**
 * A composite module whose only support module is `dialogModule`.
 */
class ClipboardListUiModule(
        params: ClipboardListParams
) : CompositeUiModule<ClipboardListUpdate, ClipboardListViewModel, ClipboardListParams>(params) {
    override fun getViewModelClass(params: ClipboardListParams): Class<ClipboardListViewModel> =
            ClipboardListViewModel::class.java

    /**
     * This is the same `DialogModule` instance whose view model is passed into the list view
     * model, so the composite base and the list logic share one dialog module.
     */
    override val supportModules: Set<UiModule<*, *, *>>
        get() = setOf(dialogModule)

    /**
     * Every collaborator except the dialog view model comes from `mainDependencies(context)`.
     */
    override fun onCreateViewModel(params: ClipboardListParams): ClipboardListViewModel {
        val dependencies = mainDependencies(context)
        return ClipboardListViewModel(
                dependencies.clipboardRepository,
                dependencies.systemRepository,
                dependencies.clipboardListChannel,
                dependencies.preferenceHelper,
                dependencies.settingsRepository,
                dialogModule.viewModel,
                dependencies.settingsKeys
        )
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?,
                              moduleViews: Map<UiModule<*, *, *>, View>
    ): View = inflater.inflate(R.layout.v2_clipboard_list, container, false)

    /**
     * This is `lateinit`, so `onViewUpdate`, `setupTags` and `menuListener` throw if they run
     * before `onInitView` has stored the root view.
     */
    private lateinit var view: View

    /**
     * Created once in `onInitView` and reused by every update, which only swaps its data and
     * selection state.
     */
    private lateinit var clipAdapter: ClipboardListAdapter
    /**
     * Swipe handling is switched off by `List` updates while clips are selected and switched back
     * on when the selection is empty.
     */
    private lateinit var callback: DefaultSwipeCallback
    /**
     * This is the title runnable most recently posted by a `List` update. It is removed at the
     * start of every `onViewUpdate`, so a delayed title from an older update cannot overwrite a
     * newer screen.
     */
    private var pendingTitle: Runnable? = null
    
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        this.view = view
        val preferenceHelper = mainDependencies(context).preferenceHelper

        // Passes adapter events straight through to the view model with no handling of its own.
        val itemInteractions = object : ClipboardListAdapter.ItemInteractions {
            override fun onSelectionChanged(selectedUris: List<Long>) =
                    viewModel.onListItemSelectionChanged(selectedUris)

            override fun onItemClicked(clip: Clip) =
                    viewModel.onItemClicked(clip)

            override fun onMenuShown(clip: Clip) =
                    viewModel.onMenuShown(clip)

            override fun onMenuActionClicked(clip: Clip, menuAction: MenuAction) =
                    viewModel.onMenuActionClicked(clip, menuAction)
        }

        val clipboardList = view.findViewById<RecyclerView>(R.id.clipboard_list)

        // The swipe configuration and the number of visible lines are read only here, so
        // preference changes take effect only the next time the view is initialised.
        val swipeConfig = preferenceHelper.swipeConfiguration()
        val numberOfLines = preferenceHelper.visibleLinesInList

        clipAdapter = ClipboardListAdapter(context, itemInteractions, clipboardList, swipeConfig, numberOfLines)
        clipboardList.layoutManager = CustomLinearLayoutManager(clipboardList.context)
        clipboardList.adapter = clipAdapter
        clipAdapter.initTracker()

        clipboardList.isFocusable = false

        // Each swipe result is a pair, and its two parts become the two arguments of
        // `onSwipeAction`.
        callback = DefaultSwipeCallback(clipAdapter) { viewModel.onSwipeAction(it.first, it.second) }

        // Both the touch helper and the list are assigned to the callback before `enable(true)` is
        // called.
        callback.itemTouchHelper = ItemTouchHelper(callback)
        callback.recycleViewer = clipboardList

        callback.enable(true)

        // FAB
        val newClipView = view.findViewById<FloatingActionButton>(R.id.new_clip_fab)

        // The button only reports the click. Its icon is chosen later by `List` updates.
        newClipView.setOnClickListener { viewModel.onActionButtonClicked() }
    }

    /**
     * The toolbar and side menu are looked up again on every update instead of being cached.
     */
    override fun onViewUpdate(viewUpdate: ClipboardListUpdate) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val sideMenu = view.findViewById<NavigationView>(R.id.navigation_menu)
        // A title still pending from an earlier list update is dropped: each update sets its own.
        toolbar.removeCallbacks(pendingTitle)

        when (viewUpdate) {
            is ClipboardListUpdate.Empty -> {
                val clipboardList = view.findViewById<RecyclerView>(R.id.clipboard_list)
                clipboardList.gone()

                val emptyListView = view.findViewById<TextView>(R.id.emptylist_placeholder)
                emptyListView.visible()
                emptyListView.setText(viewUpdate.placeHolderText)
                emptyListView.setOnClickListener {
                    viewModel.onPlaceHolderClick()
                }

                // A `menuIcon` of 0 means no icon, so the navigation icon is cleared instead of
                // being set from a resource.
                if (viewUpdate.menuIcon != 0)
                    toolbar.setNavigationIcon(viewUpdate.menuIcon)
                else
                    toolbar.navigationIcon = null

                toolbar.title = viewUpdate.title
                toolbar.setMenu(viewUpdate.menuDefinitions, menuListener)

                setupTags(viewUpdate.searchTags)
            }
            is ClipboardListUpdate.List -> {
                // The list is in selection mode when any URI is selected or everything is
                // selected. For example, `selectedUris` of `[3]` gives `menuEnabled` true and
                // `callback.enable(false)`, so swipes cannot act on rows while the selection menu
                // is shown.
                val menuEnabled = viewUpdate.selectedUris.isNotEmpty() || viewUpdate.allSelected
                callback.enable(!menuEnabled)

                val clipboardList = view.findViewById<RecyclerView>(R.id.clipboard_list)
                clipboardList.visible()

                val emptyListView = view.findViewById<TextView>(R.id.emptylist_placeholder)
                emptyListView.gone()

                // New cursor data goes through `executeSafe`, so item animations are detached if
                // the list is mid-scroll.
                view.findViewById<RecyclerView>(R.id.clipboard_list).executeSafe {
                    clipAdapter.updateData(viewUpdate.cursor, viewUpdate.actionsForClips, viewUpdate.primaryClip)
                }

                // Selection is allowed only in this branch. `SearchList` turns it off and clears
                // `allSelected`.
                clipAdapter.canSelect = true
                clipAdapter.allSelected = viewUpdate.allSelected
                clipAdapter.updateSelections(viewUpdate.selectedUris)

                if (viewUpdate.menuIcon != 0)
                    toolbar.setNavigationIcon(viewUpdate.menuIcon)
                else
                    toolbar.navigationIcon = null

                // The title is applied 350 ms later. For example, if two `List` updates arrive 100
                // ms apart, the first runnable is removed by the second call and only the second
                // title is shown.
                pendingTitle = Runnable { toolbar.title = viewUpdate.title }.also { toolbar.postDelayed(it, 350) }
                toolbar.setMenu(viewUpdate.menuDefinitions, menuListener)
                // Only `List` updates fill the side menu. The other update kinds leave it as it
                // was.
                sideMenu.setMenu(view.findViewById<DrawerLayout>(R.id.navigation_menu_container),
                        viewUpdate.sideMenuDefinitions, menuListener)

                setupTags(viewUpdate.searchTags)

                // The floating button shows the combine icon when `isCombine` is true and the plus
                // icon otherwise.
                view.findViewById<FloatingActionButton>(R.id.new_clip_fab).setImageDrawable(context.resources
                        .getDrawable(if (viewUpdate.isCombine) R.drawable.ic_combine_elements else R.drawable.ic_plus))

                (ContextCompat.getSystemService(context, InputMethodManager::class.java))?.hideSoftInputFromWindow(view.applicationWindowToken, 0)
            }
            is ClipboardListUpdate.SearchList -> {
                view.findViewById<RecyclerView>(R.id.clipboard_list).visible()

                val emptyListView = view.findViewById<TextView>(R.id.emptylist_placeholder)
                emptyListView.gone()

                view.findViewById<RecyclerView>(R.id.clipboard_list).executeSafe {
                    clipAdapter.updateData(viewUpdate.cursor, viewUpdate.actionsForClips, viewUpdate.primaryClip)
                }

                // Search results clear the title at once. Any delayed title was already removed at
                // the top of this method, so it cannot come back.
                toolbar.title = null
                if (viewUpdate.menuIcon != 0)
                    toolbar.setNavigationIcon(viewUpdate.menuIcon)
                else
                    toolbar.navigationIcon = null
                // Selection is disabled and the all-selected flag is reset, while earlier selected
                // URIs are not pushed to the adapter here.
                clipAdapter.canSelect = false
                clipAdapter.allSelected = false

                // The search variant of `setMenu` also receives the current query and suggestions
                // so the toolbar can show them.
                toolbar.setMenu(viewUpdate.menuDefinitions, menuListener, viewUpdate.searchQuery, viewUpdate.searchSuggestions)
                setupTags(viewUpdate.searchTags)
            }
        }
    }


    /**
     * Runs [func] with the item animator detached while the list is scrolling.
     */
    fun RecyclerView.executeSafe(func: () -> Unit) {
        // A scroll state other than 0, which is `RecyclerView`'s idle state, means the list is
        // moving. In that case the animator is taken off for the duration of `func` and put back
        // afterwards.
        if (this.scrollState != 0) {
            val tempAnimator = this.itemAnimator
            this.itemAnimator = null
            func()
            this.itemAnimator = tempAnimator
        } else {
            func()
        }
    }

    /**
     * The chips are rebuilt from scratch on every call. An empty list removes all chips and hides
     * the container.
     */
    private fun setupTags(searchTags: List<SearchTerms>) {
        val searchTermsContainer = view.findViewById<FlexboxLayout>(R.id.tags_container)
        searchTermsContainer.removeAllViews()

        if (searchTags.isEmpty()) {
            searchTermsContainer.gone()
        } else {
            val inflater = LayoutInflater.from(context)

            searchTermsContainer.visible()
            searchTags.forEach { searchTerm ->
                val tag = inflater.inflate(R.layout.v2_tag_view_remove, searchTermsContainer, false) as TextView
                // A tag chip shows the tag's `toString()`, and a query chip shows the raw query
                // text.
                tag.text = when (searchTerm) {
                    is SearchTerms.Tag -> searchTerm.tag.toString()
                    is SearchTerms.Query -> searchTerm.query
                }
                tag.setBackgroundResource(R.drawable.search_query_background)

                tag.setOnClickListener {

                    viewModel.onSearchTermClicked(searchTerm)
                }
                // Both kinds of chip report clicks to the view model, but only query chips get a
                // trailing close icon.
                if (searchTerm is SearchTerms.Query) tag.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0)

                searchTermsContainer.addView(tag)
            }
        }
    }

    /**
     * Back presses use the same view model decision as the toolbar navigation icon, and its result
     * tells the caller whether the press was consumed.
     */
    override fun onBackPress(): Boolean {
        return viewModel.onNavigationIconClicked()
    }

    private val menuListener = object : MenuListener {
        override fun onMenuItemClicked(menuDefinition: MenuDefinitionItem) =
                viewModel.onMenuItemClicked(menuDefinition)

        override fun onNavigationIconClicked() {
            // If the view model does not handle the icon, the drawer opens from the start edge,
            // but only when the side menu has visible items.
            if (!viewModel.onNavigationIconClicked()) {
                val sideMenu = view.findViewById<NavigationView>(R.id.navigation_menu)
                if (sideMenu.menu.hasVisibleItems())
                    view.findViewById<DrawerLayout>(R.id.navigation_menu_container).openDrawer(Gravity.START)
            }
        }

        // Query callbacks return the view model's result unchanged.
        override fun onQuerySubmitted(query: String?): Boolean =
                viewModel.onQuerySubmitted(query)

        override fun onQueryChanged(query: String?): Boolean =
                viewModel.onQueryChanged(query)

        override fun onSuggestionClicked(suggestion: String) =
                viewModel.onSuggestionClicked(suggestion)
    }

    /**
     * This is initialised when the module is constructed, because `onCreateViewModel` reads its
     * view model and `supportModules` returns it.
     */
    private val dialogModule = DialogModule()
}
