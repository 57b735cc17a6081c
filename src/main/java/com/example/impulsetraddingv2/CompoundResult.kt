/*
 * Immutable record of a level number with its investment, profit and total amounts.
 */
package com.example.impulsetraddingv2

data class CompoundResult(
    val level: Int,
    val investment: Double,
    val profit: Double,
    val total: Double
)
