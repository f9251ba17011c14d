/*
 * A single-value combo box whose choices are the presentation strings of an OptionsTableItem, in
 * the map's value order. Any other item gives no choices.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.ComboBoxEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.intellij.openapi.project.Project

class JpaOptionEditorWithAction(project: Project) : ComboBoxEditor.WithSingleValue(project) {

    override fun prepareTextVariants(): List<String> {
        return (myPropertyItem as? OptionsTableItem<*>)?.optionsToPresentation?.values?.toList()?.map { it } ?: listOf()
    }
}
