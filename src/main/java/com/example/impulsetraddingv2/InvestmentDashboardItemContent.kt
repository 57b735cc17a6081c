/*
 * Draws the dashboard row at an index by passing that item's map to TransactionItem.
 */
package com.example.impulsetraddingv2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class InvestmentDashboardItemContent(
    private val items: List<Map<String, Any?>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        TransactionItem(item)
    }
}
