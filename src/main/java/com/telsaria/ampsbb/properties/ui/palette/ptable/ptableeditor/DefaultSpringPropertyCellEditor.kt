/*
 * Supplies a plain JBTextField as the base editor's component, which meets its TextAccessor check.
 */
package com.telsaria.ampsbb.properties.ui.palette.ptable.ptableeditor

import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTextField

class DefaultSpringPropertyCellEditor(project: Project) : BaseTextFieldEditor<JBTextField>(project) {
    override fun createEditorComponent(): JBTextField {
        return JBTextField()
    }
}
