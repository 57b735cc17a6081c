package com.example.impulsetraddingv2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class SignalsItemContent(
    private val items: List<Map<String, String>>,
    private val isFreeMode: Boolean,
    private val unlockedSignals: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Reading unlockedSignals.value during composition makes this row recompose when the set
        // changes.
        val signal = items[index]
        // A missing "time" entry is looked up as the text "null"
        val isUnlocked = unlockedSignals.value.contains(signal["time"].toString())

        // Every row is drawn collapsed, whatever its content.
        SignalItem(
            signal = signal,
            isExpanded = false,
            isFreeMode = isFreeMode,
            isUnlocked = isUnlocked,
            // Clicks on items in this list do nothing
            onSignalClick = remember { {} },
        )
    }
}
