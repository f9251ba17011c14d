/*
 * Builds indented JSON object text from a tree of AttributeHierarchy entries, using as many spaces
 * per level as the project's JSON code style tab size. generateJson starts a recursive walk that
 * writes each attribute as a quoted name, then either a nested object or its defaultValue. The
 * service is held per project and reached through getInstance.
 */
package com.telsaria.ampsbb.json.service.impl.generators

import com.telsaria.ampsbb.json.model.AttributeHierarchy
import com.intellij.application.options.CodeStyle
import com.intellij.json.formatter.JsonCodeStyleSettings
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.CodeStyleSettingsManager

@Service(Service.Level.PROJECT)
class JsonGenerator(val project: Project) {

    fun generateJson(
        attributes: List<AttributeHierarchy>
    ): String = StringBuilder().apply {
        toJson(this, attributes)
    }.toString()

    fun getJsonCodeStyleSettings(): JsonCodeStyleSettings {
        val settings = CodeStyleSettingsManager.getInstance().cloneSettings(CodeStyle.getSettings(project))
        return settings.getCustomSettings(JsonCodeStyleSettings::class.java)
    }

    fun getTabSize(): Int {
        // Reads TAB_SIZE from the JSON indent options; getTabText turns a size of 2 into two
        // spaces.
        return getJsonCodeStyleSettings().container.indentOptions.TAB_SIZE
    }

    fun getTabText(): String {
        return " ".repeat(getTabSize())
    }

    private fun toJson(
        sb: StringBuilder,
        attributes: List<AttributeHierarchy>,
        indent: String = ""
    ) {
        // An empty list writes "{}" with no line break, at the caller's position.
        if (attributes.isEmpty()) {
            sb.append("{}")
            return
        }

        // Settings are read again on each call, so each nested level looks up the tab anew.
        val tab = getTabText()

        sb.apply {
            append("{")
            append("\n")

            val lastAttribute = attributes.lastOrNull()

            attributes.forEach { attribute ->
                append("$indent${tab}")
                append("\"")
                append(attribute.name)
                append("\"")
                append(": ")

                // A non-null nested list recurses one tab deeper, and a null one appends
                // defaultValue as it is, without added quotes or escaping.
                attribute.nestedAttributes?.let {
                    toJson(this, it, indent + tab)
                } ?: apply {
                    append(attribute.defaultValue)
                }

                // Every attribute but the last gets a comma, checked with equals against the last
                // element.
                if (lastAttribute != attribute) {
                    append(",")
                }
                append("\n")
            }
            // The closing brace uses the caller's indent, so with a tab of 2 a nested "c" sits at
            // four spaces and its brace at two.
            append(indent)
            append("}")
        }
    }

    companion object {
        fun getInstance(project: Project) = project.service<JsonGenerator>()
    }
}
