/*
 * Receives menu events; the Boolean query callbacks become the SearchView listener's return
 * values.
 */
package de.renbebex.clipboardactions.v2.views

interface MenuListener {
    fun onMenuItemClicked(menuItem: MenuDefinitionItem)
    fun onNavigationIconClicked()

    fun onQueryChanged(query: String?): Boolean
    fun onQuerySubmitted(query: String?): Boolean
    fun onSuggestionClicked(suggestion: String)
}
