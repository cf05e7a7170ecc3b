/*
 * Parses JSON into a class with a new Gson per call, and builds row text: a blank or null label
 * leaves just the name, and a null name gives empty text.
 */
package net.selrevio.common.util

import com.google.gson.Gson

object JsonUtil {
    fun <T> fromJson(json: String, clazz: Class<T>): T {
        return Gson().fromJson(json, clazz)
    }

    /** A row's text: the name, and the label on the next line when there is one. */
    fun format(name: String?, label: String?): String {
        return if (label.isNullOrBlank()) name.orEmpty() else "$name\n$label"
    }
}
