/*
 * Shows one withdrawal as a card with its user, payment data, timestamp and status. A button flips
 * the status between paid and pending by launching setWithdrawalPending or setWithdrawalPaid in a
 * scope tied to the card, passing onChanged along. WithdrawalCardAction is a function object the
 * screen can pass as onChanged. Invoking it relaunches the partner-management reload in the
 * screen's own scope, using all of that screen's state holders.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.impulsetraddingv2.data.UserAccount
import com.example.impulsetraddingv2.data.Withdrawal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Recarga la gestión de socios en el scope de la pantalla tras cambiar un retiro. */
internal class WithdrawalCardAction(
    private val scope: CoroutineScope,
    private val sessionToken: String,
    private val loading: MutableState<Boolean>,
    private val socios: MutableState<List<UserAccount>>,
    private val withdrawals: MutableState<List<Withdrawal>>,
    private val pageCursors: MutableState<List<String>>,
    private val pageIndex: MutableState<Int>,
    private val loadingUsers: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
    private val users: MutableState<List<UserAccount>>,
    private val nextCursor: MutableState<String>
) : () -> Unit {
    /**
     * Launches instead of calling reload directly, because invoke is an ordinary function and
     * reload is a suspend function.
     */
    override fun invoke() {
        // The screen's scope keeps the reload running even if the card that triggered it leaves
        // composition after the status change.
        scope.launch {
            reload(
                sessionToken = sessionToken,
                loading = loading,
                socios = socios,
                withdrawals = withdrawals,
                pageCursors = pageCursors,
                pageIndex = pageIndex,
                loadingUsers = loadingUsers,
                searchQuery = searchQuery,
                users = users,
                nextCursor = nextCursor,
            )
        }
    }
}

/** Un retiro: usuario, datos de Binance, fecha y estado, con el botón que cambia el estado. */
@Composable
internal fun WithdrawalCard(withdrawal: Withdrawal, sessionToken: String, onChanged: () -> Unit) {
    // Tied to this card's composition, so a status request still running is cancelled if the card
    // leaves the screen.
    val scope = rememberCoroutineScope()
    // Only the exact status "PAID" counts as paid. Any other value, including an unknown one,
    // shows as pending and offers the mark-paid button.
    val paid = withdrawal.status == "PAID"
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = CardColor)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(withdrawal.username, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            Text("Binance: ${withdrawal.binanceData}", color = Color.White, fontSize = 13.sp)
            // timestamp is read as epoch milliseconds and formatted down to the minute. The status
            // word is appended after a middle dot.
            Text(
                SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(withdrawal.timestamp)) +
                        " · " + (if (paid) "PAGADO" else "PENDIENTE"),
                color = if (paid) Color.Green else AccentColor,
                fontSize = 11.sp
            )
            // A paid withdrawal offers only the outlined button back to pending, and a pending one
            // only the filled accent button to mark it paid. Exactly one action ever shows.
            if (paid) {
                OutlinedButton(onClick = { scope.launch { setWithdrawalPending(sessionToken, withdrawal, onChanged) } }, content = markPendingText)
            } else {
                Button(
                    onClick = { scope.launch { setWithdrawalPaid(sessionToken, withdrawal, onChanged) } },
                    colors = ButtonDefaults.buttonColors(containerColor = AccentColor),
                    content = markPaidText
                )
            }
        }
    }
}
