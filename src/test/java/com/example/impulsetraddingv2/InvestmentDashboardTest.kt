/*
 * Renders the item lambda from InvestmentDashboardItemContent inside a LazyColumn and checks that
 * each transaction map shows its formatted amount, status and method line. The first map has no
 * "status" key and is expected to show PENDING, so that fallback is under test.
 */
package com.example.impulsetraddingv2

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class InvestmentDashboardTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun eachTransactionShowsItsAmountAndStatus() {
        val transactions = listOf(
            mapOf("amount" to 150.0, "method" to "USDT", "reference" to "TX-1", "date" to "01/03/2025 10:00"),
            mapOf("amount" to 75.5, "method" to "Binance Pay", "reference" to "TX-2", "date" to "02/03/2025 18:30", "status" to "APPROVED")
        )
        val content = InvestmentDashboardItemContent(transactions)
        compose.setContent {
            // The returned content is called as an extension on the LazyItemScope with each index,
            // the way LazyColumn calls items.
            LazyColumn { items(transactions.size) { index -> content(this, index) } }
        }
        compose.onNodeWithText("$150.00").assertIsDisplayed()
        compose.onNodeWithText("PENDING").assertIsDisplayed()
        compose.onNodeWithText("$75.50").assertIsDisplayed()
        compose.onNodeWithText("APPROVED").assertIsDisplayed()
        // Method and reference are joined into one text, separated by " · Ref: ".
        compose.onNodeWithText("Binance Pay · Ref: TX-2").assertIsDisplayed()
    }
}
