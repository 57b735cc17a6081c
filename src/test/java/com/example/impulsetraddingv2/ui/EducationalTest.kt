/*
 * Covers uploading, listing and deleting educational content with a real ComponentActivity under
 * Robolectric and the reset CloudFunctions backend. loginAdmin logs in the admin and writes its
 * token, username and role into shared preferences, so the screen composed later runs as that
 * admin. pdf writes a small file into the activity cache and returns a file Uri. uploadFromScreen
 * fills the form, answers the activity's pending file-picker request with that Uri and waits for a
 * new toast. The toast count is read before each action so a wait can tell a new toast from an
 * earlier one.
 */
package com.example.impulsetraddingv2.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import backend.CloudFunctions
import com.example.impulsetraddingv2.data.AccountRepository
import com.example.impulsetraddingv2.data.EducationalItem
import com.example.impulsetraddingv2.data.EducationalRepository
import com.example.impulsetraddingv2.data.EducationalType
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class EducationalTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private lateinit var token: String

    @Before fun loginAdmin() {
        CloudFunctions.reset()
        // runBlocking hands back the Result, which is unwrapped afterwards.
        val admin = runBlocking { AccountRepository.login(rule.activity, "admin", "admin123") }.getOrThrow()
        token = admin.sessionToken
        rule.activity.getSharedPreferences("socio_account_prefs", Context.MODE_PRIVATE).edit()
            .putString("account_session_token", token).putString("account_username", admin.username)
            .putString("account_role", admin.role).commit()
    }

    /**
     * The file starts with a PDF header, and its name is written into it so each file differs.
     */
    private fun pdf(name: String): Uri =
        Uri.fromFile(File(rule.activity.cacheDir, name).apply { writeText("%PDF-1.4 $name") })

    private fun uploadFromScreen(title: String) {
        val toasts = ShadowToast.shownToastCount()
        rule.onNode(hasSetTextAction()).performTextInput(title)
        rule.onAllNodes(isSelectable())[1].performClick() // PDF
        rule.onNodeWithText("Seleccionar archivo").performClick()
        val activity = shadowOf(rule.activity)
        // Robolectric keeps the launched picker intent, and receiveResult answers it with
        // RESULT_OK and the file Uri as a real picker would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(pdf("$title.pdf")))
        // The chosen file name appears after the clip icon once the result is handled.
        rule.onNodeWithText("📎 $title.pdf").assertExists()
        rule.onNodeWithText("SUBIR").performClick()
        rule.waitUntil(5000) { ShadowToast.shownToastCount() > toasts }
        assertEquals("Contenido subido", ShadowToast.getTextOfLatestToast())
        // Waiting for idle lets the reloaded list recompose before the next step reads it.
        rule.waitForIdle()
    }

    @Config(qualifiers = "w400dp-h1200dp") // room for the form and two rows
    @Test fun adminUploadsListsAndDeletes() {
        rule.setContent { AdminEducationalScreen(onBack = {}) }
        rule.onNodeWithText("Todavía no subiste contenido.").assertExists()
        rule.onNodeWithText("SUBIR").performClick()
        // With no title and no file, the screen toasts this message without calling the backend.
        assertEquals("Completá el título y elegí un archivo", ShadowToast.getTextOfLatestToast())

        uploadFromScreen("Clase 1")
        rule.onNodeWithText("Seleccionar archivo").assertExists() // form cleared
        uploadFromScreen("Clase 2")
        rule.onNodeWithText("Clase 1").assertExists()
        rule.onNodeWithText("Clase 2").assertExists()
        // Both rows credit the admin and show today's date in dd/MM/yyyy.
        assertEquals(2, rule.onAllNodesWithText("Publicado por admin").fetchSemanticsNodes().size)
        val today = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
        assertEquals(2, rule.onAllNodesWithText(today).fetchSemanticsNodes().size)

        // A rejected delete keeps the row and says why.
        CloudFunctions.failNext("accDeleteEducational", "Sin conexión")
        val toasts = ShadowToast.shownToastCount()
        rule.onAllNodesWithContentDescription("Eliminar")[0].performClick()
        rule.waitUntil(5000) { ShadowToast.shownToastCount() > toasts }
        assertEquals("Sin conexión", ShadowToast.getTextOfLatestToast())
        assertEquals(2, rule.onAllNodesWithContentDescription("Eliminar").fetchSemanticsNodes().size)

        rule.onAllNodesWithContentDescription("Eliminar")[0].performClick()
        // The row count drops to one once the delete and reload finish, and the backend list
        // agrees.
        rule.waitUntil(5000) { rule.onAllNodesWithContentDescription("Eliminar").fetchSemanticsNodes().size == 1 }
        assertEquals(1, runBlocking { EducationalRepository.list(token) }.items.size)
    }

    @Test fun helpersUploadThenItemsContentCardDeletes() {
        // The padded title is expected to come back trimmed.
        val title = mutableStateOf("  Guía  ")
        val uri = mutableStateOf<Uri?>(pdf("guia.pdf"))
        // uploading starts true so the test shows that the helper resets it.
        val uploading = mutableStateOf(true)
        val loading = mutableStateOf(false)
        val items = mutableStateOf<List<EducationalItem>>(emptyList())
        runBlocking {
            // The helper uploads, toasts success, clears title and uri, and reloads items, leaving
            // loading false.
            uploadEducationalContent(rule.activity, uri.value!!, token, title, mutableStateOf(EducationalType.PDF),
                uploading, uri, mutableStateOf("guia.pdf"), loading, items)
        }
        assertEquals("✅ Contenido subido", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Guía" to "guia.pdf"), items.value.map { it.title to it.fileName })
        assertTrue(title.value.isEmpty() && uri.value == null && !uploading.value && !loading.value)

        val fmt = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        rule.setContent {
            val scope = rememberCoroutineScope()
            val content = ItemsContent(items.value, scope, fmt, token, loading, items)
            LazyColumn { items(items.value.size) { content(this, it) } }
        }
        rule.onNodeWithText("PDF · ${fmt.format(Date())}").assertExists()
        rule.onNode(hasClickAction()).performClick() // the card's delete icon: deleteEducationalItem + reload
        rule.waitUntil(5000) { items.value.isEmpty() }
        // Deleting an unknown id returns a failure instead of throwing.
        assertTrue(runBlocking { EducationalRepository.delete(EducationalItem(id = "nope"), token) }.isFailure)
    }

    /**
     * For a FREE account, list answers locked with no items instead of failing, while upload is
     * refused outright.
     */
    @Test fun freeAccountListIsLocked() = runBlocking {
        val free = AccountRepository.register(rule.activity, "pepe", "clave123", null).getOrThrow()
        val res = EducationalRepository.list(free.sessionToken)
        assertTrue(res.locked && res.items.isEmpty())
        assertTrue(EducationalRepository.upload(rule.activity, pdf("x.pdf"), "X", EducationalType.PDF, free.sessionToken).isFailure)
    }
}
