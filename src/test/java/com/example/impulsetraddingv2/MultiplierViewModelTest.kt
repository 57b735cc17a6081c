/*
 * Checks the position arithmetic of a fresh MultiplierViewModel. Opening takes the stake from the
 * balance, updatePrice recomputes multiplier and profit, and a position closes either through
 * closePosition or by itself once the multiplier reaches zero.
 */
package com.example.impulsetraddingv2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MultiplierViewModelTest {

    @Test
    fun buyPositionFollowsThePriceAndPaysStakePlusProfitOnClose() {
        val model = MultiplierViewModel()
        model.openPosition("BUY")
        assertEquals(9998.0, model.accountBalance, 1e-9)

        model.updatePrice(101.0)
        assertEquals(2.5, model.multiplier, 1e-9)
        assertEquals(3.0, model.dynamicProfit, 1e-9)

        model.closePosition()
        assertFalse(model.isPositionOpen)
        // Closing pays back stake plus dynamicProfit: 9,998 + 2 + 3 = 10,003.
        assertEquals(10003.0, model.accountBalance, 1e-9)
    }

    @Test
    fun sellPositionClosesByItselfAtMultiplierZeroAndPaysNothing() {
        val model = MultiplierViewModel()
        model.openPosition("SELL")
        model.updatePrice(100.5)
        assertTrue(model.isPositionOpen)
        assertEquals(0.6, model.multiplier, 1e-9)

        model.updatePrice(102.0)
        assertFalse(model.isPositionOpen)
        // An automatic close at multiplier zero returns nothing, so the balance stays at 9,998.
        assertEquals(9998.0, model.accountBalance, 1e-9)
    }
}
