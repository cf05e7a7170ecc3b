package net.selrevio.devutil.apireader

/**
 * Returns the given class followed by each of its superclasses.
 */
fun getSuperclasses(targetClass: Class<*>): MutableList<Class<*>> {
    val result: MutableList<Class<*>> = mutableListOf()
    var clazz: Class<*>? = targetClass
    // Ends after Object; an interface or primitive yields only itself.
    while (clazz != null) {
        result.add(clazz)
        clazz = clazz.superclass
    }
    return result
}
