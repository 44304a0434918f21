// Stand-in for androidx.recyclerview:recyclerview-selection, which no registry here serves:
// only the members this app calls, written from its callers.
package androidx.recyclerview.selection

/**
 * The key type a tracker stores.
 */
class StorageStrategy<K> private constructor(val type: Class<K>) {
    companion object {
        fun createLongStorage(): StorageStrategy<Long> = StorageStrategy(Long::class.javaObjectType)
    }
}
