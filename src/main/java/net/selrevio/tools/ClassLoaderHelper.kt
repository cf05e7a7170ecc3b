/*
 * Gives one shared loader that resolves classes by name through the class loader that loaded this
 * helper.
 */
package net.selrevio.tools

class ClassLoaderHelper private constructor() {
    /** Loads the class by name without running its static initialisers. */
    fun loadClass(name: String): Class<*> {
        return Class.forName(name, false, javaClass.classLoader)
    }

    companion object {
        /**
         * Created along with the companion; the private constructor keeps it the only instance.
         */
        private val INSTANCE = ClassLoaderHelper()

        fun getInstance(): ClassLoaderHelper {
            return INSTANCE
        }
    }
}
