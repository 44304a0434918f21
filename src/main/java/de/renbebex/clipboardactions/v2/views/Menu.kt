/*
 * Builds Android menus from MenuDefinitionItem lists, for a Toolbar or a drawer NavigationView,
 * and forwards clicks and search events to a MenuListener. Both public setMenu extensions call the
 * private setMenu. It walks the definitions in order, recurses into each SubMenuItem, adds missing
 * entries through addListMenuItem, then removes entries whose id is no longer defined. Calling it
 * again syncs the existing menu instead of rebuilding it: present items are kept and only the
 * search view's query and hint are refreshed.
 */
package de.renbebex.clipboardactions.v2.views

import android.database.MatrixCursor
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.cursoradapter.widget.CursorAdapter
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import de.renbebex.clipboardactions.R
import java.util.Locale
import org.bralatra.resources.lazyString

fun Toolbar.setMenu(
    menuDefinitions: List<MenuDefinitionItem>,
    listener: MenuListener,
    query: CharSequence? = null,
    suggestions: List<String> = listOf(),
    queryHint: CharSequence = lazyString(R.string.toolbar_hint_search),
) {
    setMenu(
        menu,
        menuDefinitions,
        listener = listener,
        query = query,
        suggestions = suggestions,
        queryHint = queryHint,
    )
    // Clicks are matched by id against the top-level definitions only; returning true marks every
    // click as consumed, even one with no matching definition.
    setOnMenuItemClickListener { menuItem ->
        dismissPopupMenus()
        val item = menuDefinitions.firstOrNull { menuItem.itemId == it.id }
        item?.let {
            listener.onMenuItemClicked(item)
        }
        true
    }
    setNavigationOnClickListener {
        listener.onNavigationIconClicked()
    }
}

fun NavigationView.setMenu(
    drawerLayout: DrawerLayout,
    menuDefinitions: List<MenuDefinitionItem>,
    listener: MenuListener,
    query: CharSequence? = null,
    suggestions: List<String> = listOf(),
    queryHint: CharSequence = lazyString(R.string.toolbar_hint_search),
) {
    setMenu(
        menu = menu,
        menuDefinitions,
        listener = listener,
        query = query,
        suggestions = suggestions,
        queryHint = queryHint,
    )
    setNavigationItemSelectedListener { menuItem ->
        val item = menuDefinitions.flatMap {
            if (it is SubMenuItem) {
                it.subMenuItems
            } else {
                listOf(it)
            }
        }.firstOrNull { menuItem.itemId == it.id }
        item?.let {
            listener.onMenuItemClicked(item)
        }
        drawerLayout.closeDrawers()
        true
    }
}

private fun setMenu(
    menu: Menu,
    menuDefinitions: List<MenuDefinitionItem>,
    listener: MenuListener,
    query: CharSequence?,
    suggestions: List<String>,
    queryHint: CharSequence,
) {
    menuDefinitions.forEachIndexed { index, menuDefinitionItem ->
        if (menuDefinitionItem is SubMenuItem) {
            // Group id and item id are both the definition id; the list index sets the order. A
            // submenu already present by id is kept.
            val subMenu = menu.findItem(menuDefinitionItem.id)?.subMenu ?: menu.addSubMenu(
                menuDefinitionItem.id,
                menuDefinitionItem.id,
                index,
                menuDefinitionItem.title.toString().uppercase(Locale.getDefault())
            )

            // Recursing applies the same add-and-remove sync to the submenu's own items.
            setMenu(
                subMenu,
                menuDefinitionItem.subMenuItems,
                listener,
                query,
                suggestions = suggestions,
                queryHint = queryHint,
            )
        } else {
            addListMenuItem(menu, menuDefinitionItem, index, listener, query, suggestions, queryHint)
        }
    }

    // Runs after the adds, so only ids absent from this level's definitions are dropped.
    clearUnusedItems(menu, menuDefinitions)
}

/**
 * Collects all ids first and removes afterwards, so removals don't shift the indices still being
 * read.
 */
private fun clearUnusedItems(
    menu: Menu,
    menuDefinitions: List<MenuDefinitionItem>
) {
    (0 until menu.size())
        .map { menu.getItem(it).itemId }
        .filter { id -> menuDefinitions.none { it.id == id } }
        .forEach { menu.removeItem(it) }
}

