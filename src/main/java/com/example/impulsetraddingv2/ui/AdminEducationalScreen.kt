/*
 * Builds an admin screen where the user uploads a video or PDF with a title and sees the published
 * educational items, each with a delete action. On first composition it loads the list from
 * EducationalRepository, using a session token read once from shared preferences; that token goes
 * to every list, upload and delete call. The form keeps the title, type and picked file in Compose
 * state. The type sets the MIME filter for the system file picker, and changing the type clears
 * the picked file. A successful upload clears the form and reloads the whole list, while a
 * successful delete only removes that item from the local list.
 */
package com.example.impulsetraddingv2.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.impulsetraddingv2.data.EducationalItem
import com.example.impulsetraddingv2.data.EducationalRepository
import com.example.impulsetraddingv2.data.EducationalType
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Shared by the top bar and the Scaffold container so the screen and its bar use one background.
 */
private val BgColor = Color(0xFF0A0E14)

// ----------------------------------------------------------
// AdminEducationalScreen
// Permite subir videos y PDFs y ver el contenido publicado.
// ----------------------------------------------------------
@Composable
fun AdminEducationalScreen(onBack: () -> Unit) {
    // Used for shared preferences, the upload call (which receives the Uri to read) and every
    // Toast.
    val context = LocalContext.current
    // Upload and delete run in this scope, so they are tied to the screen's composition rather
    // than to a single button press.
    val scope = rememberCoroutineScope()
    // Remembered so one formatter is reused across recompositions; each list row gets it to show
    // its upload time as two-digit day and month plus four-digit year.
    val fmt = remember { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()) }
    // Read only once, when first composed; a missing key yields an empty token, which is still
    // passed to the repository calls unchanged.
    val sessionToken = remember {
        context.getSharedPreferences("socio_account_prefs", Context.MODE_PRIVATE)
            .getString("account_session_token", "") ?: ""
    }

    var items by remember { mutableStateOf<List<EducationalItem>>(emptyList()) }
    // Starts true so the spinner shows before the first reload finishes, not a brief "no content"
    // message.
    var loading by remember { mutableStateOf(true) }
    // Disables the upload button while a request runs, so a second tap cannot start a parallel
    // upload.
    var uploading by remember { mutableStateOf(false) }

    // Form state
    var title by remember { mutableStateOf("") }
    // VIDEO by default; this value picks the picker's MIME filter and is sent with the upload.
    var type by remember { mutableStateOf(EducationalType.VIDEO) }
    var pickedUri by remember { mutableStateOf<Uri?>(null) }
    // Only for display on the picker button; the upload uses pickedUri.
    var pickedName by remember { mutableStateOf("") }

    // Local suspend helper shared by the initial load and the post-upload refresh; it replaces the
    // whole list with the repository's items.
    suspend fun reload() {
        loading = true
        items = EducationalRepository.list(sessionToken).items
        loading = false
    }

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    // GetContent takes the MIME string passed to launch and returns a content Uri, or null if the
    // user backs out.
    val pickFileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // A cancelled pick (null) leaves any earlier selection in place.
            pickedUri = uri
            // The last path segment of a content Uri may be an opaque id rather than a file name;
            // the fallback covers a Uri with no path.
            pickedName = uri.lastPathSegment ?: "Archivo seleccionado"
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = BgColor)
            )
        },
        containerColor = BgColor
    ) { pad ->
        Column(
            modifier = Modifier.fillMaxSize().padding(pad).padding(16.dp)
        ) {

            // ── Formulario de subida ──────────────────────
            Card(colors = CardDefaults.cardColors(containerColor = CardColor), modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("Subir contenido", color = AccentColor, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    Spacer(Modifier.height(12.dp))

                    OutlinedTextField(
                        value         = title,
                        onValueChange = { title = it },
                        modifier      = Modifier.fillMaxWidth(),
                        label         = {},
                        placeholder   = {},
                        singleLine    = true,
                        colors        = OutlinedTextFieldDefaults.colors(
                            focusedTextColor   = Color.White,
                            unfocusedTextColor = Color.White
                        )
                    )
                    Spacer(Modifier.height(12.dp))

                    // Selector de tipo (VIDEO / PDF)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Tapping either chip also clears the picked file, so a file chosen under
                        // one type's MIME filter is not uploaded as the other type.
                        FilterChip(
                            selected = type == EducationalType.VIDEO,
                            onClick  = { type = EducationalType.VIDEO; pickedUri = null; pickedName = "" },
                            label    = {},
                            modifier = Modifier.weight(1f)
                        )
                        FilterChip(
                            selected = type == EducationalType.PDF,
                            onClick  = { type = EducationalType.PDF; pickedUri = null; pickedName = "" },
                            label    = {},
                            modifier = Modifier.weight(1f)
                        )
                    }
                    Spacer(Modifier.height(12.dp))

                    // Selección de archivo: usa el MIME type del tipo elegido
                    // para ofrecer al usuario solo archivos compatibles (videos o PDFs).
                    OutlinedButton(
                        onClick  = {
                            val mime = if (type == EducationalType.VIDEO) "video/*" else "application/pdf"
                            pickFileLauncher.launch(mime)
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // An empty pickedName marks that no file is chosen yet, since both the
                        // picker callback and the chips keep it in step with pickedUri.
                        Text(if (pickedName.isEmpty()) "Seleccionar archivo" else "📎 $pickedName")
                    }
                    Spacer(Modifier.height(12.dp))

                    // Botón SUBIR: valida el formulario y sube el archivo elegido
                    Button(
                        onClick = {
                            val uri = pickedUri
                            if (title.isBlank() || uri == null) {
                                // Both a blank or whitespace-only title and a missing file stop
                                // the upload before uploading is set.
                                Toast.makeText(context, "Completá el título y elegí un archivo", Toast.LENGTH_SHORT).show()
                                return@Button
                            }
                            uploading = true
                            scope.launch {
                                // Runs in the coroutine; the result is a Result, so failures come
                                // back as a value and the exception's message is shown.
                                val res = EducationalRepository.upload(context, uri, title, type, sessionToken)
                                if (res.isSuccess) {
                                    Toast.makeText(context, "Contenido subido", Toast.LENGTH_SHORT).show()
                                    // Reset form y recargar
                                    title = ""; pickedUri = null; pickedName = ""
                                    // Reload is awaited here, so the spinner on the button stays
                                    // until the refreshed list has arrived.
                                    reload()
                                } else {
                                    Toast.makeText(context, res.exceptionOrNull()?.message, Toast.LENGTH_SHORT).show()
                                }
                                // Reached after both branches, so the button is enabled again
                                // whether the upload succeeded or failed.
                                uploading = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled  = !uploading,
                        colors   = ButtonDefaults.buttonColors(containerColor = AccentColor)
                    ) {
                        // The button's content swaps between a small spinner and the label, so its
                        // width stays fixed by fillMaxWidth.
                        if (uploading) CircularProgressIndicator(
                            modifier    = Modifier.size(20.dp),
                            color       = Color.Black,
                            strokeWidth = 2.dp
                        ) else Text("SUBIR", color = Color.Black, fontWeight = FontWeight.Bold)
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            Text("CONTENIDO PUBLICADO", color = Color.Gray, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))

            // Order matters: loading is checked first, so an empty list during a reload shows the
            // spinner, not the empty-state text.
            when {
                loading -> Box(
                    modifier         = Modifier.fillMaxWidth().padding(24.dp),
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator(color = AccentColor) }

                items.isEmpty() -> Text(
                    "Todavía no subiste contenido.",
                    color    = Color.Gray,
                    modifier = Modifier.padding(16.dp)
                )

                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Rows are keyed by item id, so ids must be unique within the list; after a
                    // delete, the remaining rows keep their state.
                    items(items, key = { it.id }) { item ->
                        EducationalItemContent(
                            title        = item.title,
                            type         = item.type,
                            url          = item.url,
                            extraInfo    = "Publicado por ${item.uploadedByName.ifBlank { item.uploadedByRole }}",
                            createdAtMs  = item.uploadedAt,
                            fmt          = fmt,
                            showDelete   = true,
                            onDelete     = {
                                scope.launch {
                                    // Deletes are not guarded by a flag, so several deletes can
                                    // run at once; each one updates the list when it finishes.
                                    val res = EducationalRepository.delete(item, sessionToken)
                                    if (res.isSuccess) {
                                        // Success filters the current list instead of reloading,
                                        // so no spinner appears and other rows stay in place.
                                        items = items.filter { it.id != item.id }
                                    } else {
                                        Toast.makeText(context, res.exceptionOrNull()?.message, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
