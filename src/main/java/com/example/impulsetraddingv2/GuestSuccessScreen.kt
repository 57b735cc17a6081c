/*
 * Draws a full-screen confirmation view: a vertical gradient fills the screen and a translucent
 * rounded card sits centered on it. The card stacks an emoji, a two-line title, a welcome message
 * and a full-width button. The screen keeps no state, and tapping the button only calls
 * onContinue, so the caller decides what happens next.
 */
package com.example.impulsetraddingv2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stateless: each recomposition rebuilds the brush and layout from constants, and onContinue is
 * the only input.
 */
@Composable
fun GuestSuccessScreen(onContinue: () -> Unit) {

    // The three color stops are spread evenly from top to bottom over whatever this brush is drawn
    // on, here the whole Box.
    val bgGradient = Brush.verticalGradient(
        listOf(
            Color(0xFF0A1230),
            Color(0xFF1A2A6C),
            Color(0xFF2A4FCC),
        )
    )

    // The Box centers the card both ways. In the card's modifier chain, the first padding is an
    // outer margin, then the background and border are drawn, then the inner padding insets the
    // content. The card therefore sits 24dp from each screen edge, and its content sits 24 + 32 =
    // 56dp in horizontally.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgGradient),
        contentAlignment = Alignment.Center
    ) {

        // Tarjeta central
        Column(
            modifier = Modifier
                .padding(24.dp)
                .fillMaxWidth()
                .background(Color.White.copy(alpha = 0.07f), RoundedCornerShape(28.dp))
                .border(1.5.dp, Color.White.copy(alpha = 0.14f), RoundedCornerShape(28.dp))
                .padding(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Emoji
            Text("🚀", fontSize = 58.sp, modifier = Modifier.padding(bottom = 16.dp))

            // Título
            Text(
                "ACCESO",
                color = Color.White,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 4.sp
            )
            // The second title line uses an accent color and smaller, tighter type than the first
            // line.
            Text(
                "CONFIRMADO",
                color = Color(0xFF7BFFD4),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp
            )

            // Separates the heading from the message below it.
            Spacer(Modifier.height(16.dp))

            // Center alignment and the 20sp line height take effect once the message wraps onto
            // several lines.
            Text(
                "Bienvenido a la comunidad Impulse Trading. Tu código ha sido validado correctamente.",
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )

            // A larger gap sets the button apart from the message.
            Spacer(Modifier.height(32.dp))

            // Botón continuar
            Button(
                onClick = onContinue,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp),
                shape = RoundedCornerShape(13.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                contentPadding = PaddingValues()
            ) {
                // The button has a transparent container and no content padding, so this white
                // bold label is all that is drawn inside its 55dp-high tap area.
                Text(
                    "CONTINUAR",
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
