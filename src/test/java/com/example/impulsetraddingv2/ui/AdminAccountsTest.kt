/*
 * Tests the admin UI helpers that wrap AccountRepository: user paging into Compose state, the
 * *AndClose actions, Telegram sending and linking, account rows, the withdrawal card and the card
 * checkout. setUp resets CloudFunctions and logs in the admin, whose token most tests pass as the
 * acting session. register and account are blocking shortcuts that create a user and read it back
 * through an admin search. Helpers are called directly with mutableStateOf holders and judged by
 * what they leave in them, while the row and card tests compose real UI and click through it.
 */
package com.example.impulsetraddingv2.ui

import android.app.Application
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import backend.CloudFunctions
import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.Role
import com.example.impulsetraddingv2.data.UserAccount
import com.example.impulsetraddingv2.data.Withdrawal
import com.example.impulsetraddingv2.generateTelegramCode
import com.example.impulsetraddingv2.promoReferidoBannerCardPayment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AdminAccountsTest {
    @get:Rule val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var admin: String

    @Before
    fun setUp() = runBlocking {
        CloudFunctions.reset()
        admin = AccountRepository.login(app, "admin", "admin123").getOrThrow().sessionToken
    }

    private fun register(name: String) = runBlocking { AccountRepository.register(app, name, "clave1234", null).getOrThrow() }
    /**
     * Picks the exact username out of the search results, since a search can also match longer
     * names that contain it.
     */
    private fun account(name: String) = runBlocking { AccountRepository.listUsersPage(admin, name).users.single { it.username == name } }

    @Test
    fun usersAreListedByRoleSearchedAndPaged() = runBlocking {
        (1..25).forEach { register("user%02d".format(it)) }
        // Only user07 becomes SOCIO, so usersByRole returns exactly that one.
        AccountRepository.setRole(admin, "user07", Role.SOCIO)
        assertEquals(listOf("user07"), AccountRepository.usersByRole(admin, Role.SOCIO).map { it.username })

        val loading = mutableStateOf(true)
        val search = mutableStateOf("user1")
        val users = mutableStateOf(emptyList<UserAccount>())
        // Starts non-empty, with loading true, so the assertions show that loadUsersPage overwrote
        // both.
        val next = mutableStateOf("x")
        loadUsersPage(admin, loading, search, users, next, cursor = "")
        // Of user01 to user25, "user1" matches only user10 to user19. Those ten fit on one page,
        // so the next cursor is cleared.
        assertEquals((10..19).map { "user$it" }, users.value.map { it.username }.sorted())
        assertEquals("" to false, next.value to loading.value)

        search.value = ""
        // With no filter there is more than one page of accounts, so a cursor is left for the next
        // page.
        loadUsersPage(admin, loading, search, users, next, cursor = "")
        val first = users.value.map { it.username }
        assertTrue(next.value.isNotEmpty())
        // Loading with that cursor replaces the list with the next page, which shares no names
        // with the first.
        loadUsersPage(admin, loading, search, users, next, cursor = next.value)
        val second = users.value.map { it.username }
        assertTrue(second.isNotEmpty() && second.none { it in first })
    }

    @Test
    fun adminActionsChangeTheAccountThenCallBackUnlessRefused() = runBlocking {
        val ana = register("ana")
        var calls = 0
        // count is passed as both callback arguments, so the total of 10 after five actions means
        // each success invoked both callbacks.
        val count = { calls++; Unit }
        AccountRepository.setRole(admin, "ana", Role.SOCIO)
        setUserRoleFreeAndClose(admin, ana, count, count)
        assertEquals(Role.FREE, account("ana").roleEnum)
        grantAiUnlimitedAndClose(admin, ana, count, count)
        assertTrue(account("ana").aiUnlimited)
        revokeAiUnlimitedAndClose(admin, ana, count, count)
        assertFalse(account("ana").aiUnlimited)
        clearDeviceAndClose(admin, ana, count, count)
        assertEquals("", account("ana").deviceId)
        // A promo price of 15 for 2 is set so that clearPromoPriceAndClose has something to clear.
        AccountRepository.setPromoPrice(admin, "ana", 15.0, 2)
        assertTrue(AccountRepository.hasActivePromoPrice(account("ana")))
        clearPromoPriceAndClose(admin, ana, count, count)
        assertFalse(AccountRepository.hasActivePromoPrice(account("ana")))
        assertEquals(10, calls)

        val bob = register("bob")
        // Function references let one loop try every action with a FREE user's token.
        val refused = listOf(::setUserRoleFreeAndClose, ::grantAiUnlimitedAndClose, ::revokeAiUnlimitedAndClose,
            ::clearDeviceAndClose, ::clearPromoPriceAndClose)
        for (action in refused) {
            // fail() raises an AssertionError, which catch (e: Exception) does not catch, so an
            // action that returns normally fails the test. calls staying at 10 shows no callback
            // ran on a refusal.
            try { action(bob.sessionToken, ana, count, count); fail() } catch (e: Exception) { }
        }
        assertEquals(10, calls)
    }

    @Test
    fun telegramLinkAndMessagesKeepTheDraftUntilSent() = runBlocking {
        val ana = register("ana")
        val draft = mutableStateOf("Hola Ana")
        val sending = mutableStateOf(true)
        // Ana has no Telegram linked yet, so the send fails: the draft is kept and sending is
        // reset.
        sendTelegramAndReport(admin, ana, draft.value, app, draft, sending)
        assertEquals("Hola Ana" to false, draft.value to sending.value)

        val loadingCode = mutableStateOf(true)
        val error = mutableStateOf<String?>("viejo")
        val link = mutableStateOf<AccountRepository.TelegramLinkInfo?>(null)
        // error starts as "viejo" and loadingCode as true, so the assertions show that a
        // successful generation clears both.
        generateTelegramCode(ana.sessionToken, loadingCode, error, link)
        val info = link.value!!
        assertEquals("https://t.me/${info.botUsername}?start=${info.code}", info.deepLink)
        assertEquals(false to null, loadingCode.value to error.value)
        CloudFunctions.linkTelegram(info.code, 42L, "ana_tg")
        assertTrue(AccountRepository.getSession(ana.sessionToken)!!.hasTelegramLinked)

        sending.value = true
        sendTelegramAndReport(admin, ana, draft.value, app, draft, sending)
        // Once linked, the send succeeds, clears the draft and records exactly one message.
        assertEquals("" to false, draft.value to sending.value)
        assertEquals("Hola Ana", CloudFunctions.telegramMessages.single()["text"])

        // A token with no session makes generation fail with a non-blank error and loading
        // cleared.
        generateTelegramCode("sin-sesion", loadingCode, error, link)
        assertTrue(!error.value.isNullOrBlank() && !loadingCode.value)
    }

    @Test
    fun tappingAnAccountOpensSocioOrUserDialog() {
        val items = listOf(UserAccount(username = "sofi", role = "SOCIO"), UserAccount(username = "leo", role = "VIP"))
        val tab = mutableStateOf(AdminTab.USUARIOS)
        val socio = mutableStateOf<UserAccount?>(null)
        val user = mutableStateOf<UserAccount?>(null)
        // AdminAccountItem returns an item lambda over items, and clicking a row routes it by
        // role.
        val item = AdminAccountItem(items, tab, socio, user)
        compose.setContent { LazyColumn { items(items.size) { item(this, it) } } }
        compose.onNodeWithText("leo").performClick()
        // A non-SOCIO row keeps the USUARIOS tab and fills user, leaving socio null; a SOCIO row
        // switches to SOCIOS and fills socio.
        assertEquals(AdminTab.USUARIOS to "leo", tab.value to user.value?.username)
        assertNull(socio.value)
        compose.onNodeWithText("sofi").performClick()
        assertEquals(AdminTab.SOCIOS to "sofi", tab.value to socio.value?.username)
    }

    @Test
    fun markingAWithdrawalPaidReloadsTheScreen() {
        val sofi = register("sofi")
        // sofi is promoted to SOCIO before requesting the withdrawal.
        runBlocking { AccountRepository.setRole(admin, "sofi", Role.SOCIO); AccountRepository.requestWithdrawal(sofi.sessionToken, "sofi@binance") }
        val w = runBlocking { AccountRepository.listWithdrawals(admin) }.single()
        val mine = mutableStateOf(emptyList<Withdrawal>())
        val busy = mutableStateOf(true)
        // reload fills the socio's own withdrawals and clears busy; the -1.0 holders are passed in
        // but not checked here.
        runBlocking { reload(admin, "sofi", busy, mutableStateOf(emptyList()), mine, mutableStateOf(-1.0), mutableStateOf(-1.0)) }
        assertEquals(listOf("sofi@binance") to false, mine.value.map { it.binanceData } to busy.value)
        val withdrawals = mutableStateOf(emptyList<Withdrawal>())
        val socios = mutableStateOf(emptyList<UserAccount>())
        val users = mutableStateOf(emptyList<UserAccount>())
        // Two cursors with index 1 stand for being on the second users page; after the action both
        // are reset to the first page.
        val cursors = mutableStateOf(listOf("", "c1"))
        val index = mutableStateOf(1)
        val loading = mutableStateOf(true)
        compose.setContent {
            val action = WithdrawalCardAction(rememberCoroutineScope(), admin, loading, socios, withdrawals, cursors,
                index, mutableStateOf(false), mutableStateOf(""), users, mutableStateOf(""))
            WithdrawalCard(w, admin, action)
        }
        compose.onNodeWithText("MARCAR COMO PAGADO").performClick()
        // The click launches work in the composition's coroutine scope, so the test waits for
        // loading to drop before reading the reloaded state.
        compose.waitUntil { !loading.value }
        assertEquals("PAID", withdrawals.value.single().status)
        assertEquals(listOf("sofi"), socios.value.map { it.username })
        assertTrue(users.value.any { it.username == "sofi" })
        assertEquals(listOf("") to 0, cursors.value to index.value)
    }

    @Test
    fun cardPaymentOpensTheCheckoutAndLeavesTheAccountUnpaid() = runBlocking {
        val ana = register("ana")
        val opened = mutableListOf<String>()
        val starting = mutableStateOf(true)
        // The UriHandler records the URI instead of opening it.
        promoReferidoBannerCardPayment(app, starting, object : UriHandler {
            override fun openUri(uri: String) { opened += uri }
        }, ana.sessionToken)
        assertTrue(opened.single().startsWith("http"))
        assertFalse(starting.value)
        // Opening the checkout does not change the role, so ana stays FREE.
        assertEquals(Role.FREE, AccountRepository.getSession(ana.sessionToken)!!.roleEnum)
    }
}
