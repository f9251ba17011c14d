/*
 * Creates an empty Flyway versioned migration file and navigates to it, and controls where that
 * action is offered. It proposes a directory from FlywayHelper and the current selection through a
 * creation dialog. FlywayCreator then writes the file with the chosen name. Other Flyway actions
 * call customUpdate on an instance of this class to reuse its visibility rules, which is why it is
 * public.
 */
package com.telsaria.ampjpb.flyway.action

import com.telsaria.ampjpb.action.BuddyActionUpdater
import com.telsaria.ampjpb.flyway.FlywayCreator
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.JavaDirectoryService
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.jetbrains.jps.model.java.JavaSourceRootType
import org.jetbrains.jps.model.module.JpsModuleSourceRootType
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

open class CreateFlywayVersionedAction(text: String = FlywayResourceBundle.message("flyway.empty.migration")) : FlywayAction(text) {

    override fun skipLicenseCheck() = true

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        // The dialog is seeded with the directory path FlywayHelper generates for this event and
        // the directory selected in the view.
        val dialog = FlywayVersionedCreationDialog(project, FlywayHelper.getInstance(project).generateChangelogDirPath(e), getSelectedDirectory(e))
        if (!dialog.showAndGet()) {
            return
        }
        val fileName = dialog.getFileNameWithoutExt()
        // The file is created without an extension, since the creator receives the name without
        // one.
        val dbChangeLogFile = FlywayCreator.getInstance(project).createMigrationFile(dialog.getDirectory()!!, fileName)
        // A null result means no file was created, so there is nothing to open.
        if (dbChangeLogFile != null) {
            PsiNavigateUtil.navigate(dbChangeLogFile)
        }
    }

    public override fun customUpdate(e: AnActionEvent, project: Project) {
        val presentation = e.presentation
        // Global places, Go to Action and the icon navigation places always show the action, with
        // no check on the selected directory.
        if (BuddyActionUpdater.getInstance(project).isGlobalActionPlace(e) ||
                isActionInPlace(e, "GoToAction") ||
                isActionInPlace(e, "ICON_NAVIGATION_SECONDARY_BUTTON") ||
                isActionInPlace(e, "ICON_NAVIGATION")) {
            presentation.isEnabledAndVisible = true
            return
        }
        val ideView = LangDataKeys.IDE_VIEW.getData(e.dataContext)
        // Outside a project or IDE view there is no directory to judge, so the action is hidden.
        if (ideView == null) {
            presentation.isEnabledAndVisible = false
            return
        }
        // Visible only for packages under Java source or resource roots
        val factory = JavaDirectoryService.getInstance()
        val rootTypes = setOf<JpsModuleSourceRootType<*>>(JavaSourceRootType.SOURCE, JavaResourceRootType.RESOURCE)
        var isVisible = false
        val fileIndex = ProjectRootManager.getInstance(project).fileIndex
        // The loop does not stop at the first match; the action is visible if at least one
        // selected directory qualifies and hidden when none do or the selection is empty.
        for (dir in ideView.directories) {
            // A directory qualifies only if it lies under a Java source or resource root and maps
            // to a Java package.
            if (fileIndex.isUnderSourceRootOfType(dir.virtualFile, rootTypes) && factory.getPackage(dir) != null) {
                isVisible = true
            }
        }
        presentation.isEnabledAndVisible = isVisible
    }

    companion object {
        const val ID = "com.telsaria.ampjpb.createFlywayVersionedAction"
    }
}
