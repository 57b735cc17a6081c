package com.example.impulsetraddingv2.data

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.google.firebase.functions.FirebaseFunctionsException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reels: lista paginada (los más nuevos primero) y subida de imágenes, vía las Cloud Functions. */
object ReelsRepository {

    private fun mapToReel(m: Map<*, *>) = Reel(
        id = (m["id"] as? String) ?: "",
        username = (m["username"] as? String) ?: "",
        imageUrl = (m["imageUrl"] as? String) ?: "",
        serverFileName = (m["serverFileName"] as? String) ?: "",
        createdAt = (m["createdAt"] as? Number)?.toLong() ?: 0L
    )

    /**
     * Una página de reels; un cursor null pide la primera. Si la llamada falla devuelve una página
     * vacía sin cursor, porque quienes la llaman no capturan errores.
     */
    suspend fun list(sessionToken: String, cursor: Long?): ReelsPage = try {
        val payload = mutableMapOf<String, Any?>("sessionToken" to sessionToken)
        if (cursor != null) payload["cursor"] = cursor
        val res = AccountRepository.call("accListReels", payload)
        val reels = (res["reels"] as? List<*> ?: emptyList<Any>()).mapNotNull { (it as? Map<*, *>)?.let(::mapToReel) }
        ReelsPage(reels, (res["nextCursor"] as? Number)?.toLong())
    } catch (e: Exception) {
        ReelsPage()
    }

    /** Sube la imagen de [uri] como reel de la cuenta de la sesión. */
    suspend fun upload(context: Context, uri: Uri, sessionToken: String): Result<Reel> = try {
        val bytes = withContext(Dispatchers.IO) {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } ?: throw Exception("No se pudo leer el archivo")
        val res = AccountRepository.call("accUploadReel", mapOf(
            "sessionToken" to sessionToken,
            "fileName" to (uri.lastPathSegment ?: "reel.jpg"),
            "fileBase64" to Base64.encodeToString(bytes, Base64.NO_WRAP)
        ))
        Result.success(mapToReel(res["reel"] as Map<*, *>))
    } catch (e: Exception) {
        Result.failure(if (e is FirebaseFunctionsException) Exception(e.message ?: "No se pudo subir el reel") else e)
    }
}
