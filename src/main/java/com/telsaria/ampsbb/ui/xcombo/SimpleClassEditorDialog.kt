/*
 * Shows a ClassEditorView as the body of a titled dialog and applies its fields on commit.
 */
package com.telsaria.ampsbb.ui.xcombo

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.ui.ClassEditorView
import com.intellij.openapi.project.Project
import javax.swing.JComponent

@Suppress("LeakingThis")
class SimpleClassEditorDialog<T : ClassEditorView.Model>(
    project: Project,
    val view: ClassEditorView<T>,
    title: String
) : HDialogWrapper(project) {
    init {
        setTitle(title)
        // Called last, so that view and title are already set when the dialog builds its content.
        init()
    }

    override fun createCenterPanel(): JComponent {
        return view.createComponent()
    }

    override fun getDimensionServiceKey(): String = "MyClassEditorDialog.zzz"

    override fun commit() {
        applyFields()
    }
}
