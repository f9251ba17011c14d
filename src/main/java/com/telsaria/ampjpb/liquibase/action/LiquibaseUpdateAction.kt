/*
 * Action that starts a Liquibase update run. Its update step shows it only in a few places: the
 * structure toolbar, the action search, a Liquibase section node, or a gutter popup on a scratch
 * or main changelog file. It also requires the project to support Liquibase. When invoked, it
 * first checks for the Liquibase library and shows a warning instead of launching when the library
 * is absent.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.isFromGutterIcon
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.telsaria.ampjpb.liquibase.node.LiquibaseSection
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.ide.scratch.ScratchUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

class LiquibaseUpdateAction: JpbProjectAction(
    "Liquibase Update...",
    JpaIcons.Liquibase.LiquibaseUpdate
) {
    companion object {
        const val ID = "com.telsaria.ampjpb.liquibaseUpdate"
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // The place and node checks are ORed, then ANDed with the support check. So a gutter popup
        // on a non-changelog file stays hidden even in a supported project.
        e.presentation.isEnabledAndVisible = (isActionInPlace(e, "JpaStructureToolBar")
                || isActionInPlace(e, "GoToAction")
                || e.getData(StructureKeys.STRUCTURE_NODE) is LiquibaseSection
                || isFromEditorGutterPopup(e))
                &&
                LiquibaseHelper.getInstance(project).isLiquibaseSupported(project)
    }

    /**
     * Widens the parent's dependency visibility so Spring Data relational projects also qualify.
     */
    override fun isVisibleByProjectDependency(project: Project, module: Module?) =
            super.isVisibleByProjectDependency(project, module)
                    || HProjectUtils.isSpringDataRelationalProject(project, module)

    private fun isFromEditorGutterPopup(e: AnActionEvent): Boolean {
        return isFromGutterIcon(e)
                && (e.getData(CommonDataKeys.PSI_FILE) ?: return false).run {
                    ScratchUtil.isScratch(virtualFile) || LiquibaseConstant.isMainChangeLog(this)
                }
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        // With no library found, a warning dialog appears and the method returns early, so the use
        // case never launches.
        if (!LiquibaseCommandManager.getInstance(project).hasLiquibaseLibrary()) {
            Messages.showWarningDialog(
                project,
                LiquibaseResourceBundle.message("liquibase.library.not.found.description"),
                LiquibaseResourceBundle.message("liquibase.library.not.found")
            )
            return
        }
        JpaLiquibaseUpdateUseCase(e, project).launch()
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
