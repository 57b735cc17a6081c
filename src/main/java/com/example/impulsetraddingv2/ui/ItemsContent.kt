/*
 * Supplies the content for each index of a lazy list. invoke looks up the item at that index in
 * the list passed to the constructor and wraps an EducationalItemCard in a full-width, vertically
 * padded card. The coroutine scope, date format, session token and both mutable states go to that
 * card unchanged, so it shares the loading and item-list state with whoever created this object.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.impulsetraddingv2.data.EducationalItem
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope

/** Renders one educational item of the lazy list as a card. */
class ItemsContent(
    private val items: List<EducationalItem>,
    private val coroutineScope: CoroutineScope,
    private val fmt: SimpleDateFormat,
    private val sessionToken: String,
    private val loadingState: MutableState<Boolean>,
    private val itemsState: MutableState<List<EducationalItem>>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The card renders this constructor snapshot of items, not the current value of
        // itemsState.
        val item = items[index]
        // The index must lie within items, or the lookup above throws IndexOutOfBoundsException.
        Card(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            colors = CardDefaults.cardColors(containerColor = CardColor)
        ) {
            EducationalItemCard(item, coroutineScope, fmt, sessionToken, loadingState, itemsState)
        }
    }
}
