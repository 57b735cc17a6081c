/*
 * Robolectric UI tests that launch MainActivity and drive its Compose screens against
 * CloudFunctions and a local BrokerServer. Account state is seeded and checked through the
 * socio_account_prefs SharedPreferences. Each test starts from a fresh Firebase app and a reset
 * CloudFunctions. The cases cover topic subscriptions by saved role, and registration, login and
 * logout across a relaunch. They also cover redeeming a promo code and the home screen's broker,
 * content and update prompt.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import backend.CloudFunctions
import broker.BrokerServer
import com.example.impulsetraddingv2.data.AccountRepository
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class AppTest {
    /**
     * createEmptyComposeRule starts no activity itself. Each test launches MainActivity through
     * ActivityScenario, and this rule finds that activity's nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private fun prefs(name: String): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    /**
     * A getter rather than a stored value, so every access goes through getSharedPreferences
     * again.
     */
    private val account get() = prefs("socio_account_prefs")

    // Robolectric starts no content provider, so the host does what FirebaseInitProvider does on a device.
    @Before fun seed() {
        // Each test has a new application: drop Firebase's statics that hold the previous one.
        FirebaseApp.getApps(context).forEach { it.delete() }
        // Reflection with isAccessible reaches the method whatever its visibility. The null
        // receiver means it is invoked as a static method.
        Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches")
            .apply { isAccessible = true }.invoke(null)
        // Runs only after the old apps and the cached topics are gone, so the new FirebaseApp is
        // bound to this test's context.
        FirebaseApp.initializeApp(context)
        // Resets CloudFunctions before every test, so each one starts from the same backend state
        // whatever earlier tests did.
        CloudFunctions.reset()
    }

    /**
     * Clears a field found by its label text, then looks the field up again and types into it. A
     * leftover value, such as an earlier wrong password, never mixes with the new text.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextClearance().let {
        compose.onNodeWithText(label).performTextInput(text)
    }

    @Test
    fun startSubscribesTopicsByTheSavedRole() {
        // commit writes synchronously, so the saved role and alert setting are in place before the
        // activity starts.
        account.edit().putString("account_username", "ana").putString("account_role", "VIP").commit()
        prefs("user_prefs").edit().putBoolean("pre_alerts_enabled", true).commit()
        ActivityScenario.launch(MainActivity::class.java).close()
        // A lambda, so every call rereads the queue string as it grows. A missing entry reads as
        // empty.
        val queue = { prefs("com.google.android.gms.appid").getString("topic_operation_queue", "").orEmpty() }
        // Firebase Messaging queues topic operations from its own threads.
        compose.waitUntil(10_000) { "S!pre_alerts" in queue() }
        // With pre-alerts on and a VIP role saved, the queue must also hold entries for the global
        // announcements, signals and per-user topics.
        listOf("S!anuncios_globales", "S!signals", "S!user_ana").forEach { assertTrue(it, it in queue()) }

        // Relaunching with the role changed to FREE must add the U!-prefixed signals and
        // pre-alerts entries awaited below.
        account.edit().putString("account_role", "FREE").commit()
        ActivityScenario.launch(MainActivity::class.java).close()
        compose.waitUntil(10_000) { "U!signals" in queue() && "U!pre_alerts" in queue() }
    }

    @Test
    fun registerLoginRelaunchAndLogout() {
        // use closes the scenario at the end of the block, so the second launch below starts over
        // with only the saved prefs.
        ActivityScenario.launch(MainActivity::class.java).use {
            type("Usuario", "ana")
            type("Contraseña", "secreto1")
            // Registration logs straight in. The greeting shows, and the account's token, name and
            // FREE role land in the prefs.
            compose.onNodeWithText("CREAR CUENTA").performClick()
            compose.onNodeWithText("Hola, ana").assertExists()
            // A FREE user sees no educational content entry, and with no update published, no
            // update banner either.
            compose.onNodeWithText("CONTENIDO EDUCATIVO").assertDoesNotExist()
            compose.onNodeWithText("Nueva versión disponible").assertDoesNotExist()
            assertTrue(account.getString("account_session_token", "").orEmpty().isNotBlank())
            assertEquals("ana", account.getString("account_username", null))
            assertEquals("FREE", account.getString("account_role", null))

            // Logout returns to the login form and removes the stored token.
            compose.onNodeWithText("CERRAR SESIÓN").performClick()
            compose.onNodeWithText("ENTRAR").assertExists()
            assertNull(account.getString("account_session_token", null))

            // With the password left blank, login is refused by the form's own check before any
            // credentials message.
            type("Usuario", "ana")
            compose.onNodeWithText("ENTRAR").performClick()
            compose.onNodeWithText("Completá usuario y contraseña").assertExists()
            // A wrong password shows the credentials error and still stores no token.
            type("Contraseña", "incorrecta")
            compose.onNodeWithText("ENTRAR").performClick()
            compose.onNodeWithText("Usuario o contraseña incorrectos.").assertExists()
            assertNull(account.getString("account_session_token", null))

            type("Contraseña", "secreto1")
            compose.onNodeWithText("ENTRAR").performClick()
            compose.onNodeWithText("Hola, ana").assertExists()
        }
        // A fresh launch with the saved session opens straight on the home greeting, with no
        // second login.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Hola, ana").assertExists()
        }
    }

    @Test
    fun redeemedCodeShowsGuestSuccessThenHome() {
        // The account, an admin session and a promo code for that username are all created
        // directly through AccountRepository. getOrThrow fails the test at once if any of them
        // fails.
        val luis = runBlocking { AccountRepository.register(context, "luis", "clave123", null) }.getOrThrow()
        val admin = runBlocking { AccountRepository.login(context, "admin", "admin123") }.getOrThrow()
        val code = runBlocking { AccountRepository.generatePromoCode(admin.sessionToken, "luis", 3) }.getOrThrow()
        // Seeding the prefs with that session makes the app start logged in as this FREE user.
        account.edit().putString("account_session_token", luis.sessionToken).putString("account_username", "luis")
            .putString("account_role", "FREE").commit()

        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("CANJEAR CÓDIGO").performClick()
            // An unknown code must raise a toast and show no confirmation.
            type("Código", "NO-EXISTE")
            compose.onNodeWithText("ACTIVAR").performClick()
            assertNotEquals(null, ShadowToast.getTextOfLatestToast())
            compose.onNodeWithText("CONFIRMADO").assertDoesNotExist()

            type("Código", code)
            compose.onNodeWithText("ACTIVAR").performClick()
            // The real code shows the confirmation screen, and CONTINUAR leads on to the home
            // greeting.
            compose.onNodeWithText("CONFIRMADO").assertExists()
            compose.onNodeWithText("CONTINUAR").performClick()
            compose.onNodeWithText("Hola, luis").assertExists()
        }
    }

    @Test
    fun homeOpensTheBrokerAndTheAdminsContentAndOffersANewerVersion() {
        // Started before launch so the broker screen has a server to reach. The finally block
        // closes it even when an assertion fails.
        val broker = BrokerServer().start()
        val admin = runBlocking { AccountRepository.login(context, "admin", "admin123") }.getOrThrow()
        account.edit().putString("account_session_token", admin.sessionToken).putString("account_username", "admin")
            .putString("account_role", "ADMIN").commit()
        // Publishes an update whose notes must appear in the prompt when the app launches.
        CloudFunctions.publishUpdate(2, "2.0", "http://127.0.0.1:1/impulse.apk", "Mejoras en señales")
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.onNodeWithText("Mejoras en señales").assertExists()
                // Dismissing the prompt lasts only for this launch. The second launch below must
                // show it again, or clicking Más tarde there would fail.
                compose.onNodeWithText("Más tarde").performClick()
                compose.onNodeWithText("Nueva versión disponible").assertDoesNotExist()

                compose.onNodeWithText("CONTENIDO EDUCATIVO").performClick()
                // An admin who has uploaded nothing sees the empty-content message.
                compose.onNodeWithText("Todavía no subiste contenido.").assertExists()
            }
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.onNodeWithText("Más tarde").performClick()
                compose.onNodeWithText("IMPULSE BROKER").performClick()
                // Idling the main looper inside the wait lets work posted from the broker's
                // responses run, so the expected balance text can appear.
                compose.waitUntil(10_000) {
                    shadowOf(Looper.getMainLooper()).idle()
                    compose.onAllNodesWithText("$10,000.00").fetchSemanticsNodes().isNotEmpty()
                }
            }
        } finally {
            broker.close()
        }
    }
}
