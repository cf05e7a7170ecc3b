/*
 * Defines the single predicate that decides whether a class stays in the list.
 */
package net.selrevio.devutil.apireader

interface ClassFilter {
    fun accept(clazz: Class<*>): Boolean
}
