/*
 * Robolectric tests that call the screen-level helpers directly with plain mutableStateOf holders
 * and check what each writes back. They cover push notifications, broker-ID and deposit checks,
 * VIP activation, the signals listener, trading analysis with screenshots and the first reels
 * page. CloudFunctions is reset before each test. logIn registers a fresh account and stores its
 * session in the account prefs.
 */
package com.example.impulsetraddingv2

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import backend.CloudFunctions
import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.Reel
import com.example.impulsetraddingv2.data.ReelsRepository
import com.google.firebase.database.DataSnapshot
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AndroidJUnit4::class)
class ExtrasTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val prefs get() = app.getSharedPreferences("socio_account_prefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        CloudFunctions.reset()
    }

    /**
     * Registers with a fixed password and saves the token, username and role with commit, so they
     * are written before the helpers run. Returns the token for repository checks.
     */
    private fun logIn(username: String): String = runBlocking {
        val account = AccountRepository.register(app, username, "clave1234", null).getOrThrow()
        prefs.edit().putString("account_session_token", account.sessionToken)
            .putString("account_username", account.username).putString("account_role", account.role).commit()
        account.sessionToken
    }

    @Test
    fun sendPushNotificationClearsTheFieldsOnlyWhenSent() = runBlocking {
        val title = mutableStateOf("Aviso")
        val message = mutableStateOf("Nueva sesión en vivo")
        val status = mutableStateOf<String?>(null)
        // On success both fields are cleared, and exactly one notification reaches the global
        // announcements topic.
        sendPushNotification(title, message, status)
        assertEquals("✅ Notificación enviada", status.value)
        assertEquals("" to "", title.value to message.value)
        assertEquals("anuncios_globales", CloudFunctions.notifications.single()["topic"])

        // A blank message fails and the title stays. The count checked later is still 1, so this
        // attempt recorded no notification.
        title.value = "Aviso" // message left blank
        sendPushNotification(title, message, status)
        assertEquals("❌ Error al enviar", status.value)
        assertEquals("Aviso", title.value)

        message.value = "Hoy 20:00"
        // failNext makes the next call of that name fail, so both fields must survive a backend
        // error.
        CloudFunctions.failNext("accSendGlobalNotification", "Sin conexión")
        sendPushNotification(title, message, status)
        assertEquals("❌ Error al enviar", status.value)
        assertEquals("Aviso" to "Hoy 20:00", title.value to message.value)
        // Still one, because neither failed attempt added a notification.
        assertEquals(1, CloudFunctions.notifications.size)
    }

    @Test
    fun brokerIdChecksFollowTheAffiliateStatus() = runBlocking {
        val verifying = mutableStateOf(true)
        val ftd = mutableStateOf(false)
        val needsDeposit = mutableStateOf(false)
        // The first ID must set needsDeposit and clear both verifying and ftd. The second must set
        // ftd.
        promoReferidoBannerFtdCheck(app, mutableStateOf("2001"), verifying, ftd, needsDeposit)
        assertTrue(needsDeposit.value)
        assertFalse(ftd.value || verifying.value)
        promoReferidoBannerFtdCheck(app, mutableStateOf("1001"), verifying, ftd, needsDeposit)
        assertTrue(ftd.value)

        ftd.value = false
        needsDeposit.value = false
        // An unknown ID sets neither flag and shows the not-found toast.
        promoReferidoBannerFtdCheck(app, mutableStateOf("9999"), verifying, ftd, needsDeposit)
        assertFalse(ftd.value || needsDeposit.value)
        assertEquals("ID no encontrado. Asegúrate de usar nuestro link.", ShadowToast.getTextOfLatestToast())

        verifying.value = true
        // The deposit check clears verifying and shows a toast when no deposit is seen. It sets
        // ftd for an ID that has one.
        promoReferidoBannerDepositCheck(app, mutableStateOf("2001"), verifying, ftd)
        assertFalse(ftd.value || verifying.value)
        assertEquals("Aún no visualizamos tu depósito. Inténtalo en unos minutos.", ShadowToast.getTextOfLatestToast())
        promoReferidoBannerDepositCheck(app, mutableStateOf("1002"), verifying, ftd)
        assertTrue(ftd.value)
    }

    @Test
    fun vipActivationUpgradesTheAccountOncePerBrokerId() = runBlocking {
        // The first activation with an ID upgrades the session to VIP, closes the dialog and runs
        // the upgrade callback once. It also opens the invite string resource as a VIEW intent.
        val token = logIn("trader_ana")
        val verifying = mutableStateOf(true)
        val dialog = mutableStateOf(true)
        var upgrades = 0
        promoReferidoBannerVipActivation(app, { upgrades++ }, mutableStateOf("1001"), verifying, mutableStateOf("Ana"), dialog)
        assertEquals("VIP", AccountRepository.getSession(token)!!.role)
        assertFalse(dialog.value || verifying.value)
        assertEquals(1, upgrades)
        // nextStartedActivity consumes the recorded intent, so the null check later sees only what
        // the second attempt started.
        val invite = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, invite.action)
        assertEquals(app.getString(R.string.vip_telegram_invite), invite.dataString)

        val other = logIn("trader_beto")
        dialog.value = true
        // Reusing the same broker ID for another account must fail. The role stays FREE, the
        // dialog stays open, the callback does not run and an error toast shows.
        promoReferidoBannerVipActivation(app, { upgrades++ }, mutableStateOf("1001"), verifying, mutableStateOf("Beto"), dialog)
        assertEquals("FREE", AccountRepository.getSession(other)!!.role)
        assertTrue(dialog.value)
        assertEquals(1, upgrades)
        assertEquals("Error al activar VIP. Inténtalo de nuevo.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun signalsListenerListsSignalsByTime() {
        val signals = mutableStateOf<List<Map<String, Any>>>(emptyList())
        val loading = mutableStateOf(true)
        val listener = SignalsListener(signals, loading)
        // The snapshot is built from a key and a nested map. The entries under list are out of
        // time order, and some lack likes or order.
        listener.onDataChange(DataSnapshot("signals", mapOf("list" to mapOf(
            "a" to mapOf("time" to "14:30", "direction" to "PUT", "order" to 3L),
            "b" to mapOf("time" to "09:15", "direction" to "CALL", "likes" to 5L),
            "c" to mapOf("time" to "11:00", "direction" to "CALL")
        ))))
        // Sorted by the time string, not by order, so the entry with order 3 comes last. likes is
        // kept, and a missing order reads back as 0.
        assertEquals(listOf("09:15", "11:00", "14:30"), signals.value.map { it["time"] })
        assertEquals(5L, signals.value[0]["likes"])
        assertEquals(0L, signals.value[1]["order"])
        assertFalse(loading.value)

        loading.value = true
        // A null snapshot keeps the previous list but still clears loading.
        listener.onDataChange(DataSnapshot("signals", null))
        assertEquals(3, signals.value.size)
        assertFalse(loading.value)
    }

    @Test
    fun tradingAnalysisSendsTheScreenshots() = runBlocking {
        logIn("trader_ana")
        // A three-byte file in the cache directory is passed as the screenshot Uri.
        val shot = File(app.cacheDir, "chart.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val text = callGeminiTradingAI(app, listOf(Uri.fromFile(shot)), "10:00", "10:30", true)
        assertFalse(text.startsWith("❌"))
        assertTrue(text.isNotBlank())
        // With no screenshots, the call returns text starting with the ❌ marker rather than
        // throwing.
        assertTrue(callGeminiTradingAI(app, emptyList(), "10:00", "10:30", false).startsWith("❌ "))
    }

    @Test
    fun reelsFirstPageReplacesTheList() = runBlocking {
        val token = logIn("trader_ana")
        val image = File(app.cacheDir, "reel.jpg").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        // Uploads one reel through the repository, so the first page holds exactly that item.
        val reel = ReelsRepository.upload(app, Uri.fromFile(image), token).getOrThrow()
        val reels = mutableStateOf(listOf(Reel(id = "old")))
        val cursor = mutableStateOf<Long?>(42L)
        // loadFirstPage replaces the seeded old entry, tags the reel with the uploader's username
        // and clears the cursor to null.
        loadFirstPage(token, reels, cursor)
        assertEquals(listOf(reel.id), reels.value.map { it.id })
        assertEquals("trader_ana", reels.value[0].username)
        assertNull(cursor.value)
    }
}
