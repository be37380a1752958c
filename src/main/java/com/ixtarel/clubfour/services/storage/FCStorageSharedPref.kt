/*
 * String key-value store in its own preferences file, separate from FCStorageService's file. The
 * social login and the socket connection share the refid through it.
 */
package com.ixtarel.clubfour.services.storage

import android.content.Context

object FCStorageSharedPref {
    private const val NAME = "FCStorageSharedPref"

    /**
     * A missing key or a null value reads back as "".
     */
    fun get(context: Context, key: String): String =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "") ?: ""

    /**
     * apply writes to disk in the background, and get sees the new value immediately.
     */
    fun set(context: Context, key: String, value: String) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
