/*
 * Builds MainActivity under Robolectric and checks its pager: it opens on the info page, showPage
 * moves to the client, master and host pages, and picking French in SettingsActivity saves
 * lang_code and restarts MainActivity in French. Pages are found by the tags f0 to f3, and the
 * main looper is run after each step so fragment work and posted tasks finish first.
 */
package com.madeinwe.vibclient

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.Spinner
import app.AppState
import app.account.GroupClientFragment
import app.account.HostFragment
import app.account.InfoFragment
import app.account.MasterGroupsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * !! fails the test if no fragment with that tag is attached yet.
     */
    private fun page(a: MainActivity, i: Int) = a.supportFragmentManager.findFragmentByTag("f$i")!!

    @Test
    fun startsOnTheInfoPage() {
        val a = start()
        // Page 0 is expected current and resumed, with both navigation buttons visible.
        assertEquals(0, a.pager.currentItem)
        assertTrue(page(a, 0) is InfoFragment && page(a, 0).isResumed)
        assertTrue(a.findViewById<Button>(R.id.btn_nav_client).isShown)
        assertTrue(a.findViewById<Button>(R.id.btn_nav_master).isShown)
    }

    @Test
    fun showPageShowsClientMasterAndAccountPages() {
        val a = start()
        // Each index is paired with the fragment type expected there; page 0 is covered by the
        // test above.
        for ((i, type) in listOf(1 to GroupClientFragment::class, 2 to MasterGroupsFragment::class, 3 to HostFragment::class)) {
            a.showPage(i)
            idle()
            assertEquals(i, a.pager.currentItem)
            assertTrue(type.isInstance(page(a, i)) && page(a, i).isResumed)
        }
    }

    @Test
    fun settingsLanguageChoiceSavesLangCodeAndRestartsMain() {
        val main = start()
        assertEquals("Language", main.findViewById<Button>(R.id.main_language_button).text.toString())
        main.findViewById<android.view.View>(R.id.main_settings_button).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        idle()
        val spinner = settings.findViewById<Spinner>(R.id.settings_language_spinner)
        val now = SystemClock.uptimeMillis()
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        spinner.setSelection(settings.langCodes.indexOf("fr"))
        idle()
        // The choice is stored under lang_code in the AppState preferences.
        assertEquals("fr", AppState.getPrefs(settings).getString("lang_code", null))
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // Expects the restart intent to carry FLAG_ACTIVITY_CLEAR_TOP and settings to be
        // finishing.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(settings.isFinishing)
        // The restarted MainActivity shows the French strings (Robolectric's own locale is English).
        val french = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertEquals("Langue", french.findViewById<Button>(R.id.main_language_button).text.toString())
    }
}
