/*
 * Lets the user edit a security configuration from a node in a structure tree. update shows the
 * action for a SecurityConfigurationNode whose provider has at least one cached model that is not
 * a NavigatableSecurityModel. doActionPerformed reads the current model through the provider's
 * model reader, puts it into a SecurityConfigurationContext with TOOL_WINDOW scope, and opens
 * SecurityConfigurationDialog on the provider's configurable. When the dialog is confirmed, the
 * dialog's model is wrapped in a SpringSecurityConfigurationModel and applied to the node's module
 * by SecurityConfigurer.
 */
package com.telsaria.ampsbb.facet.security.action

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.NavigatableSecurityModel
import com.telsaria.ampsbb.service.security.cachedModels
import com.telsaria.ampsbb.structure.configuration.security.SecurityConfigurationNode
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement

open class ConfigureSecurityAction : BasePluginAnAction() {

    override fun update(e: AnActionEvent) {
        super.update(e)
        val nodeDescriptor = StructureKeys.STRUCTURE_NODE.getData(e.dataContext)
        // Any other kind of node data, including null, hides and disables the action.
        e.presentation.isEnabledAndVisible = nodeDescriptor is AbstractTreeNode<*> && isSupportedNode(nodeDescriptor)
    }

    protected fun isSupportedNode(nodeDescriptor: AbstractTreeNode<*>): Boolean {
        val securityConfigurationNode = (nodeDescriptor as? SecurityConfigurationNode) ?: return false
        return securityConfigurationNode.run {
            val securityModels = provider.cachedModels(module, configurationPsiClass, ConfigurationPresentation.Scope.TOOL_WINDOW)
            // If the node has no cached models, any() returns false, and the node is also
            // unsupported when every cached model is navigatable.
            securityModels.any { it !is NavigatableSecurityModel }
        }
    }

    override fun doActionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // The cast relies on update having enabled the action only for a
        // SecurityConfigurationNode.
        val data = StructureKeys.STRUCTURE_NODE.getData(e.dataContext) as SecurityConfigurationNode
        val provider = data.provider
        val configurationPsiClass = data.configurationPsiClass
        val configurationUClass = configurationPsiClass.toUElement<UClass>()
        val module = data.module
        // classInfo stays null when the node has no configuration class, and the dialog can then
        // supply one.
        val classInfo = configurationPsiClass?.let { ExistingClassInfo(it) }
        val model = provider.modelReader()?.readModel(module, configurationUClass)
        val configurationContext = SecurityConfigurationContext(project, module, provider, ConfigurationPresentation.Scope.TOOL_WINDOW,
                classInfo = classInfo).apply {
            this.model = model
        }
        val dialog = SecurityConfigurationDialog(project, provider.configurable(configurationContext),
                configurationContext, provider.isConfigurationClassRequired() && configurationPsiClass == null)
        if (dialog.showAndGet()) {
            // A class chosen in the dialog is stored only in that case, so an existing class is
            // kept.
            if (provider.isConfigurationClassRequired() && classInfo == null) {
                configurationContext.classInfo = dialog.classInfo.get()
            }
            val springSecurityConfigurationModel = SpringSecurityConfigurationModel(configurationContext).apply {
                securityModels = listOf(dialog.configurable.model)
            }
            val hModule = HModule.of(module)
            SecurityConfigurer(springSecurityConfigurationModel, hModule).configure()
        }
    }

    /**
     * update runs on the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
}
