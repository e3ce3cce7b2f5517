/*
 * Picks the SharedPreferences getter or putter from the runtime type of the default or value. A
 * key must therefore be written and read with the same type. Types other than Int, Long, Boolean
 * and Float are stored as their toString.
 */
package app.prefs

import android.content.Context

/** Reads and writes the app's shared preferences, typed by the default or the value given. */
object PreferenceHelper {
    private const val NAME = "cf"

    @JvmStatic
    fun get(context: Context, key: String?, default: Any): Any {
        val prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        // The result has the default's type, so callers cast it back; reading a key stored under
        // another type throws ClassCastException.
        return when (default) {
            is Int -> prefs.getInt(key, default)
            is Long -> prefs.getLong(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            is Float -> prefs.getFloat(key, default)
            else -> prefs.getString(key, default.toString())!!
        }
    }

    @JvmStatic
    fun put(context: Context, key: String?, value: Any) {
        val editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the value.
        editor.apply()
    }
}
