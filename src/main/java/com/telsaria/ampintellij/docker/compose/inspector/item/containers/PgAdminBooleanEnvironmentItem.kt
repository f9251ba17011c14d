/*
 * Boolean environment-variable item for pgAdmin settings. It writes each value as a quoted,
 * capitalized string: true becomes "True" with the quote characters included in the text.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceBooleanEnvironmentItem
import java.util.Locale
import kotlin.text.titlecase

open class PgAdminBooleanEnvironmentItem(
    model: ComposeServiceInspectorModel,
    title: String,
    key: String,
    defaultValue: Boolean = false
) : ComposeServiceBooleanEnvironmentItem(
    model = model,
    title = title,
    key = key,
    defaultValue = defaultValue
) {

    override fun valueToString(value: Boolean): String {
        val capitalizedStr = value.toString().replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        }
        return "\"$capitalizedStr\""
    }

    /**
     * Strips any quote characters and lowercases the text before strict parsing. So "\"False\""
     * and False both give false, while a value such as "yes" gives null.
     */
    override fun stringToValue(value: String): Boolean? = value.trim('"').lowercase().toBooleanStrictOrNull()
}
