/*
 * Draws one account from an admin list as a full-width clickable card. A tap passes that account
 * and the caller's tab, socio and selected-user states to openAccount.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.impulsetraddingv2.data.UserAccount

/**
 * The three MutableState holders belong to the caller and are passed on unchanged, so any change
 * made through them is seen wherever the caller reads them.
 */
internal class AdminAccountItem(
    private val items: List<UserAccount>,
    private val selectedTab: MutableState<AdminTab>,
    private val viewingSocio: MutableState<UserAccount?>,
    private val selectedUser: MutableState<UserAccount?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val acc = items[index]
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .clickable { openAccount(acc, selectedTab, viewingSocio, selectedUser) },
            colors = CardDefaults.cardColors(containerColor = CardColor)
        ) { AdminAccountCardContent(acc) }
    }
}
