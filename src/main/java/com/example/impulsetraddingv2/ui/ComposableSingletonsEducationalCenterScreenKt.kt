package com.example.impulsetraddingv2.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Singleton composable lambdas used by [EducationalCenterScreen]'s TopAppBar slots.
 */
object `ComposableSingletons$EducationalCenterScreenKt` {

    /**
     * Captures nothing, so this single instance can be reused wherever the title slot needs it.
     * The title text and style are fixed here rather than passed in.
     */
    internal val `lambda$-234165110`: @Composable () -> Unit = {
        Text(
            text = "🎓 Centro Educativo",
            color = Color.Companion.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Companion.Bold
        )
    }

    internal val `lambda$-1739373270`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Volver",
            tint = Color.Companion.White
        )
    }

    /**
     * The description is what accessibility services announce, since the icon shows no text.
     */
    internal val `lambda$439546749`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Cerrar",
            tint = Color.Companion.White
        )
    }
}
