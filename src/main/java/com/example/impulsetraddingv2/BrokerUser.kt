/*
 * Immutable value pairing an id string with a status string.
 */
package com.example.impulsetraddingv2

data class BrokerUser(
    val id: String,
    val status: String
)
