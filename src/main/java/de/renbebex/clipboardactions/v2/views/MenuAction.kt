/*
 * Fixed set of menu action kinds; declaration order gives ordinals.
 */
package de.renbebex.clipboardactions.v2.views

enum class MenuAction {
    EDIT,
    COPY,
    DELETE,
    ARCHIVE,
    UNDELTE,
    UNARCHIVE,
    TAG,
}
