/*
 * Draws one card for an item of educational content from plain values rather than the item itself.
 * The icon comes from comparing the type string with the PDF enum name, and the date comes from
 * the formatter passed in. The delete button appears only when showDelete is true. Pressing it
 * just calls onDelete, which leaves the removal and any reload to the caller.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.impulsetraddingv2.data.EducationalType
import java.text.SimpleDateFormat
import java.util.Date

/** Un contenido publicado: ícono por tipo, título, info extra, fecha y (opcional) botón de borrar. */
@Composable
fun EducationalItemContent(
    title: String,
    type: String,
    url: String,
    extraInfo: String,
    createdAtMs: Long,
    fmt: SimpleDateFormat,
    showDelete: Boolean,
    onDelete: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = CardColor)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Any type other than the exact enum name gets the video icon, including an unknown or
            // differently cased string. The description is null because the title beside the icon
            // already names the item.
            Icon(
                if (type == EducationalType.PDF.name) Icons.Default.PictureAsPdf else Icons.Default.Videocam,
                contentDescription = null, tint = AccentColor
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the width left after the icon and the delete
            // button, so a long title wraps instead of pushing the button off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                Text(text = extraInfo, color = Color.LightGray, fontSize = 12.sp)
                // createdAtMs is read as epoch milliseconds. Passing the formatter in lets a whole
                // list share one instance instead of building one per card.
                Text(text = fmt.format(Date(createdAtMs)), color = Color.Gray, fontSize = 11.sp)
            }
            if (showDelete) {
                IconButton(onClick = onDelete) {
                    Icon(Icons.Default.Delete, contentDescription = "Eliminar", tint = Color.Red)
                }
            }
        }
    }
}
