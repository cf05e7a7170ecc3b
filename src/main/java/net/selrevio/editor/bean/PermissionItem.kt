/*
 * Holder for a permission's name and label, both null until set.
 */
package net.selrevio.editor.bean

class PermissionItem {
    var name: String? = null
    var label: String? = null
}
