// The start command's launcher (README): plays the host's part only. It starts the server stand-in,
// feeds one location fix, launches MainActivity under Robolectric (the Android host), and leaves
// what the first screen shows for a person to read: its text in target/first-screen.txt (and on
// stdout) and a picture in target/first-screen.png.
package com.ellanix.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.ellanix.AppHarness
import com.ellanix.AppHarness.screen
import com.ellanix.AppHarness.waitForText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        AppHarness.reset()
        AppHarness.grantPermissions()
        AppHarness.feedLocation(37.497942, 127.027621)
        val scenario = AppHarness.launch()
        compose.waitForText(AppHarness.server.sites.first().fieldName)
        val text = compose.screen()
        File("target/first-screen.txt").writeText(text)
        println(text)
        lateinit var picture: Bitmap
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(picture))
        }
        File("target/first-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("first screen: target/first-screen.txt, target/first-screen.png")
    }
}
