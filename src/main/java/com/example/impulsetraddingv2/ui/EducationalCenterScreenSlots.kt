/*
 * Holds fixed composable lambdas for the educational center's top bar: a title, a back icon and a
 * close icon. Each is created once when the object initializes. The bar therefore receives the
 * same instance on every recomposition and never rebuilds its slots.
 */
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
object EducationalCenterScreenSlots {

    /**
     * Captures nothing, so this single instance can be reused wherever the title slot needs it.
     * The title text and style are fixed here rather than passed in.
     */
    internal val titleText: @Composable () -> Unit = {
        Text(
            text = "🎓 Centro Educativo",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Holds only the icon and no click handler, so it does nothing until it is placed inside a
     * clickable slot.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Volver",
            tint = Color.White
        )
    }

    /**
     * The description is what accessibility services announce, since the icon shows no text.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Cerrar",
            tint = Color.White
        )
    }
}
