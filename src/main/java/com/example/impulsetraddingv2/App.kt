package com.example.impulsetraddingv2

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.AppUpdateInfo
import com.example.impulsetraddingv2.data.Role
import com.example.impulsetraddingv2.data.UpdateChecker
import com.example.impulsetraddingv2.data.UserAccount
import com.example.impulsetraddingv2.ui.AdminEducationalScreen
import com.example.impulsetraddingv2.ui.CardColor
import com.example.impulsetraddingv2.ui.UpdateDialog
import kotlinx.coroutines.launch

private enum class AppScreen { LOGIN, HOME, BROKER, EDUCATIONAL, CODE_SUCCESS }

/**
 * The start: login or the saved session, then home with the screens this part of the app holds.
 * The session lives in socio_account_prefs, which MainActivity and the screens read.
 */
@Composable
fun App() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = remember { context.getSharedPreferences("socio_account_prefs", Context.MODE_PRIVATE) }
    var token by remember { mutableStateOf(prefs.getString("account_session_token", "").orEmpty()) }
    var role by remember { mutableStateOf(prefs.getString("account_role", "FREE").orEmpty()) }
    var screen by remember { mutableStateOf(if (token.isBlank()) AppScreen.LOGIN else AppScreen.HOME) }
    var update by remember { mutableStateOf<AppUpdateInfo?>(null) }

    fun saveSession(account: UserAccount) {
        // An expired VIP keeps its role on the server but gets what a FREE account gets (MainActivity's topics).
        val savedRole = if (AccountRepository.membershipLabel(account) == "VIP vencido") Role.FREE.name else account.role
        prefs.edit()
            .putString("account_session_token", account.sessionToken)
            .putString("account_username", account.username)
            .putString("account_role", savedRole)
            .apply()
        token = account.sessionToken
        role = savedRole
    }

    LaunchedEffect(Unit) {
        if (token.isNotBlank()) {
            val account = AccountRepository.getSession(token)
            if (account == null) {
                prefs.edit().clear().apply()
                token = ""
                screen = AppScreen.LOGIN
            } else {
                saveSession(account)
            }
        }
        val latest = runCatching { UpdateChecker.latest() }.getOrNull()
        if (latest != null && latest.versionCode > UpdateChecker.installedVersionCode(context)) update = latest
    }

    Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFF0A0E14)) {
        when (screen) {
            AppScreen.LOGIN -> LoginForm { account -> saveSession(account); screen = AppScreen.HOME }
            AppScreen.HOME -> Home(
                isAdmin = role == Role.ADMIN.name,
                onOpen = { screen = it },
                onLogout = {
                    scope.launch {
                        logoutAccount(token)
                        prefs.edit().clear().apply()
                        token = ""
                        screen = AppScreen.LOGIN
                    }
                }
            )
            AppScreen.BROKER -> ImpulseBrokerScreen(onBack = { screen = AppScreen.HOME })
            AppScreen.EDUCATIONAL -> AdminEducationalScreen(onBack = { screen = AppScreen.HOME })
            AppScreen.CODE_SUCCESS -> GuestSuccessScreen(onContinue = { screen = AppScreen.HOME })
        }
    }
    update?.let { UpdateDialog(info = it, onDismiss = { update = null }) }
}

@Composable
private fun LoginForm(onLoggedIn: (UserAccount) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var referral by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }

    fun submit(register: Boolean) {
        if (username.isBlank() || password.isBlank()) {
            error = "Completá usuario y contraseña"
            return
        }
        loading = true
        scope.launch {
            val result = if (register) {
                AccountRepository.register(context, username, password, referral.trim().ifBlank { null })
            } else {
                AccountRepository.login(context, username, password)
            }
            loading = false
            result.onSuccess(onLoggedIn).onFailure { error = it.message ?: "Ocurrió un error. Intentá de nuevo." }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("IMPULSE TRADING", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))
        AppTextField(username, { username = it }, "Usuario")
        AppTextField(password, { password = it }, "Contraseña", isPassword = true)
        AppTextField(referral, { referral = it }, "Código de referido (opcional)")
        error?.let { Text(it, color = Color(0xFFFF5252), fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp)) }
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = { submit(register = false) },
            enabled = !loading,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = ACCENT_CYAN)
        ) { Text("ENTRAR", color = Color.Black, fontWeight = FontWeight.Bold) }
        OutlinedButton(onClick = { submit(register = true) }, enabled = !loading, modifier = Modifier.fillMaxWidth()) {
            Text("CREAR CUENTA", color = ACCENT_CYAN)
        }
    }
}

@Composable
private fun Home(isAdmin: Boolean, onOpen: (AppScreen) -> Unit, onLogout: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val showPromoCodeDialog = remember { mutableStateOf(false) }
    val promoCodeInput = remember { mutableStateOf("") }
    val isRedeemingCode = remember { mutableStateOf(false) }
    val username = remember {
        context.getSharedPreferences("socio_account_prefs", Context.MODE_PRIVATE).getString("account_username", "")
    }

    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Hola, $username", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        HomeButton("IMPULSE BROKER") { onOpen(AppScreen.BROKER) }
        if (isAdmin) HomeButton("CONTENIDO EDUCATIVO") { onOpen(AppScreen.EDUCATIONAL) }
        HomeButton("CANJEAR CÓDIGO") { showPromoCodeDialog.value = true }
        TextButton(onClick = onLogout) { Text("CERRAR SESIÓN", color = Color.Gray) }
    }

    if (showPromoCodeDialog.value) {
        AlertDialog(
            onDismissRequest = { showPromoCodeDialog.value = false },
            title = { Text("Canjear código", color = Color.White) },
            text = { AppTextField(promoCodeInput.value, { promoCodeInput.value = it }, "Código") },
            confirmButton = {
                TextButton(enabled = !isRedeemingCode.value, onClick = {
                    isRedeemingCode.value = true
                    scope.launch {
                        redeemPromoReferido(context, isRedeemingCode, promoCodeInput, { onOpen(AppScreen.CODE_SUCCESS) }, showPromoCodeDialog)
                    }
                }) { Text("ACTIVAR", color = ACCENT_CYAN) }
            },
            dismissButton = {
                TextButton(onClick = { showPromoCodeDialog.value = false }) { Text("Cancelar", color = Color.Gray) }
            },
            containerColor = CardColor
        )
    }
}

@Composable
private fun HomeButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        colors = ButtonDefaults.buttonColors(containerColor = CardColor)
    ) { Text(text, color = ACCENT_CYAN, fontWeight = FontWeight.Bold) }
}

@Composable
private fun AppTextField(value: String, onValueChange: (String) -> Unit, label: String, isPassword: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth(),
        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
    )
}
