// Stand-in for com.google.firebase:firebase-firestore's DocumentSnapshot: one document's fields
// (null data = the document does not exist).
package com.google.firebase.firestore

class DocumentSnapshot(val id: String, private val data: Map<String, Any?>?) {
    fun exists(): Boolean = data != null

    /**
     * A field that is not a number gives null here, where Firestore throws.
     */
    fun getLong(field: String): Long? = (data?.get(field) as? Number)?.toLong()

    fun getString(field: String): String? = data?.get(field) as? String

    /** A new instance from the class's no-argument constructor, its fields set from the document. */
    fun <T> toObject(valueType: Class<T>): T? {
        val fields = data ?: return null
        val obj = valueType.getDeclaredConstructor().newInstance()
        // Only the class's own fields are set, while Firestore also maps setters and inherited
        // fields.
        for (f in valueType.declaredFields) {
            val v = fields[f.name] ?: continue
            f.isAccessible = true
            f.set(obj, when (f.type) {
                java.lang.Double.TYPE, java.lang.Double::class.java -> (v as Number).toDouble()
                java.lang.Long.TYPE, java.lang.Long::class.java -> (v as Number).toLong()
                Integer.TYPE, Integer::class.java -> (v as Number).toInt()
                else -> v
            })
        }
        return obj
    }
}
