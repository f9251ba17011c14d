/*
 * Dialog that shows a LoggingGroupPanel for a new logging group and validates it through that
 * panel. On OK it pushes the form into the model before closing, so getModel() returns the edited
 * group.
 */
package com.telsaria.ampsbb.palette.logging

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

class NewLoggingGroupDialog(
    project: Project,
    model: LoggingGroup,
    existingProperties: List<String>,
) : HDialogWrapper(project) {

    private val panel = LoggingGroupPanel(project, model, existingProperties)

    init {
        // panel is initialized above this block, so it already exists when init() calls
        // createCenterPanel().
        init()
        setTitle("New Logging Group")
    }

    fun getModel(): LoggingGroup = panel.group

    override fun createCenterPanel(): JComponent {
        return panel
    }

    override fun doValidateAll(): List<ValidationInfo> {
        return panel.validateAll()
    }

    override fun doOKAction() {
        panel.apply()
        super.doOKAction()
    }

}