/**
 * Adds one definition to the menu, or, when an item with its id exists, leaves it alone apart from
 * syncing the search view's query and hint. A new search item gets an expanded SearchView whose
 * suggestions are filtered as the user types.
 */
private fun addListMenuItem(
    menu: Menu,
    menuDefinition: MenuDefinitionItem,
    index: Int,
    listener: MenuListener,
    query: CharSequence?,
    suggestions: List<String>,
    queryHint: CharSequence,
) {
    val existingItem = menu.findItem(menuDefinition.id)
    if (existingItem != null) {
        if (menuDefinition === MenuDefinition.SEARCH_VIEW) {
            val searchView = existingItem.actionView as? SearchView
            searchView?.let {
                // Each value is set only when its text differs, so an unchanged query is not
                // re-set on every sync.
                if (searchView.query.toString() != query) {
                    searchView.setQuery(query, false)
                }
                if (searchView.queryHint.toString() != queryHint) {
                    searchView.queryHint = queryHint
                }
            }
        }
        return
    }
    val menuItem = menu.add(0, menuDefinition.id, index, menuDefinition.title)
    menuDefinition.icon?.let(menuItem::setIcon)

    if (menuDefinition.isSearch) {
        menuItem.setActionView(R.layout.v2_search_view)
        val searchView = menuItem.actionView
                as SearchView

        // Rebuilds the suggestion cursor by case-insensitive substring match; for suggestions
        // Work, Homework, Mail and t "WOR" it yields rows (0, Work) and (1, Homework).
        // CursorAdapter needs the _id column, and changeCursor closes the previous cursor.
        val populateAdapter = { t: String ->
            val cursor = MatrixCursor(arrayOf("_id", "tags"))
            suggestions
                .filter { it.lowercase(Locale.getDefault()).contains(t.lowercase(Locale.getDefault())) }
                .forEachIndexed { i: Int, s: String -> cursor.addRow(arrayOf<Any>(i, s)) }
            searchView.suggestionsAdapter.changeCursor(cursor)
        }

        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false)
        searchView.isIconified = false

        query?.let { searchView.setQuery(it, false) }
        searchView.queryHint = queryHint

        val viewTo = intArrayOf(android.R.id.text1)

        // Must be set before populateAdapter first runs, since that lambda reads
        // suggestionsAdapter; each row shows the tags column in text1.
        searchView.suggestionsAdapter = SimpleCursorAdapter(
            searchView.context,
            android.R.layout.simple_list_item_1, null, arrayOf("tags"), viewTo,
            CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        )

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String?): Boolean {
                return listener.onQuerySubmitted(s)
            }

            override fun onQueryTextChange(s: String?): Boolean {
                s?.let(populateAdapter)
                return listener.onQueryChanged(s)
            }
        })

        searchView.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
            override fun onSuggestionSelect(position: Int): Boolean {
                return false
            }

            override fun onSuggestionClick(position: Int): Boolean {
                // getItem returns the cursor moved to the clicked row, whose column 1 holds the
                // tags text; returning true stops SearchView handling the click itself.
                val cursor = searchView.suggestionsAdapter.getItem(position) as MatrixCursor
                val selection = cursor.getString(1)
                listener.onSuggestionClicked(selection)
                return true
            }
        })

        // The nullable cast skips the threshold line if the text view is not found.
        val autoComplete =
            searchView.findViewById<View>(androidx.appcompat.R.id.search_src_text) as AutoCompleteTextView?

        autoComplete?.threshold = 0

        // An empty filter matches every suggestion, so the list starts full.
        populateAdapter("")

        // Focus is requested in a later pass of the UI message queue, after this setup finishes.
        searchView.post(searchView::requestFocusFromTouch)
    }

    // Items with showNever go to the overflow menu; all others always show on the bar.
    val showAsAction = if (menuDefinition.showNever.not()) {
        MenuItem.SHOW_AS_ACTION_ALWAYS
    } else {
        MenuItem.SHOW_AS_ACTION_NEVER
    }

    menuItem.setShowAsAction(showAsAction)
}
