/*
 * Exercises AccountRepository against the in-memory CloudFunctions backend, which setUp resets so
 * each test starts from a fresh store. Device identity comes from Settings.Secure.ANDROID_ID,
 * which onDevice rewrites to act as a different phone. The tests cover sessions and passwords,
 * admin-only roles, trials, promo codes and paging, and the socio flow of referrals, earnings,
 * withdrawals and Telegram linking. Result failures are compared by exact message, and refused
 * wraps the calls that throw instead of returning a Result.
 */
package com.example.impulsetraddingv2.data

import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import backend.CloudFunctions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AccountRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * AccountRepository is an object, so repo is the shared singleton and all state lives in
     * CloudFunctions.
     */
    private val repo = AccountRepository

    private fun onDevice(id: String) = Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, id)
    private suspend fun login(user: String, pass: String) = repo.login(context, user, pass)
    /**
     * getOrThrow unwraps the UserAccount; every user registered this way gets the same password.
     */
    private suspend fun register(user: String, referredBy: String? = null) =
        repo.register(context, user, "secreto1", referredBy).getOrThrow()
    /**
     * Returns the thrown exception's message, or null when the block completes normally.
     */
    private suspend fun refused(block: suspend () -> Unit) = runCatching { block() }.exceptionOrNull()?.message

    @Before
    fun setUp() {
        CloudFunctions.reset()
        // Set before any login so device binding starts on "phone-1".
        onDevice("phone-1")
    }

    @Test
    fun sessionRegisterLoginDeviceAndPassword() = runBlocking<Unit> {
        // "@Juan " is stored as "juan": the leading @ and trailing space are dropped and the name
        // is lowercased.
        val juan = register("@Juan ")
        assertEquals("juan", juan.username)
        assertEquals(Role.FREE, juan.roleEnum)
        // A session token resolves back to its account until logout.
        assertEquals("juan", repo.getSession(juan.sessionToken)?.username)
        repo.logout(juan.sessionToken)
        assertNull(repo.getSession(juan.sessionToken))
        assertEquals("Ese usuario ya existe.", repo.register(context, "juan", "otra1234", null).exceptionOrNull()?.message)
        assertEquals("El código de referido no existe.", repo.register(context, "ana", "secreto1", "nadie").exceptionOrNull()?.message)

        assertEquals("Usuario o contraseña incorrectos.", login("juan", "mala").exceptionOrNull()?.message)
        // Login matches the username regardless of case.
        val session = login("JUAN", "secreto1").getOrThrow()
        onDevice("phone-2")
        // The account is bound to phone-1, so the same credentials from phone-2 fail until an
        // admin clears the device.
        assertTrue(login("juan", "secreto1").exceptionOrNull()!!.message!!.contains("otro dispositivo"))
        val admin = login("admin", "admin123").getOrThrow()
        repo.clearDevice(admin.sessionToken, "juan")
        assertTrue(login("juan", "secreto1").isSuccess)

        // Changing the password requires the current one.
        assertTrue(repo.changePassword(session.sessionToken, "mala", "nueva123").isFailure)
        assertTrue(repo.changePassword(session.sessionToken, "secreto1", "nueva123").isSuccess)
        // The old password stops working as soon as it is changed.
        assertTrue(login("juan", "secreto1").isFailure)
        assertTrue(login("juan", "nueva123").isSuccess)
    }

    @Test
    fun adminRolesTrialPromoCodesAndPages() = runBlocking<Unit> {
        val admin = login("admin", "admin123").getOrThrow().sessionToken
        val ana = register("ana")
        // A FREE account gets the same permission message for listing users and for changing
        // roles, and both calls throw.
        assertEquals("No tenés permiso para esta acción.", refused { repo.listUsersPage(ana.sessionToken) })
        assertEquals("No tenés permiso para esta acción.", refused { repo.setRole(ana.sessionToken, "ana", Role.ADMIN) })

        repo.grantTrial(admin, "ana", 7)
        val trial = repo.getSession(ana.sessionToken)!!
        // A trial grants VIP with the trial flag set, and the label treats it as active VIP.
        assertTrue(trial.roleEnum == Role.VIP && trial.trial && repo.membershipLabel(trial) == "VIP activo")

        // The code carries 30 days plus a promo price of 19.99 for 2 months, and redeeming it
        // returns the days.
        val code = repo.generatePromoCode(admin, "ana", 30, promoPrice = 19.99, promoMonths = 2).getOrThrow()
        assertEquals(30, repo.redeemPromoCode(ana.sessionToken, code).getOrThrow())
        assertEquals("Este código ya fue usado.", repo.redeemPromoCode(ana.sessionToken, code).exceptionOrNull()?.message)
        assertEquals("Código inválido.", repo.redeemPromoCode(ana.sessionToken, "NOEXISTE").exceptionOrNull()?.message)
        // Redeeming also applied the code's promo price to the account.
        assertTrue(repo.hasActivePromoPrice(repo.getSession(ana.sessionToken)!!))

        repo.setRole(admin, "ana", Role.SOCIO)
        assertEquals(listOf("ana"), repo.usersByRole(admin, Role.SOCIO).map { it.username })
        (1..21).forEach { register("user%02d".format(it)) }
        // The filter "USER" matches the 21 userNN names regardless of case. Pages hold 20, so the
        // cursor leads to a last page of one with no further cursor.
        val first = repo.listUsersPage(admin, "USER")
        assertEquals(20, first.users.size)
        val last = repo.listUsersPage(admin, "user", first.nextCursor)
        assertEquals(1, last.users.size)
        assertNull(last.nextCursor)
    }

    @Test
    fun socioReferralsEarningsWithdrawalsAndTelegram() = runBlocking<Unit> {
        val admin = login("admin", "admin123").getOrThrow().sessionToken
        val socio = register("socio").sessionToken
        repo.setRole(admin, "socio", Role.SOCIO)
        val r1 = register("r1", "socio")
        // The referral "@Socio" resolves to "socio" through the same normalization as usernames.
        register("r2", "@Socio")
        // A socio may grant trials to its own referrals but not to other accounts such as admin.
        repo.grantTrial(socio, "r1", 10)
        assertEquals("No tenés permiso para esta acción.", refused { repo.grantTrial(socio, "admin", 10) })
        assertEquals(setOf("r1", "r2"), repo.myReferrals(socio).map { it.username }.toSet())
        // r1's trial makes it the only active referral, so this month's earnings equal one
        // commission and last month's are zero.
        assertEquals(AccountRepository.COMMISSION_PER_ACTIVE_REFERRAL_USD, repo.partnerProgramEarnings(socio, "current"), 0.0)
        assertEquals(0.0, repo.partnerProgramEarnings(socio, "last"), 0.0)

        repo.requestWithdrawal(socio, "binance 123")
        val id = repo.listWithdrawals(admin).single().id
        // Marking PAID records who paid and when; setting it back to PENDING clears both fields
        // again.
        repo.setWithdrawalStatus(admin, id, "PAID")
        val paid = repo.myWithdrawals(socio).single()
        assertTrue(paid.status == "PAID" && paid.paidBy == "admin" && paid.paidAt > 0L)
        repo.setWithdrawalStatus(admin, id, "PENDING")
        // The admin reads another user's withdrawals by naming the username.
        val pending = repo.myWithdrawals(admin, "socio").single()
        assertTrue(pending.status == "PENDING" && pending.paidBy == "" && pending.paidAt == 0L)

        // Fails while r1 has no Telegram linked.
        assertTrue(repo.sendTelegramMessage(socio, "r1", "hola").isFailure)
        val link = repo.startTelegramLink(r1.sessionToken).getOrThrow()
        assertEquals("https://t.me/${link.botUsername}?start=${link.code}", link.deepLink)
        // Feeds the link code to the backend with a chat id and handle, which marks r1's account
        // as linked.
        CloudFunctions.linkTelegram(link.code, 42L, "r1_tg")
        assertTrue(repo.getSession(r1.sessionToken)!!.hasTelegramLinked)
        assertTrue(repo.sendTelegramMessage(socio, "r1", "hola").isSuccess)
        // CloudFunctions records each sent message as its target username and text.
        assertEquals(listOf(mapOf("targetUsername" to "r1", "text" to "hola")), CloudFunctions.telegramMessages)
        assertFalse(repo.createVipCheckout(r1.sessionToken).getOrThrow().isBlank())
    }
}
