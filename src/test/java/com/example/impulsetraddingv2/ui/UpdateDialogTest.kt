/*
 * Robolectric Compose tests for UpdateDialog and UpdateChecker. Each dialog test renders an
 * AppUpdateInfo for v2.0 whose APK URL and install permission the test picks. It then clicks
 * through the Spanish UI and checks what the dialog left behind: the activity Robolectric recorded
 * as started, the downloaded file, or the onDismiss flag. CloudFunctions is reset before every
 * test, so the config/app_update document starts from the seed. The MockWebServer serves the APK
 * bytes or an HTTP error and is shut down after each test.
 */
package com.example.impulsetraddingv2.ui

import android.app.Application
import android.content.Intent
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import backend.CloudFunctions
import com.example.impulsetraddingv2.data.AppUpdateInfo
import com.example.impulsetraddingv2.data.UpdateChecker
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class UpdateDialogTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()
    /**
     * Set by the dialog's onDismiss callback, so tests can assert that the dialog closed itself or
     * was closed by "Más tarde".
     */
    private var dismissed = false

    @Before fun setUp() = CloudFunctions.reset()
    @After fun tearDown() = server.shutdown()

    private fun show(url: String, canInstall: Boolean) {
        // The dialog takes a different path depending on whether the app may request package
        // installs, and Robolectric's shadow fixes that answer for the test.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(canInstall)
        rule.setContent { UpdateDialog(AppUpdateInfo(2, "2.0", url, "Mejoras"), onDismiss = { dismissed = true }) }
        // Confirms the dialog is on screen, showing the release notes, before any click.
        rule.onNodeWithText("Mejoras").assertExists()
    }

    /**
     * Download and error handling finish asynchronously, so the test polls the semantics tree for
     * up to 5 s instead of asserting at once.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun withoutPermissionOpensSettings() {
        show("http://127.0.0.1:1/x.apk", canInstall = false)
        rule.onNodeWithText("Actualizar").performClick()
        rule.onNodeWithText("Instalar apps desconocidas", substring = true).assertExists()
        rule.onNodeWithText("Abrir ajustes").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        assertEquals("package:${app.packageName}", intent.dataString)
    }

    @Test fun downloadsAndStartsInstall() {
        // A varying byte pattern rather than zeros, so the byte comparison below catches dropped,
        // repeated or reordered chunks.
        val apk = ByteArray(50_000) { (it % 251).toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        show(server.url("/impulse.apk").toString(), canInstall = true)
        rule.onNodeWithText("Actualizar").performClick()
        // Waits for both the 100% label and the dismissal, because the install intent is only
        // checked after the dialog has finished.
        rule.waitUntil(5000) { rule.onAllNodesWithText("100%").fetchSemanticsNodes().isNotEmpty() && dismissed }
        assertArrayEquals(apk, File(app.cacheDir, "updates/update.apk").readBytes())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The APK must be handed over as a content URI with a read grant, not as a file path.
        assertEquals("content", intent.data!!.scheme)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test fun httpErrorShowsRetryThenLater() {
        server.enqueue(MockResponse().setResponseCode(404))
        show(server.url("/missing.apk").toString(), canInstall = true)
        rule.onNodeWithText("Actualizar").performClick()
        waitForText("❌ Error al descargar (HTTP 404)")
        rule.onNodeWithText("Reintentar").performClick()
        // After "Reintentar" the dialog is back at its first prompt, which names the new version.
        rule.onNodeWithText("Hay una nueva versión (v2.0)", substring = true).assertExists()
        rule.onNodeWithText("Más tarde").performClick()
        assertTrue(dismissed)
    }

    @Test fun latestReadsThePublishedVersion() = runBlocking {
        assertEquals(1L, UpdateChecker.installedVersionCode(app))
        // Before anything is published, latest() returns the seeded config/app_update, whose
        // versionCode is 1.
        assertEquals(1, UpdateChecker.latest()!!.versionCode)
        // Overwrites the config/app_update document, so the next latest() call reads the new
        // values.
        CloudFunctions.publishUpdate(2, "2.0", "http://127.0.0.1:8099/impulse.apk", "Mejoras")
        assertEquals(AppUpdateInfo(2, "2.0", "http://127.0.0.1:8099/impulse.apk", "Mejoras"), UpdateChecker.latest())
    }
}
