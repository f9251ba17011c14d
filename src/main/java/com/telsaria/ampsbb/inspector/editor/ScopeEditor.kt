/*
 * Single-value combo box editor offering a fixed list of four bean scope names.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.ComboBoxEditor
import com.intellij.openapi.project.Project

class ScopeEditor(project: Project) : ComboBoxEditor.WithSingleValue(project) {
    override fun prepareTextVariants() = listOf("singleton", "prototype", "session", "request")
}
