/*
 * Uploads the chosen file with a trimmed title and the selected type, then updates the form state
 * from the returned Result. On success it clears the title, the file selection and the file label,
 * then reloads the item list. On failure it only shows an error toast.
 */
package com.example.impulsetraddingv2.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.EducationalItem
import com.example.impulsetraddingv2.data.EducationalRepository
import com.example.impulsetraddingv2.data.EducationalType

suspend fun uploadEducationalContent(
    context: Context,
    uri: Uri,
    sessionToken: String?,
    titleState: MutableState<String>,
    selectedTypeState: MutableState<EducationalType>,
    uploadingState: MutableState<Boolean>,
    selectedUriState: MutableState<Uri?>,
    selectedFileLabelState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    itemsState: MutableState<List<EducationalItem>>
) {
    // Trimming sends a title such as "  Intro  " as "Intro".
    val cleanTitle = titleState.value.trim()
    val result = EducationalRepository.upload(
        context, uri, cleanTitle, selectedTypeState.value, sessionToken
    )
    // The uploading flag is cleared before branching, so it resets whatever the outcome.
    uploadingState.value = false
    result.fold(
        onSuccess = {
            Toast.makeText(context, "✅ Contenido subido", Toast.LENGTH_SHORT).show()
            titleState.value = ""
            selectedUriState.value = null
            selectedFileLabelState.value = ""
            reloadEducationalItems(sessionToken, loadingState, itemsState)
        },
        onFailure = {
            Toast.makeText(context, "❌ Error al subir: ${it.message}", Toast.LENGTH_LONG).show()
        }
    )
}
