// Stand-in for the Connekt HTTP client plug-in's ConnektMessages: its texts, read from messages/ConnektMessages.properties.
package io.amplicode.connekt.intellij

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

object ConnektMessages {
    @JvmStatic
    fun message(key: String, vararg params: Any?): String {
        val pattern = try {
            ResourceBundle.getBundle("messages.ConnektMessages").getString(key)
        } catch (e: MissingResourceException) {
            key
        }
        return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
    }
}
