/*
 * Removes a security configuration shown as a node in the structure tree. update offers the action
 * when the provider's cached model for the node comes from CONFIGURATION or is a
 * NavigatableSecurityModel. actionPerformed first asks for a yes/no confirmation. Then, in one
 * write command, it deletes the model's PSI element directly for a navigatable model. For a
 * CONFIGURATION model, it removes the matching expression through SecurityService's writer for the
 * enclosing method.
 */
package com.telsaria.ampsbb.facet.security.action

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.NavigatableSecurityModel
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.service.security.cachedModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.structure.configuration.security.SecurityConfigurationNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.MessageDialogBuilder
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement

open class RemoveSecurityAction : AnAction() {

    override fun update(e: AnActionEvent) {
        super.update(e)
        val nodeDescriptor = StructureKeys.STRUCTURE_NODE.getData(e.dataContext)
        e.presentation.isEnabledAndVisible = nodeDescriptor is AbstractTreeNode<*> && isSupportedNode(nodeDescriptor)
    }

    protected fun isSupportedNode(nodeDescriptor: AbstractTreeNode<*>): Boolean {
        val securityConfigurationNode = (nodeDescriptor as? SecurityConfigurationNode) ?: return false
        return securityConfigurationNode.run {
            val model = provider.cachedModel(module, configurationPsiClass, ConfigurationPresentation.Scope.TOOL_WINDOW)
            // A null cached model gives false, because null?.source is null and null is not a
            // NavigatableSecurityModel.
            model?.source == SecurityModelSource.CONFIGURATION || model is NavigatableSecurityModel
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val result = MessageDialogBuilder
                .yesNo(SpringBundle.message("spring.security.configuration-delete.title"),
                        SpringBundle.message("spring.security.configuration-delete.message"))
                .ask(project)
        // Declining the dialog leaves the code untouched.
        if (!result) {
            return
        }
        val data = StructureKeys.STRUCTURE_NODE.getData(e.dataContext) as SecurityConfigurationNode
        val model = data.model
        val configurationPsiElement = model.psiElement
        // Both deletions run inside one write command, so they form a single undoable step.
        WriteCommandAction.runWriteCommandAction(project) {
            if (model is NavigatableSecurityModel && configurationPsiElement != null) {
                configurationPsiElement.delete()
            }
            if (model.source == SecurityModelSource.CONFIGURATION) {
                // Without an enclosing UMethod there is no writer to edit through, so the lambda
                // returns and nothing more is removed.
                val uMethod = configurationPsiElement.getUastParentOfType<UMethod>() ?: return@runWriteCommandAction
                val ampSecurityService = project.service<SecurityService>()
                // Inside the block, delete is called on the writer's receiver to remove the
                // element's UExpression. An element that does not map to a UExpression is left as
                // it is.
                ampSecurityService.securityWriter(uMethod) {
                    val uExpression = configurationPsiElement.toUElement<UExpression>()
                    if (uExpression != null) {
                        delete(uExpression)
                    }
                }
            }
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
