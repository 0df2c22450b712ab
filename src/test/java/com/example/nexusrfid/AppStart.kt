/*
 * Launches MainActivity in a fixed 411 by 891 dp mdpi window and waits for the first composition
 * to settle. It then dumps the unmerged semantics tree without a depth limit. Finally it draws the
 * decor view on the UI thread into a bitmap and writes that bitmap out as a PNG.
 */
package com.example.nexusrfid

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: "starts" the app under Robolectric, prints what is on screen and saves a screenshot.
 * Its name matches none of Surefire's default includes, so plain `mvn test` skips it; run it with
 *   mvn -q test -Dtest=AppStart
 * (-Dtest overrides the includes). Output: the semantics tree on stdout, target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-mdpi")
class AppStart {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        println("=== MainActivity is running under Robolectric; semantics tree: ===")
        println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        // The app.screenshot system property overrides the path; a relative path resolves against
        // the working directory.
        val png = File(System.getProperty("app.screenshot", "target/app-start.png"))
        // A bare file name has no parent, and then there is nothing to create.
        png.parentFile?.mkdirs()
        // Software-draw the window into a bitmap (Robolectric's native graphics); captureToImage()
        // waits for a hardware frame that never comes under Robolectric.
        val bitmap = compose.runOnUiThread {
            val root = compose.activity.window.decorView
            Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        }
        // PNG is lossless, so the quality argument has no effect; use closes the stream even if
        // compress throws.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: ${png.absolutePath} ===")
    }
}
