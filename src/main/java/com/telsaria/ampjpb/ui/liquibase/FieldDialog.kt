/*
 * Shows one given component in a dialog titled with the caption; the component fills the center of
 * a border-layout panel, which is the dialog's content.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class FieldDialog(project: Project, caption: String, field: JComponent) : HDialogWrapper(project) {
    var mainPanel: JPanel = JPanel(BorderLayout(8, 0))

    init {
        mainPanel.add(field, BorderLayout.CENTER)
        title = caption
        // Called last, once mainPanel holds the field and the title is set.
        init()
    }

    override fun createCenterPanel(): JComponent? {
        return mainPanel
    }
}
