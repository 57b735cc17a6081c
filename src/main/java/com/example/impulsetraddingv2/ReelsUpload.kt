/*
 * Uploads the reel at uri with the session token. On success it shows a toast and calls
 * loadFirstPage with the same reels and cursor state. On failure it shows the error message.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.Reel
import com.example.impulsetraddingv2.data.ReelsRepository

private suspend fun uploadReel(
    context: Context,
    uri: Uri,
    sessionToken: String,
    reels: MutableState<List<Reel>>,
    nextCursor: MutableState<Long?>,
    uploading: MutableState<Boolean>
) {
    val result = ReelsRepository.upload(context, uri, sessionToken)
    if (result.isSuccess) {
        Toast.makeText(context, "🎬 Reel publicado", Toast.LENGTH_SHORT).show()
        loadFirstPage(sessionToken, reels, nextCursor)
    }
    result.onFailure {
        Toast.makeText(context, it.message ?: "No se pudo subir el reel", Toast.LENGTH_LONG).show()
    }
    // Cleared after either outcome of the Result.
    uploading.value = false
}
