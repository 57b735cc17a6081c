/*
 * Pairs a list of educational items with a locked flag, defaulting to empty and false.
 */
package com.example.impulsetraddingv2.data

data class EducationalListResult(
    val items: List<EducationalItem> = emptyList(),
    val locked: Boolean = false
)
