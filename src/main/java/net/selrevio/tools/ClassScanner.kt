/*
 * Lists class names by first looking for the scanner's own .class file as a resource. Finding it
 * means a JVM layout with loose classes or jars; not finding it means a device, where code sits in
 * dex. On a JVM it gathers roots, lists every entry and turns .class paths into dotted names. On a
 * device it opens the APK that holds AndroidManifest.xml and reads the names from its dex entries.
 */
package net.selrevio.tools

import dalvik.system.DexFile
import java.io.File
import java.net.URL
import java.util.zip.ZipFile

/**
 * Names the classes that the running app holds: on a device the entries of its APK's dex files;
 * on a JVM, where there is no dex, the classes of the folder or jar that holds the app's code and
 * of the runtime jars that the build lists in runtime-classpath.txt.
 */
class ClassScanner private constructor() {
    fun scan(): List<String> {
        val loader = javaClass.classLoader!!
        val own = loader.getResource(javaClass.name.replace('.', '/') + ".class")
            ?: return scanDex(loader)
        // The depth is the number of name segments. For net.selrevio.tools.ClassScanner there are
        // three dots, so depth is 4. Four parentFile steps up from
        // .../net/selrevio/tools/ClassScanner.class reach the classes folder.
        val roots = mutableListOf(rootOf(own, javaClass.name.count { it == '.' } + 1))
        loader.getResource("runtime-classpath.txt")?.readText()?.trim()
            ?.split(File.pathSeparatorChar)
            ?.filter { it.endsWith(".jar") }
            ?.mapTo(roots) { File(it) }
        return roots.flatMap { entriesOf(it) }
            .filter { it.endsWith(".class") && !it.startsWith("META-INF/") && '-' !in it }
            .map { it.removeSuffix(".class").replace('/', '.') }
            .distinct()
    }

    /** The folder or jar that holds the resource at url, depth path segments below its top. */
    private fun rootOf(url: URL, depth: Int): File {
        if (url.protocol == "jar") {
            // A jar URL path reads like file:/x/app.jar!/net/...; the part before "!/" is the
            // jar's own file URL.
            return File(URL(url.path.substringBefore("!/")).toURI())
        }
        var root = File(url.toURI())
        repeat(depth) { root = root.parentFile }
        return root
    }

    private fun entriesOf(root: File): List<String> {
        if (root.isDirectory) {
            // invariantSeparatorsPath always uses '/', so the later replace('/', '.') works
            // whatever the host's separator is.
            return root.walk().filter { it.isFile }.map { it.relativeTo(root).invariantSeparatorsPath }.toList()
        }
        return ZipFile(root).use { zip -> zip.entries().toList().map { it.name } }
    }

    @Suppress("DEPRECATION")
    private fun scanDex(loader: ClassLoader): List<String> {
        val manifest = loader.getResource("AndroidManifest.xml") ?: return emptyList()
        // The manifest's URL path points inside the APK, so cutting at "!/" leaves the APK file.
        val apk = File(URL(manifest.path.substringBefore("!/")).toURI())
        val dex = DexFile(apk)
        try {
            return dex.entries().toList()
        } finally {
            dex.close()
        }
    }

    companion object {
        private val INSTANCE = ClassScanner()

        fun getInstance(): ClassScanner {
            return INSTANCE
        }
    }
}
