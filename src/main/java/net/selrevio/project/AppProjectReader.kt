/*
 * Reads the project's app.json at most once, and only on first use. isValid and readConfig share
 * that cached result, so call isValid first. iconFile is only a path inside dir.
 */
package net.selrevio.project

import java.io.File
import net.selrevio.common.util.FileFactory
import net.selrevio.common.util.JsonUtil
import net.selrevio.core.config.AppConfig

/** Reads the project in dir: its app.json and its icon. */
class AppProjectReader(private val dir: File) {
    /** Read once; null when app.json is missing or does not read as a config. */
    val appConfig: AppConfig? by lazy {
        // runCatching turns both a missing app.json (readText throws) and text that does not parse
        // into null. Because lazy runs this once, later edits to app.json are not seen by the same
        // reader.
        runCatching { JsonUtil.fromJson(FileFactory.child(dir, "app.json").readText(), AppConfig::class.java) }.getOrNull()
    }

    /**
     * Built again on each read and not checked for existence.
     */
    val iconFile: File
        get() = FileFactory.child(dir, "icon.png")

    fun isValid(): Boolean {
        return appConfig != null
    }

    /** The config that isValid() found; call it only after isValid() returned true. */
    fun readConfig(): AppConfig {
        return appConfig!!
    }
}
