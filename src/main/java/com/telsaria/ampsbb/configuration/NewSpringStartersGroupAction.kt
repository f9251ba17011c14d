/*
 * Provides the group for creating starter configurations. update decides whether the group shows,
 * and getChildren builds one AddSpringStarterAction for each SpringStarter extension. The group is
 * hidden for a missing, disposed, non-Spring Boot or filtered project. Otherwise an ActionFilter
 * in the data context decides first, then a global action place, and last only a node context menu
 * on the security configuration section. Each child asks the user for a module and opens its
 * starter's new-configuration dialog.
 */
package com.telsaria.ampsbb.configuration

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.structure.ActionFilter
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.action.enableIfGlobalActionPlace
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.telsaria.ampsbb.structure.configuration.security.SpringSecurityConfigurationSection
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class NewSpringStartersGroupAction: DefaultActionGroup() {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        val project = e.project
        if (project == null ||
                isIncorrectProject(project, e)) {
            e.presentation.isEnabledAndVisible = false
            return
        }


        e.presentation.isVisible = true

        val actionFilter: ActionFilter? = e.getData(StructureKeys.ACTION_FILTER)
        if (actionFilter != null) {
            val enabledAndVisible = actionFilter.isApplicable(this)
            e.presentation.isEnabledAndVisible = enabledAndVisible
            return
        }

        // A true result ends the update here, leaving the presentation as it stands after that
        // call.
        if (e.enableIfGlobalActionPlace())
            return

        e.presentation.isEnabledAndVisible = isNodeContextMenu(e, SpringSecurityConfigurationSection::class)

    }

    private fun isIncorrectProject(project: Project, e: AnActionEvent): Boolean {
        // The module may be null, and it is passed as is to the Spring Boot check.
        val module: Module? = e.getData(PlatformCoreDataKeys.MODULE)
        return project.isDisposed
                || !HProjectUtils.isSpringBootProject(project, module)
                || ComponentVisibilityFilter.isNotAcceptable(project)
    }

    /**
     * The text is the starter name plus " Configuration", the same text that
     * SpringStarter.getActions gives its action.
     */
    override fun getChildren(e: AnActionEvent?): Array<AnAction> = e?.project?.run {
        val springStarters = SpringStarter.EP_NAME.getExtensions(this)
        springStarters.map {
            val actionText = "${it.name} Configuration"
            AddSpringStarterAction(this, it, actionText)
        }.toTypedArray()
    } ?: emptyArray()

    class AddSpringStarterAction(
            val project: Project,
            val starter: SpringStarter,
            actionText: String
    ): BasePluginAnAction(actionText, actionText, starter.icon) {

        override fun doActionPerformed(e: AnActionEvent) {
            CompositeProjectUtils.selectModule(e) { m ->
                val main = HModule.of(m).mainModule
                // With no main module for the chosen module, only a notification appears. When
                // there is one, the dialog still gets the chosen module m, not main.
                if (main == null) {
                    HNotificationManager.getInstance(project).showNotification("Module not found")
                    return@selectModule
                }
                starter.showNewConfigurationDialog(m, null)
            }
        }
    }
}
