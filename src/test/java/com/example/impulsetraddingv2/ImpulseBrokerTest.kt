/*
 * Drives the broker screen end to end under Robolectric against an in-process BrokerServer,
 * reading state through the BrokerViewModel captured during composition. setUp starts the server
 * first and writes the username "ana" into the shared preferences before setContent, so the
 * preference is in place when the screen first composes. Tests poll through waitFor, which idles
 * the paused main looper on every check so network callbacks get delivered while waiting. tearDown
 * closes the server after each test.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import broker.BrokerServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ImpulseBrokerTest {
    @get:Rule val rule = createComposeRule()
    /**
     * JUnit 4 builds a new test instance per test, so each test gets its own server and balances
     * never carry over between tests.
     */
    private val server = BrokerServer()
    private lateinit var model: BrokerViewModel

    @Before fun setUp() {
        server.start()
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("socio_account_prefs", Context.MODE_PRIVATE)
            .edit().putString("account_username", "ana").commit()
        rule.setContent {
            // Captured inside the composition so tests can check candles, price and connection
            // state next to the UI; the assertions rely on this being the instance the screen
            // shows.
            model = viewModel()
            ImpulseBrokerScreen(onBack = {})
        }
    }

    @After fun tearDown() = server.close()

    // Network answers arrive on the paused main looper: run them while waiting.
    private fun waitFor(condition: () -> Boolean) =
        rule.waitUntil(timeoutMillis = 10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Formats with US grouping whatever the device locale: money(10000.0) gives "$10,000.00" and
     * money(2 * 1.85) gives "$3.70".
     */
    private fun money(v: Double) = "$" + String.format(Locale.US, "%,.2f", v)

    @Test fun showsAccountCandlesLivePriceTimeframesAndStake() {
        // Waits for the starting balance and at least 60 candles of history before checking
        // anything else.
        waitFor { shown("$10,000.00") && model.candles.size >= 60 }
        // The title ends in an ellipsis until a price arrives; once it is replaced, the substring
        // check below finds the live price label.
        waitFor { model.connected && !shown("Impulse Crypto: …") }
        rule.onNodeWithText("Impulse Crypto: ", substring = true).assertExists()
        waitFor { model.candles.last().close == model.currentPrice } // the socket updates the last candle

        rule.onNodeWithText("1H").performClick()
        // Switching timeframe reloads history, and consecutive open times 3,600,000 ms apart
        // confirm hourly candles.
        waitFor { model.candles.size >= 60 && model.candles[1].openTime - model.candles[0].openTime == 3_600_000L }

        rule.onNodeWithText("$10").assertExists()
        // Ten presses from the default $10 would reach $0 with no floor; the next assertion shows
        // the stake stops at $1.
        repeat(10) { rule.onNodeWithText("−").performClick() }
        rule.onNodeWithText("$1").assertExists() // never below 1
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("$2").assertExists()
        // The payout shown for a $2 stake is 2 × 1.85 = $3.70.
        rule.onNodeWithText(money(2 * 1.85)).assertExists()
    }

    @Test fun tradeOpensSettlesAtExpiryAndRefusalShowsServerError() {
        waitFor { shown("$10,000.00") }
        server.durationFactor = 0.05 // 1 min lasts 3 s
        rule.onNodeWithText("1 min").performClick()
        rule.onNodeWithText("▲  ARRIBA").performClick()
        waitFor { shown("▲ ARRIBA · $10") }
        // The stake is taken at once: 10,000 − 10 = 9,990.
        rule.onNodeWithText("$9,990.00").assertExists()
        rule.onNodeWithText("00:0", substring = true).assertExists() // countdown
        server.setBalance("ana", 500.0) // the refresh after expiry must show the server's balance

        waitFor { !shown("▲ ARRIBA · $10") }
        // Read only after the open position disappears, so it holds what the server settled onto
        // the 500 balance.
        val settled = money(server.balance("ana"))
        waitFor { shown(settled) }

        server.setBalance("ana", 5.0)
        rule.onNodeWithText("▲  ARRIBA").performClick()
        // With 5 left, a $10 stake is refused and the server's message is shown.
        waitFor { shown("Saldo insuficiente") }
        // Moving the compose clock 3 s forward is enough for the error message to clear.
        rule.mainClock.advanceTimeBy(3_000)
        rule.onNodeWithText("Saldo insuficiente").assertDoesNotExist()
    }
}
