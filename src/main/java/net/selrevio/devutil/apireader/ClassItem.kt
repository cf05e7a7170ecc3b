/*
 * Mutable row model: the three lateinit fields must be set before they are read, and superclasses
 * starts empty.
 */
package net.selrevio.devutil.apireader

/** A row of the API reader: a loaded class and its superclass chain. */
class ClassItem {
    lateinit var targetClass: Class<*>
    lateinit var name: String
    lateinit var simpleName: String
    var superclasses: List<Class<*>> = emptyList()
}
