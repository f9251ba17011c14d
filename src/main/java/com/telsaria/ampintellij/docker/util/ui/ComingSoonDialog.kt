/*
 * Shows a placeholder dialog titled Coming Soon whose center panel holds one row labelled Coming
 * soon with an empty cell.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class ComingSoonDialog(project: Project) : HDialogWrapper(project) {

    init {
        title = "Coming Soon"
        init()
    }

    override fun createCenterPanel(): JComponent = panel {
        row("Coming soon") {
            cell()
        }
    }
}
