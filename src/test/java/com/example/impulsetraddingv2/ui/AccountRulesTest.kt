/*
 * Pins the pure account rules on AccountRepository and the RegistrationDateDescending comparator,
 * using hand-built UserAccount values. Each rule is probed on both sides of its boundary. Expiry
 * checks use offsets of one hour from the now captured at construction, which keeps every case
 * clearly before or after the present.
 */
package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.UserAccount
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class AccountRulesTest {
    private val now = System.currentTimeMillis()
    private val hour = 3_600_000L

    @Test
    fun newestRegistrationComesFirst() {
        val accounts = listOf(UserAccount("a", registrationDate = 1L), UserAccount("c", registrationDate = 3L), UserAccount("b", registrationDate = 2L))
        // The largest registrationDate comes first.
        assertEquals(listOf("c", "b", "a"), accounts.sortedWith(RegistrationDateDescending()).map { it.username })
    }

    @Test
    fun membershipRulesAtTheirBoundaries() {
        val admin = UserAccount("root", role = "ADMIN")
        val socio = UserAccount("sofi", role = "SOCIO")
        val vip = UserAccount("leo", role = "VIP")
        with(AccountRepository) {
            // An admin manages anyone. A socio manages only accounts whose referredBy matches its
            // username exactly, so "Sofi" does not count. A VIP manages nobody, not even its own
            // referral.
            assertEquals(listOf(true, true, false, false, false), listOf(
                canManage(admin, UserAccount("x")), canManage(socio, UserAccount("x", referredBy = "sofi")),
                canManage(socio, UserAccount("x", referredBy = "Sofi")), canManage(socio, UserAccount("x")),
                canManage(vip, UserAccount("x", referredBy = "leo"))))

            // For a VIP the label follows vipUntil and falls back to FREE with the default expiry;
            // for a SOCIO a future vipUntil is ignored.
            assertEquals(listOf("VIP activo", "VIP vencido", "FREE", "FREE"), listOf(
                membershipLabel(vip.copy(vipUntil = now + hour)), membershipLabel(vip.copy(vipUntil = now - hour)),
                membershipLabel(vip), membershipLabel(socio.copy(vipUntil = now + hour))))

            // A promo price counts only when it is nonzero and not yet expired.
            assertEquals(listOf(true, false, false), listOf(
                hasActivePromoPrice(UserAccount(promoPrice = 15.0, promoPriceUntil = now + hour)),
                hasActivePromoPrice(UserAccount(promoPrice = 0.0, promoPriceUntil = now + hour)),
                hasActivePromoPrice(UserAccount(promoPrice = 15.0, promoPriceUntil = now - hour))))

            // cal is set to midnight on the first of the current month, so start and end bound the
            // month with end exclusive.
            val cal = Calendar.getInstance().apply {
                set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }
            val start = cal.timeInMillis
            val end = cal.apply { add(Calendar.MONTH, 1) }.timeInMillis
            // The VIP span must overlap the month. A vipUntil exactly at start is not enough, but
            // one millisecond later is. A vipSince one millisecond before end counts, but exactly
            // at end does not.
            assertEquals(listOf(false, false, true, true, false), listOf(
                wasActiveThisMonth(vip),
                wasActiveThisMonth(vip.copy(vipUntil = start)),
                wasActiveThisMonth(vip.copy(vipUntil = start + 1)),
                wasActiveThisMonth(vip.copy(vipSince = end - 1, vipUntil = end + hour)),
                wasActiveThisMonth(vip.copy(vipSince = end, vipUntil = end + hour))))
        }
    }
}
