// Stand-in for the Kotlin plug-in's KotlinBundle: its messages, read from messages/KotlinBundle.properties when present.
package org.jetbrains.kotlin.idea.base.resources

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

object KotlinBundle {
    private val bundle: ResourceBundle? by lazy {
        try { ResourceBundle.getBundle("messages.KotlinBundle") } catch (e: MissingResourceException) { null }
    }

    fun message(key: String, vararg params: Any?): String {
        // A missing key gives the key itself, not the platform's !key! form.
        val pattern = bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: return key
        return MessageFormat.format(pattern, *params)
    }
}
