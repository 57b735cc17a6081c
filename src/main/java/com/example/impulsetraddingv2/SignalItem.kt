package com.example.impulsetraddingv2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.impulsetraddingv2.ui.CardColor

/**
 * Una señal: hora y dirección. En modo gratuito una señal no desbloqueada oculta su dirección.
 */
@Composable
fun SignalItem(
    signal: Map<String, String>,
    isExpanded: Boolean,
    isFreeMode: Boolean,
    isUnlocked: Boolean,
    onSignalClick: () -> Unit,
) {
    val isLocked = isFreeMode && !isUnlocked
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onSignalClick),
        colors = CardDefaults.cardColors(containerColor = CardColor)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = signal["time"].orEmpty(),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = if (isLocked) "🔒" else signal["direction"].orEmpty(),
                    color = ACCENT_CYAN,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp
                )
            }
            if (isExpanded) {
                Text(
                    text = if (isLocked) "Desbloqueá la señal para ver la dirección" else "Dirección: ${signal["direction"].orEmpty()}",
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }
        }
    }
}
