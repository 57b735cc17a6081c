/*
 * Immutable named set of risk limits: stake percent, sessions, entries and losses.
 */
package com.example.impulsetraddingv2

data class RiskProfile(
    val name: String,
    val riskPercent: Double,
    val sessions: Int,
    val entriesPerSession: Int,
    val maxNegativePerSession: Int,
    val maxDailyLossPercent: Double
)
