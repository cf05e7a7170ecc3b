/*
 * Holds a project's app settings; every field is mutable, versionCode starts at 1 and theme at
 * null.
 */
package net.selrevio.core.config

/** The app.json of a project. */
class AppConfig {
    var name: String = ""
    var packageName: String = ""
    var versionName: String = ""
    var versionCode: Int = 1
    var theme: String? = null
    var userPermission: MutableList<String> = mutableListOf()
}
