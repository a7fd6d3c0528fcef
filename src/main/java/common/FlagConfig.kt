/*
 * Holds a flag set and named flag groups, with the groups copied into an insertion-ordered map.
 */
package common

class FlagConfig(val flags: Set<String>, map: Map<String, Set<String>>) {
    val flagGroups: LinkedHashMap<String, Set<String>>

    init {
        // Copy the given groups into an insertion-ordered map.
        val groups = LinkedHashMap<String, Set<String>>()

        for (entry in map.entries) {
            groups.put(entry.key, entry.value)
        }

        flagGroups = groups
    }

    companion object {
        /**
         * EMPTY is a shared instance with no flags and no groups.
         */
        @JvmField
        val EMPTY = FlagConfig(emptySet(), emptyMap())
    }
}
