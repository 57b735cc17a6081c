/*
 * Renders one educational item as a row with a type icon, the title, a line showing the type label
 * and upload time, and a delete button. The card keeps no state of its own. The delete button
 * starts deleteEducationalItem in the caller's coroutine scope and passes along the session token
 * and the shared loading and list state holders.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.impulsetraddingv2.data.EducationalItem
import com.example.impulsetraddingv2.data.EducationalType
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The ColumnScope receiver means this can only be called inside a Column. The caller supplies the
 * date format rather than each card building its own.
 */
@Composable
internal fun ColumnScope.EducationalItemCard(
    item: EducationalItem,
    scope: CoroutineScope,
    format: SimpleDateFormat,
    sessionToken: String?,
    loadingState: MutableState<Boolean>,
    itemsState: MutableState<List<EducationalItem>>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Any type other than VIDEO gets the PDF icon, which matches the label branch below.
        Icon(
            if (item.typeEnum == EducationalType.VIDEO) Icons.Default.Videocam else Icons.Default.PictureAsPdf,
            contentDescription = null, tint = AccentColor
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column the width left over after the icon and the delete
        // button, which pushes the button to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.title,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp
            )
            // Date(long) reads uploadedAt as epoch milliseconds. For a video this line shows
            // "Video · " followed by the formatted time.
            Text(
                text = (if (item.typeEnum == EducationalType.VIDEO) "Video" else "PDF") +
                        " · " + format.format(Date(item.uploadedAt)),
                color = Color.Gray,
                fontSize = 11.sp
            )
        }
        // onClick only launches a coroutine, because deleteEducationalItem is a suspend function
        // and cannot be called directly from the click handler.
        IconButton(onClick = {
            scope.launch {
                deleteEducationalItem(item, sessionToken, loadingState, itemsState)
            }
        }) {
            Icon(Icons.Default.Delete, contentDescription = null, tint = Color.Red)
        }
    }
}
