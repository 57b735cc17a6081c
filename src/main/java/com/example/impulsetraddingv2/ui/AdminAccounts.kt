/*
 * Helpers for the admin accounts screen. openAccount sends a tapped account either to the partners
 * tab, with that partner in view, or to the user dialog. It does this only by writing into the
 * MutableState holders the caller passes, so the screen that owns them recomposes to show the
 * choice. AdminAccountCardContent draws the short summary shown on each account card.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.Role
import com.example.impulsetraddingv2.data.UserAccount
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Pestañas de la gestión de cuentas (usersTabText / partnersTabText). */
internal enum class AdminTab { USUARIOS, SOCIOS }

/** Un SOCIO se abre en la pestaña SOCIOS; cualquier otra cuenta abre su diálogo de usuario. */
internal fun openAccount(
    acc: UserAccount,
    selectedTab: MutableState<AdminTab>,
    viewingSocio: MutableState<UserAccount?>,
    selectedUser: MutableState<UserAccount?>
) {
    // A partner switches tabs as well as being selected. selectedUser is left untouched, so no
    // user dialog opens for a partner.
    if (acc.roleEnum == Role.SOCIO) {
        selectedTab.value = AdminTab.SOCIOS
        viewingSocio.value = acc
    } else {
        selectedUser.value = acc
    }
}

/** Nombre, rol / membresía y fecha de registro de una cuenta. */
@Composable
internal fun AdminAccountCardContent(acc: UserAccount) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text(acc.username, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
        // Shows the raw role string, then the membership label that AccountRepository builds for
        // the account.
        Text("${acc.role} · ${AccountRepository.membershipLabel(acc)}", color = AccentColor, fontSize = 12.sp)
        // registrationDate is read as epoch milliseconds. A new formatter in the device locale is
        // built on every recomposition.
        Text(
            "Registro: " + SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(acc.registrationDate)),
            color = Color.Gray,
            fontSize = 11.sp
        )
    }
}
