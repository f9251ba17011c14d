/*
 * Adds a palette item that creates a logging group in a property source the user picks. It loads
 * the groups that source already has and shows a dialog seeded with the item's model. Once the
 * dialog is confirmed, it writes a group property and a level property. It then moves the editor
 * to the group property. Nothing is written if the user cancels the dialog.
 */
package com.telsaria.ampsbb.palette.logging

import com.telsaria.ampintellij.properties.PropertyCreationPosition
import com.telsaria.ampintellij.properties.util.PropertySourceSelector
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingGroupModel
import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingGroupService
import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingLevel
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.PsiNavigateUtil

class LoggingGroupItem(
    private val caption: String = "Logging Group",
    private val model: LoggingGroupModel = LoggingGroupModel(
        "newGroup", LoggingLevel.INFO, mutableListOf()
    )
) : Item("Logging") {

    override fun getCaption(): String = caption

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // The rest runs in the callback, only after the user has picked a property source.
        PropertySourceSelector.selectPropertySource(psiFile, insertToCaretPosition) { propertySource ->
            val loggingGroups =
                LoggingGroupService.getInstance(project).loadLoggingGroups(propertySource)
            // Only the names of the groups already in that source go to the dialog.
            val newGroupDialog = NewLoggingGroupDialog(project, model, loggingGroups.map { it.name })
            if (newGroupDialog.showAndGet()) {
                val updatedModel = newGroupDialog.getModel()
                // Both property writes run in one write command, so PSI changes are allowed and
                // the two edits form a single command.
                WriteCommandAction.runWriteCommandAction(project) {
                    // For example, name "web" with loggers ["a.b", "c.d"] gives
                    // logging.group.web=a.b,c.d, and level INFO gives logging.level.web=info.
                    val groupProperty = propertySource.setProperty(
                        "logging.group.${updatedModel.name}",
                        updatedModel.loggers.joinToString(separator = ","),
                        PropertyCreationPosition.LimitPosition.CorrespondingGroup
                    )
                    propertySource.setProperty(
                        "logging.level.${updatedModel.name}",
                        updatedModel.level.name.lowercase(),
                        PropertyCreationPosition.LimitPosition.CorrespondingGroup
                    )
                    // Goes to the group property's element; the level property is not navigated
                    // to.
                    PsiNavigateUtil.navigate(groupProperty?.psiElement)
                }
            }
        }
    }
}
