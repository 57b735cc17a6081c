/*
 * Holds the fixed texts and the back icon of the partner-administration screen as top-level
 * composable lambdas, so each slot gets a single shared instance instead of building its content
 * inline. Texts filling plain slots (title, tabs, labels, placeholders, dialog titles) are typed
 * `@Composable () -> Unit`, while button texts carry a `RowScope` receiver, matching the content
 * parameter of Material3 buttons. None of them holds state or reacts to input; behaviour lives in
 * whatever slots receive them.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Título e icono de vuelta de la barra superior.
internal val adminTitleText: @Composable () -> Unit = { Text("Gestión de Socios", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
/**
 * "Volver" is the icon's content description, read out by accessibility services. The white tint
 * matches the white title beside it.
 */
internal val backIcon: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, "Volver", tint = Color.White) }

// Textos de las pestañas.
internal val usersTabText: @Composable () -> Unit = { Text("USUARIOS") }
internal val partnersTabText: @Composable () -> Unit = { Text("SOCIOS") }

// Texto de ayuda del campo de búsqueda.
internal val searchPlaceholder: @Composable () -> Unit = { Text("Buscar por usuario...", color = Color.Gray) }

// Botones de paginación.
internal val previousPageText: @Composable RowScope.() -> Unit = { Text("◀ Anterior") }
internal val nextPageText: @Composable RowScope.() -> Unit = { Text("Siguiente ▶") }

// Botones de los diálogos de usuario.
internal val markPendingText: @Composable RowScope.() -> Unit = { Text("MARCAR COMO PENDIENTE", fontSize = 12.sp) }
/**
 * This is the only button text given an explicit black colour and bold weight. The other button
 * texts take the colour the enclosing button provides.
 */
internal val markPaidText: @Composable RowScope.() -> Unit = { Text("MARCAR COMO PAGADO", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
/**
 * The same "CERRAR" text appears again for the code dialog, but as a separate value, so either can
 * change without affecting the other.
 */
internal val closeUserDialogText: @Composable RowScope.() -> Unit = { Text("CERRAR") }

// Campo del mensaje por Telegram.
internal val telegramMessageLabel: @Composable () -> Unit = { Text("Mensaje por Telegram") }
internal val telegramMessagePlaceholder: @Composable () -> Unit = { Text("Ej: Hola, te escribimos por...") }

// Botones de acciones sobre el usuario.
internal val removePromoPriceText: @Composable RowScope.() -> Unit = { Text("QUITAR PRECIO PROMO") }
internal val promoCode3dText: @Composable RowScope.() -> Unit = { Text("🎟️ Código 3d") }
internal val promoCode5dText: @Composable RowScope.() -> Unit = { Text("🎟️ Código 5d") }
internal val removeVipText: @Composable RowScope.() -> Unit = { Text("QUITAR VIP") }

internal val makePartnerText: @Composable RowScope.() -> Unit = { Text("HACER SOCIO 💼") }
internal val removePartnerText: @Composable RowScope.() -> Unit = { Text("QUITAR ROL DE SOCIO") }
internal val releaseDeviceText: @Composable RowScope.() -> Unit = { Text("LIBERAR DISPOSITIVO") }
internal val removeUnlimitedAiText: @Composable RowScope.() -> Unit = { Text("QUITAR IA ILIMITADA") }
/**
 * The promise of no 30-minute cooldown is only wording here, and it must be kept in step with
 * whatever grants the unlimited AI access.
 */
internal val grantUnlimitedAiText: @Composable RowScope.() -> Unit = { Text("🤖 DAR IA ILIMITADA (sin cooldown 30 min)") }

// Diálogos de la promoción.
internal val promoQuestionTitle: @Composable () -> Unit = { Text("¿Viene de una promoción?") }
/**
 * The paragraph uses a smaller 13 sp size so the long explanation fits inside the dialog body.
 */
internal val promoQuestionText: @Composable () -> Unit = {
    Text("Si este VIP entra por una promoción, indicalo para que quede registrado el precio único y el tiempo durante el que hay que cobrarle ese precio.", fontSize = 13.sp)
}
internal val promoYesText: @Composable RowScope.() -> Unit = { Text("SÍ, ES PROMO") }
internal val promoNoText: @Composable RowScope.() -> Unit = { Text("NO, NORMAL") }
internal val promoDataTitle: @Composable () -> Unit = { Text("Datos de la promoción") }
/**
 * The USD and months units exist only in these labels and placeholders. Nothing here parses or
 * checks what is typed.
 */
internal val promoPriceLabel: @Composable () -> Unit = { Text("Precio promo (USD)") }
internal val promoPricePlaceholder: @Composable () -> Unit = { Text("Ej: 15") }
internal val promoDurationLabel: @Composable () -> Unit = { Text("Duración (meses)") }
internal val promoDurationPlaceholder: @Composable () -> Unit = { Text("Ej: 1") }
internal val saveAndGenerateCodeText: @Composable RowScope.() -> Unit = { Text("GUARDAR Y GENERAR CÓDIGO") }
internal val cancelPromoText: @Composable RowScope.() -> Unit = { Text("CANCELAR") }

// Diálogo del código generado.
internal val generatedCodeTitle: @Composable () -> Unit = { Text("🎟️ Código generado") }
internal val copyCodeText: @Composable RowScope.() -> Unit = { Text("COPIAR") }
internal val closeCodeDialogText: @Composable RowScope.() -> Unit = { Text("CERRAR") }
