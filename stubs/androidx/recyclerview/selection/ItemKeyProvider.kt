// Stand-in for androidx.recyclerview:recyclerview-selection, which no registry here serves:
// only the members this app calls, written from its callers.
package androidx.recyclerview.selection

/**
 * Maps adapter positions to selection keys and back.
 */
abstract class ItemKeyProvider<K>(val scope: Int) {
    abstract fun getKey(position: Int): K?
    abstract fun getPosition(key: K): Int

    companion object {
        const val SCOPE_MAPPED = 0
        const val SCOPE_CACHED = 1
    }
}
