/*
 * Opens a speed-search popup of add-service actions built for the YAML file in the action's event
 * context. The action list comes from ComposeAddServiceActionsFactory. The popup sits under the
 * toolbar button when the action fires from the editor toolbar, and is centered in the current
 * window otherwise.
 */
package com.telsaria.ampintellij.docker.compose.actions

import com.telsaria.ampintellij.docker.compose.enp.ComposeAddServiceActionsFactory
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory
import org.jetbrains.yaml.psi.YAMLFile
import java.awt.Component

open class AddComposeServiceAction : AnAction() {

    init {
        templatePresentation.icon = AllIcons.General.Add
        templatePresentation.text = DockerBundle.message("docker.add.service.action")
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val psiFile = e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile ?: return
        // The flag passed to the factory is false only when the action was fired from the place
        // named EditorToolbar.
        val actions = ComposeAddServiceActionsFactory.createActions(psiFile, e.place != "EditorToolbar")

        val actionGroup = DefaultActionGroup(actions)
        val popup = JBPopupFactory.getInstance().createActionGroupPopup(
            DockerBundle.message("docker.add.service.popup.title"),
            actionGroup,
            e.dataContext,
            JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
            true,
            null,
            10,
            null,
            null,
        )
        // Anchor the popup to the toolbar button when invoked from the editor toolbar
        val component = e.inputEvent?.source as? Component
        // Both a Component source and the EditorToolbar place are required here; any other place,
        // or an event without a Component source, falls through to the centered popup below.
        if (component != null && e.place == "EditorToolbar") {
            return popup.showUnderneathOf(component)
        }
        popup.showCenteredInCurrentWindow(project)
    }
}
