/*
 * Builds MainActivity under the fr qualifier, walks the shown views depth-first and prints one
 * line per view, indented two spaces per level, with class, resource name and text; the screenFile
 * property, target/start-screen.txt by default, gets the same lines.
 */
package com.madeinwe.vibclient

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Starts the app under Robolectric and prints the screen that shows: `mvn test -Dtest=StartApp` (not a test: plain `mvn test` skips it). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr")
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val lines = mutableListOf<String>()
        fun walk(v: View, depth: Int) {
            if (!v.isShown) return
            // Ids with a zero top byte are generated at runtime, not resource ids, so no name is
            // looked up; a failed lookup gives an empty name.
            val id = if (v.id != View.NO_ID && v.id ushr 24 != 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
            val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
            lines += "  ".repeat(depth) + "${v.javaClass.simpleName} $id$text".trimEnd()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(activity.window.decorView, 0)
        val screen = lines.joinToString("\n")
        println(screen)
        File(System.getProperty("screenFile", "target/start-screen.txt")).apply { parentFile?.mkdirs() }.writeText(screen + "\n")
    }
}
