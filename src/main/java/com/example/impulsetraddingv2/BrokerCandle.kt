/*
 * One immutable candle record: open time plus open, high, low and close values.
 */
package com.example.impulsetraddingv2

data class BrokerCandle(
    val openTime: Long,
    val open: Double,
    val high: Double,
    val low: Double,
    val close: Double
)
