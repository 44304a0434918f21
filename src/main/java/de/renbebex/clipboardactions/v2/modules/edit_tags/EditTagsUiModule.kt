/*
 * Binds the tag editing layout to EditTagsViewModel. The view model is built from the embedded
 * dependencies and the screen params, and the layout is inflated without attaching it to the
 * container. onInitView sets up a TagsAdapter whose clicks go back to the view model. Each List
 * update refills the adapter and rebuilds the toolbar with a search view, routing navigation,
 * submit and text changes to the view model. The adapter and view fields are lateinit and set only
 * in onInitView, so an update handled before it would throw.
 */
package de.renbebex.clipboardactions.v2.modules.edit_tags

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.v2.embeddedDependencies
import de.renbebex.clipboardactions.v2.modules.main.EditTagsParams
import de.renbebex.clipboardactions.v2.views.MenuDefinition
import de.renbebex.clipboardactions.v2.views.MenuDefinitionItem
import de.renbebex.clipboardactions.v2.views.MenuListener
import de.renbebex.clipboardactions.v2.views.setMenu
import org.bralatra.core.UiModule
import org.bralatra.resources.lazyString

class EditTagsUiModule(params: EditTagsParams) : UiModule<EditTagsViewUpdate, EditTagsViewModel,
        EditTagsParams>(params) {

    private lateinit var adapter: TagsAdapter

    private lateinit var view: View

    override fun getViewModelClass(params: EditTagsParams): Class<EditTagsViewModel> {
        return EditTagsViewModel::class.java
    }

    override fun onCreateViewModel(params: EditTagsParams): EditTagsViewModel {

        val embeddedDependencies = embeddedDependencies(context)
        return EditTagsViewModel(
                params,
                embeddedDependencies.clipboardRepository,
                embeddedDependencies.preferenceHelper,
                embeddedDependencies.editTagsChannel
        )

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
    Bundle?): View {

        return inflater.inflate(R.layout.v2_edit_tags, container, false)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        this.view = view

        adapter = TagsAdapter(context, object : TagsAdapter.ItemInteraction {
            override fun onItemClicked(tag: Tag) {
                viewModel.onItemClicked(tag)
            }
        })
        // The list and its linear layout manager are set once here; later updates only change the
        // adapter's items.
        view.findViewById<RecyclerView>(R.id.tag_list).adapter = adapter
        view.findViewById<RecyclerView>(R.id.tag_list).layoutManager = LinearLayoutManager(context)
    }

    override fun onViewUpdate(viewUpdate: EditTagsViewUpdate) {
        when (viewUpdate) {

            is EditTagsViewUpdate.List -> {
                // newTag is the view model's current query as a Tag.Custom, or null when the query
                // is blank; the adapter gets it next to the filtered tags and the selection.
                adapter.updateItems(viewUpdate.newTag, viewUpdate.tags, viewUpdate.selected)

                view.findViewById<Toolbar>(R.id.toolbar)
                        .setNavigationIcon(R.drawable.ic_arrow_left)
                // The toolbar menu is set anew on every List update, with the search field filled
                // from newTag, so the field is empty whenever the view model's query is blank.
                view.findViewById<Toolbar>(R.id.toolbar).setMenu(
                        listOf(MenuDefinition.SEARCH_VIEW),
                        object : MenuListener {
                            override fun onNavigationIconClicked() {
                                viewModel.onNavigationClicked()
                            }

                            // Suggestion and menu item clicks are ignored here.
                            override fun onSuggestionClicked(suggestion: String) {
                            }

                            // The view model's onQuerySubmitted always returns true, so every
                            // submit counts as handled.
                            override fun onQuerySubmitted(s: String?): Boolean {
                                return viewModel.onQuerySubmitted(s)
                            }

                            override fun onQueryChanged(s: String?): Boolean {
                                viewModel.onQueryChanged(s)
                                return true
                            }

                            override fun onMenuItemClicked(menuDefinition: MenuDefinitionItem) {
                            }
                        },
                        query = viewUpdate.newTag?.toDbString() ?: "",
                        queryHint = lazyString(R.string.toolbar_hint_tag_search)
                )

            }
        }
    }


}
