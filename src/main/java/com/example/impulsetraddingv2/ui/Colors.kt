/*
 * Accent and card colors shared by the account, content and withdrawal cards.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.ui.graphics.Color

internal val AccentColor = Color(0xFF00E5FF)
internal val CardColor = Color(0xFF161B22)
