/*
 * Builds a context-menu group with one "Configure..." child for each SpringStarter extension
 * registered in the event's project. Each child enables itself only on a starter navigator node
 * whose name equals its starter's name. When invoked, it asks CompositeProjectUtils.selectModule
 * for a module and then opens that starter's edit dialog with no property source.
 */
package com.telsaria.ampsbb.configuration

import com.telsaria.ampsbb.structure.configuration.BaseConfigureAction
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.intellij.icons.AllIcons
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class ConfigureSpringStartersGroupAction : DefaultActionGroup() {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    /**
     * With no event or no project the group is empty; otherwise the children are rebuilt from the
     * extension point on every call.
     */
    override fun getChildren(e: AnActionEvent?): Array<AnAction> = e?.project?.run {
        val springStarters = SpringStarter.EP_NAME.getExtensions(this)
        springStarters.map {
            StarterConfigureAction(it)
        }.toTypedArray()
    } ?: emptyArray()

    class StarterConfigureAction(private val springStarter: SpringStarter) : BaseConfigureAction() {
        init {

            val templatePresentation = templatePresentation
            templatePresentation.text = "Configure..."
            templatePresentation.icon = AllIcons.Actions.Edit

        }

        override fun isSupportedNode(node: AbstractTreeNode<*>): Boolean {
            // The tie to a node is by name equality alone, so the starter's name must match the
            // section name that SpringStarterConfiguration gives its node.
            return node is SpringStarterConfiguration.StarterNavigatorSectionBase && node.name == springStarter.name
        }

        override fun doActionPerformed(e: AnActionEvent) {
            CompositeProjectUtils.selectModule(e) { module ->
                springStarter.showEditConfigurationDialog(module, null)
            }
        }

    }
}
