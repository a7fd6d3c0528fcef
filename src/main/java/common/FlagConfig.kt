package common

class FlagConfig(val flags: Set<String>, map: Map<String, Set<String>>) {
    val flagGroups: LinkedHashMap<String, Set<String>>

    init {
        // Copy the given groups into an insertion-ordered map.
        val map1 = LinkedHashMap<String, Set<String>>()

        // Later changes to the passed map do not affect flagGroups; the value sets are shared.
        for (entry in map.entries) {
            map1.put(entry.key, entry.value)
        }

        flagGroups = map1
    }

    companion object {
        @JvmField
        val EMPTY = FlagConfig(emptySet(), emptyMap())
    }
}
