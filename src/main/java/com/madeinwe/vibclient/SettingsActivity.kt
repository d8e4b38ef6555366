/*
 * Settings screen with the same two-language spinner as MainActivity, plus back, contact and
 * website actions sent to SettingsActionListener as codes 0, 1 and 2.
 */
package com.madeinwe.vibclient

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import app.AppState
import app.ui.handlers.SettingsActionListener
import app.ui.handlers.SpinnerSelectionListener
import app.ui.handlers.ViewTouchListener

class SettingsActivity : AppCompatActivity() {

    var userInteracted = false
    /**
     * Same array as MainActivity, so spinner position 0 means fr and 1 means en, matching the
     * names order.
     */
    val langCodes = MainActivity.LANG_CODES
    lateinit var currentLang: String
    lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so this layout is inflated in the saved language.
        MainActivity.applySavedLanguage(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        prefs = AppState.getPrefs(this)
        currentLang = MainActivity.currentLanguage(prefs)

        val spinner = findViewById<Spinner>(R.id.settings_language_spinner)
        val names = arrayOf(getString(R.string.client_lang_fr), getString(R.string.client_lang_en))
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, names)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        // Clamped to 0: a device language such as de gives index -1, so the first entry, French,
        // is shown.
        spinner.setSelection(langCodes.indexOf(currentLang).coerceAtLeast(0))
        spinner.setOnTouchListener(ViewTouchListener(this, 0))
        spinner.onItemSelectedListener = SpinnerSelectionListener(this, 0)

        findViewById<View>(R.id.settings_back_button).setOnClickListener(SettingsActionListener(this, 0))
        findViewById<View>(R.id.settings_contact_button).setOnClickListener(SettingsActionListener(this, 1))
        findViewById<View>(R.id.settings_website_button).setOnClickListener(SettingsActionListener(this, 2))
    }
}
