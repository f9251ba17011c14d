/*
 * Adds an empty label in the context-help colour to a UI DSL row. It then registers a
 * NamePatternDocumentListener on the text field's document, passing it the field, the default
 * value, that label and the example text.
 */
package com.telsaria.ampjpb.ui.settings

import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Row
import com.intellij.util.ui.UIUtil

private class MapperDeclarationConfigurableNamePatternField(
    private val textField: JBTextField,
    private val defaultValue: String,
    private val exampleText: String
) : (Row) -> Unit {

    override fun invoke(row: Row): Unit = row.configureLabelAndListener()

    private fun Row.configureLabelAndListener() {
        // The label starts with no text, and the listener registered below receives this
        // component.
        val label = label("").component.apply {
            foreground = UIUtil.getContextHelpForeground()
        }
        textField.document.addDocumentListener(
            NamePatternDocumentListener(
                textField,
                defaultValue,
                label,
                exampleText
            )
        )
    }
}
