/*
 * Shows an update offer as a dialog that moves through four steps: prompt, install-permission
 * request, download with progress, and error. The step, progress and error text are remembered
 * here and changed only by button handlers and by callbacks passed to startDownloadAndInstall,
 * which runs the download and install in this composable's coroutine scope. While downloading, the
 * dialog cannot be dismissed and shows no buttons.
 */
package com.example.impulsetraddingv2.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.impulsetraddingv2.data.AppUpdateInfo
import com.example.impulsetraddingv2.data.UpdateChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drives both the dialog body and the confirm button, so each step pairs a message with at most
 * one action.
 */
private enum class UpdateStep { PROMPT, NEEDS_PERMISSION, DOWNLOADING, ERROR }

@Composable
fun UpdateDialog(info: AppUpdateInfo, onDismiss: () -> Unit) {
val context = LocalContext.current
val scope = rememberCoroutineScope()
var step by remember { mutableStateOf(UpdateStep.PROMPT) }
// Read as a percentage: a value of 50 draws the bar half full, because it is divided by 100f.
var progress by remember { mutableStateOf(0) }
var errorMsg by remember { mutableStateOf("") }

AlertDialog(
onDismissRequest = { if (step != UpdateStep.DOWNLOADING) onDismiss() },
title = { Text("Nueva versión disponible", color = Color.White) },
text = {
Column {
// Only one body is shown at a time; the ERROR body shows the text captured by onError.
when (step) {
UpdateStep.PROMPT -> {
Text(
"Hay una nueva versión (v${info.versionName}) de Impulse Trading lista para instalar.",
color = Color.LightGray,
fontSize = 13.sp
)
if (info.notes.isNotBlank()) {
Spacer(Modifier.height(8.dp))
Text(info.notes, color = Color.Gray, fontSize = 12.sp)
}
}
UpdateStep.NEEDS_PERMISSION -> {
Text(
"Para instalar la actualización, Android pide que habilites " +
"\"Instalar apps desconocidas\" para Impulse Trading. " +
"Tocá el botón, activá el permiso y volvé.",
color = Color.LightGray,
fontSize = 13.sp
)
}
UpdateStep.DOWNLOADING -> {
Text("Descargando actualización...", color = Color.LightGray, fontSize = 13.sp)
Spacer(Modifier.height(12.dp))
LinearProgressIndicator(
progress = { progress / 100f },
modifier = Modifier.fillMaxWidth(),
color = AccentColor,
trackColor = Color.DarkGray
)
Spacer(Modifier.height(6.dp))
Text("$progress%", color = Color.Gray, fontSize = 11.sp)
}
UpdateStep.ERROR -> {
Text("❌ $errorMsg", color = Color(0xFFFF5252), fontSize = 13.sp)
}
}
}
},
confirmButton = {
when (step) {
// Install permission is checked on every press, so a retry from ERROR rechecks it before
// downloading again.
UpdateStep.PROMPT -> TextButton(onClick = {
if (UpdateChecker.canRequestInstall(context)) {
startDownloadAndInstall(scope, context, info, onDismiss,
onStart = { step = UpdateStep.DOWNLOADING },
onProgress = { progress = it },
onError = { errorMsg = it; step = UpdateStep.ERROR }
)
} else {
step = UpdateStep.NEEDS_PERMISSION
}
}) { Text("Actualizar", color = AccentColor) }

// Stays in NEEDS_PERMISSION after opening settings; the toast tells the user to reopen the app
// rather than return to this dialog.
UpdateStep.NEEDS_PERMISSION -> TextButton(onClick = {
UpdateChecker.openInstallPermissionSettings(context)
Toast.makeText(context, "Activá el permiso y volvé a abrir la app", Toast.LENGTH_LONG).show()
}) { Text("Abrir ajustes", color = AccentColor) }

// No confirm action while downloading, so no second download can be started.
UpdateStep.DOWNLOADING -> {}

// Goes back to PROMPT instead of restarting the download directly.
UpdateStep.ERROR -> TextButton(onClick = { step = UpdateStep.PROMPT }) {
Text("Reintentar", color = AccentColor)
}
}
},
dismissButton = {
if (step != UpdateStep.DOWNLOADING) {
TextButton(onClick = onDismiss) { Text("Más tarde", color = Color.Gray) }
}
},
containerColor = CardColor
)
}

private fun startDownloadAndInstall(
scope: CoroutineScope,
context: Context,
info: AppUpdateInfo,
onDismiss: () -> Unit,
onStart: () -> Unit,
onProgress: (Int) -> Unit,
onError: (String) -> Unit
) {
// Runs before the coroutine launches, so the step switches to DOWNLOADING at once.
onStart()
scope.launch {
try {
val apkFile = UpdateChecker.downloadApk(context, info.apkUrl, onProgress)
UpdateChecker.installApk(context, apkFile)
// Reached only if both the download and installApk return without throwing.
onDismiss()
} catch (e: Exception) {
// Uses a generic message when the exception has no message.
onError(e.message ?: "No se pudo descargar la actualización.")
}
}
}
