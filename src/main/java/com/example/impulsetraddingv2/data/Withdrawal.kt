/*
 * Holds one withdrawal record, whose status starts as PENDING unless given.
 */
package com.example.impulsetraddingv2.data

/**
 * Defaults on every property allow a no-argument constructor.
 */
data class Withdrawal(
    val id: String = "",
    val username: String = "",
    val binanceData: String = "",
    val timestamp: Long = 0L,
    val status: String = "PENDING",
    val paidAt: Long = 0L,
    val paidBy: String = ""
)
