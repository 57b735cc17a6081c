package com.example.impulsetraddingv2.data

/**
 * One account as the server describes it (see AccountRepository.mapToAccount).
 */
data class UserAccount(
    val username: String = "",
    val role: String = Role.FREE.name,
    val referredBy: String = "",
    val binanceId: String = "",
    val registrationDate: Long = 0L,
    val vipSince: Long = 0L,
    val vipUntil: Long = 0L,
    val trial: Boolean = false,
    val createdAt: Long = 0L,
    val deviceId: String = "",
    val promoPrice: Double = 0.0,
    val promoPriceUntil: Long = 0L,
    val aiUnlimited: Boolean = false,
    val telegramUserId: Long = 0L,
    val telegramUsername: String = "",
    val telegramFirstName: String = "",
    val sessionToken: String = ""
) {
    /** Unknown role strings fall back to FREE rather than throwing. */
    val roleEnum: Role
        get() = runCatching { Role.valueOf(role) }.getOrDefault(Role.FREE)

    val hasTelegramLinked: Boolean get() = telegramUserId != 0L
}
