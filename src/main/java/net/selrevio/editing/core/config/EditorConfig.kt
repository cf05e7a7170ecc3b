/*
 * Shared constant holding the ".theme" file suffix.
 */
package net.selrevio.editing.core.config

object EditorConfig {
    const val THEME_EXTENSION = ".theme"
}
