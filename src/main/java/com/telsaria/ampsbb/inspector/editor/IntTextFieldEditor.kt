/*
 * Supplies a plain JBTextField to the base text field editor; no number check is done here.
 */
package com.telsaria.ampsbb.inspector.editor

import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTextField

class IntTextFieldEditor(
        project: Project
) : BaseTextFieldEditor<JBTextField>(project) {

    override fun createEditorComponent(): JBTextField {
        return JBTextField()
    }
}
