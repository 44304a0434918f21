package de.renbebex.clipboardactions.v2.repositories

data class SpecificIdsTableProjection(
    val ids: LongArray,
    val orderBy: TableProjection
) :
    TableProjection {

    override fun where(startWithWhere: Boolean): Pair<String, Array<String>?> {
        // Ids [3, 7] give "_id = 3 or _id = 7"; with no ids the predicate matches no row.
        val predicate = (if (ids.isEmpty()) "0" else ids.map { "_id = $it" }.reduce { acc, s -> "$acc or $s" }).let {
            if (startWithWhere)
                "where $it"
            else
                it
        }

        // Ids are written inline as numbers, so no selection arguments are returned.
        return Pair(predicate, null)
    }

    override fun orderBy(): String? {
        return orderBy.orderBy()
    }
}
