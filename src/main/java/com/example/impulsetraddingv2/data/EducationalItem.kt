/*
 * Describes one educational entry with every field defaulted, so it can be built without
 * arguments; the type stays a raw string.
 */
package com.example.impulsetraddingv2.data

data class EducationalItem(
    val id: String = "",
    val title: String = "",
    val type: String = EducationalType.VIDEO.name, // "VIDEO" | "PDF"
    val url: String = "",
    val serverFileName: String = "",
    val fileName: String = "",
    val uploadedAt: Long = 0L,
    val uploadedByName: String = "",
    val uploadedByRole: String = "",
) {
    /**
     * An unknown or mis-cased type such as "AUDIO" yields VIDEO instead of throwing.
     */
    val typeEnum: EducationalType
        get() = runCatching { EducationalType.valueOf(type) }.getOrDefault(EducationalType.VIDEO)

    val hasFile: Boolean get() = url.isNotEmpty()
}
