// Stand-in for com.google.firebase:firebase-database's DataSnapshot: a node of nested
// Map/List/primitive values.
package com.google.firebase.database

class DataSnapshot(val key: String?, private val value: Any?) {
    fun exists(): Boolean = value != null

    fun child(path: String): DataSnapshot = path.split('/').filter { it.isNotEmpty() }
        .fold(this) { node, k -> DataSnapshot(k, node.entries().firstOrNull { it.first == k }?.second) }

    val children: Iterable<DataSnapshot> get() = entries().map { DataSnapshot(it.first, it.second) }

    private fun entries(): List<Pair<String, Any?>> = when (value) {
        is Map<*, *> -> value.entries.map { it.key.toString() to it.value }
        is List<*> -> value.mapIndexedNotNull { i, v -> v?.let { i.toString() to it } }
        else -> emptyList()
    }

    /**
     * Any other class gives the value only if it already has that type, and otherwise null,
     * whereas the SDK maps objects into classes.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getValue(valueType: Class<T>): T? = when (valueType.kotlin.javaObjectType) {
        Long::class.javaObjectType -> (value as? Number)?.toLong()
        Double::class.javaObjectType -> (value as? Number)?.toDouble()
        Int::class.javaObjectType -> (value as? Number)?.toInt()
        else -> value?.takeIf { valueType.kotlin.javaObjectType.isInstance(it) }
    } as T?
}
