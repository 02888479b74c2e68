/*
 * Wraps one private SharedPreferences file behind read and write helpers for booleans and strings.
 */
package com.practice.studymaterial.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preferences; initializeSharePref must run before any value is read or written.
 */
object SharePrefStudy {

    private const val PREF_NAME = "study_material"
    /**
     * Reading or writing before initializeSharePref throws UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    fun initializeSharePref(context: Context) {
        // Only the application context is used, so this object holds no activity.
        preferences = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun getSharedPreferennceBooleanValue(key: String): Boolean {
        return preferences.getBoolean(key, false)
    }

    fun setSharedPreferenceBooleanValue(key: String, value: Boolean) {
        // apply writes to disk in the background, but later reads see the new value at once.
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getSharePreferenceStringValue(key: String): String {
        // A missing key reads as an empty string.
        return preferences.getString(key, "") ?: ""
    }

    fun setSharePreferenceStringValue(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
