package com.example.impulsetraddingv2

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
import java.util.Locale

/** Una transacción del panel de inversión: monto, método, referencia, fecha y estado. */
@Composable
fun TransactionItem(item: Map<String, Any?>) {
    val amount = (item["amount"] as? Number)?.toDouble() ?: 0.0
    // A missing status means the deposit has not been reviewed yet.
    val status = (item["status"] as? String)?.ifBlank { null } ?: "PENDING"
    val statusColor = when (status) {
        "APPROVED" -> Color(0xFF00C853)
        "REJECTED" -> Color(0xFFFF5252)
        else -> Color(0xFFFFC107)
    }
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = CardColor)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "$" + String.format(Locale.US, "%.2f", amount),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    modifier = Modifier.weight(1f)
                )
                Text(status, color = statusColor, fontWeight = FontWeight.Bold, fontSize = 12.sp)
            }
            Text(
                text = "${item["method"] ?: ""} · Ref: ${item["reference"] ?: ""}",
                color = Color.Gray,
                fontSize = 12.sp
            )
            Text(text = item["date"]?.toString().orEmpty(), color = Color.Gray, fontSize = 11.sp)
        }
    }
}
