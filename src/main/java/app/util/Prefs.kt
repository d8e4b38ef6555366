/*
 * Lets any Context open a named private preference file via AppState.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import app.AppState

fun Context.getPrefs(name: String): SharedPreferences = AppState.getPrefs(this, name)
