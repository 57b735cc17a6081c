package com.example.impulsetraddingv2.data

/**
 * Account roles. The names are what the server receives and sends.
 */
enum class Role { FREE, VIP, SOCIO, ADMIN }
