/*
 * Hosts the ViewPager2 fed by GroupPagerAdapter and owns the language setting it shares with
 * SettingsActivity: the chosen code is stored under lang_code in the default preference file and
 * applied to resources before super.onCreate in both activities. The test switch is loaded into
 * AppState before the layout is set, and the header buttons open the language picker or
 * SettingsActivity. showPage lets fragments and tests jump straight to a page.
 */
package com.madeinwe.vibclient

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import app.AppState
import app.account2.GroupPagerAdapter
import app.ui.handlers.LanguageChoiceListener
import java.util.Locale

class MainActivity : AppCompatActivity() {

    lateinit var pager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate and setContentView so the inflated layout resolves
        // strings in the saved language.
        applySavedLanguage(this)
        super.onCreate(savedInstanceState)
        AppState.showTests = AppState.getPrefs(this).getBoolean("show_tests", false)
        setContentView(R.layout.activity_main)
        pager = findViewById(R.id.main_pager)
        pager.adapter = GroupPagerAdapter(this)
        findViewById<View>(R.id.main_language_button).setOnClickListener { showLanguageDialog() }
        findViewById<View>(R.id.main_settings_button).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }

    // 0 info, 1 client groups, 2 master groups, 3 account
    fun showPage(index: Int) {
        pager.currentItem = index
    }

    fun showLanguageDialog() {
        val prefs = AppState.getPrefs(this)
        val current = currentLanguage(prefs)
        val names = arrayOf(getString(R.string.client_lang_fr), getString(R.string.client_lang_en))
        AlertDialog.Builder(this)
            .setTitle(R.string.client_language)
            .setSingleChoiceItems(names, LANG_CODES.indexOf(current), LanguageChoiceListener(LANG_CODES, current, prefs, this))
            .show()
    }

    companion object {
        val LANG_CODES = arrayOf("fr", "en")

        fun currentLanguage(prefs: SharedPreferences): String =
            prefs.getString("lang_code", null) ?: Locale.getDefault().language

        // Applies the language saved under "lang_code" to this screen's resources.
        fun applySavedLanguage(context: Context) {
            val code = AppState.getPrefs(context).getString("lang_code", null) ?: return
            val locale = Locale(code)
            Locale.setDefault(locale)
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
        }
    }
}
