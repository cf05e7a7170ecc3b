/*
 * Mutable holder for a module's settings: name and author default to empty, the rest to null.
 */
package net.selrevio.editor.bean

/** The config.json of a module. */
class ModuleConfigBean {
    var name: String = ""
    var displayName: String? = null
    var author: String = ""
    var version: String? = null
    var description: String? = null
}
