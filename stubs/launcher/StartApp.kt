// The start under Robolectric, this project's host here (no device or emulator): launches MainActivity with the
// stand-ins of stubs/ (the Cloud Functions replacement from its seed), lets it settle, prints what the screen
// shows and writes a screenshot of it to target/start-screen.png. Run by the README's start command; it is not
// part of the test suite (its name matches none of surefire's test patterns).
package launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import backend.CloudFunctions
import com.example.impulsetraddingv2.MainActivity
import com.google.firebase.FirebaseApp
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        CloudFunctions.reset()
        // Robolectric starts no content provider: the host does what FirebaseInitProvider does on a device.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start-screen.png").apply { parentFile?.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Impulse Trading started: ${activity.javaClass.simpleName}, screenshot ${out.absolutePath}")
    }
}
