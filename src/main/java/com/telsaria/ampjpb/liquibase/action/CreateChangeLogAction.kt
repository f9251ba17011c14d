/*
 * Offers an IDE action that creates an empty Liquibase changelog and can register it as an include
 * in a main changelog. The update step decides visibility from the invocation place, from the
 * selected structure-view node, or from whether a selected project-view directory lies in a Java
 * source or resource root and has a package. On invocation, a dialog is seeded with a generated
 * directory path and a preselected directory. On confirmation the file is created and opened, and
 * an include entry is written inside a write command. Which directory is preselected depends on
 * where the action was invoked.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.BuddyActionUpdater
import com.telsaria.ampjpb.liquibase.LiquibaseCreator
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.telsaria.ampjpb.liquibase.node.DbChangeLogSection
import com.telsaria.ampjpb.liquibase.node.IncludeAllSection
import com.telsaria.ampjpb.liquibase.node.LiquibaseSection
import com.telsaria.ampjpb.liquibase.node.LiquibaseTagSection
import com.telsaria.ampjpb.liquibase.writer.ChangeLogWriterEP
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.IncludeInfo
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.SearchHelper
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.PsiNavigateUtil
import javax.swing.Icon
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.jetbrains.jps.model.java.JavaSourceRootType
import org.jetbrains.jps.model.module.JpsModuleSourceRootType
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

open class CreateChangeLogAction(
        text: String = LiquibaseResourceBundle.message("liquibase.empty.changelog"),
        icon: Icon = JpaIcons.Liquibase.AddChangelog
) : LiquibaseAction(text, icon) {

    /**
     * Read only by getSelectedDirectory for the quick-fix place, where it is resolved by name
     * across the whole project scope; null yields no preselected directory.
     */
    var initDirectoryName: String? = null
    var initFileName: String? = null
    var fileType: LiquibaseFileType? = null

    override fun skipLicenseCheck(): Boolean {
        return true
    }

    override fun getPremPlace(): PremPlace {
        return PremPlace.CHANGE_LOG
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val dialog = ChangeLogCreationDialog(
                project,
                generateChangelogDirPath(e, project),
                getSelectedDirectory(e)
        )
        // A cancelled dialog returns false, so nothing is created or written.
        if (dialog.showAndGet()) {
            val filename = dialog.getFileNameWithoutExt()
            val changeLogType = dialog.getFileType()
            val changeLogFile = LiquibaseCreator.getInstance(project)
                    .createDbChangeLogFile(dialog.getDirectory()!!, filename, changeLogType)
            // A null result skips both navigation and the include step.
            if (changeLogFile != null) {
                PsiNavigateUtil.navigate(changeLogFile)
                val mainChangeLog = dialog.getMainChangeLogFile()
                if (mainChangeLog != null) {
                    val changeLogInfo = IncludeInfo(mainChangeLog, changeLogFile, null, false)
                    writeIncludeChangeLog(project, changeLogInfo)
                }
            }
        }
    }

    private fun writeIncludeChangeLog(project: Project, includeInfo: IncludeInfo) {
        // The writer extension is chosen per file type, so a main changelog whose type cannot be
        // determined is left unchanged.
        val fileType = LiquibaseFileType.fromFile(includeInfo.mainChangeLog) ?: return
        // Editing the main changelog's PSI has to happen inside a write command; the name labels
        // the resulting undo step.
        WriteCommandAction.writeCommandAction(project)
                .withName("Add Include Changelog Tags")
                .run<RuntimeException> { ChangeLogWriterEP.getInstance(project, fileType).addIncludeChangeLog(includeInfo, mutableMapOf()) }
    }

    override fun liquibaseActionUpdate(e: AnActionEvent, project: Project) {
        // In the global place and the two navigation-icon places, the action is always enabled,
        // with no project-view or structure-view checks.
        if (BuddyActionUpdater.getInstance(project).isGlobalActionPlace(e) ||
                isActionInPlace(e, "ICON_NAVIGATION_SECONDARY_BUTTON") ||
                isActionInPlace(e, "ICON_NAVIGATION")) {
            e.presentation.setEnabledAndVisible(true)
        } else {
            val view = e.getData(LangDataKeys.IDE_VIEW)
            if (view == null) {
                // With no IDE view, only the four Liquibase section node kinds enable the action;
                // a null node fails every is-check and hides it.
                val desc = e.getData(StructureKeys.STRUCTURE_NODE)
                e.presentation.setEnabledAndVisible(
                                (desc is LiquibaseSection)
                                || (desc is LiquibaseTagSection)
                                || (desc is DbChangeLogSection)
                                || (desc is IncludeAllSection)
                )
            } else {
                // Either a Java source root or a production resource root is accepted; a directory
                // under a test source root matches neither type.
                val directoryService = JavaDirectoryService.getInstance()
                val sourceRoots = setOf(
                        JavaSourceRootType.SOURCE as JpsModuleSourceRootType<*>,
                        JavaResourceRootType.RESOURCE
                )
                var correctSourceRoot = false
                val fileIndex = ProjectRootManager.getInstance(project).fileIndex
                // The loop does not stop early, but the result is the same: true if at least one
                // directory is in such a root and has a package. For example, a directory in
                // src/main/java with a package plus an unrelated directory still enables the
                // action.
                for (directory in view.directories) {
                    if (fileIndex.isUnderSourceRootOfType(directory.virtualFile, sourceRoots)
                            && directoryService.getPackage(directory) != null) {
                        correctSourceRoot = true
                    }
                }
                e.presentation.setEnabledAndVisible(correctSourceRoot)
            }
        }
    }

    /**
     * The action is shown only when the project, or the given module, is detected as JPA or Spring
     * Data relational.
     */
    override fun isVisibleByProjectDependency(project: Project, module: Module?) =
            HProjectUtils.isJpaProject(project, module) || HProjectUtils.isSpringDataRelationalProject(project, module)

    override fun isDumbAware() = true

    private fun generateChangelogDirPath(event: AnActionEvent, project: Project): String {
        val module = event.getData(PlatformDataKeys.MODULE)
        // With a module in context, the path is generated for that module; otherwise a
        // project-level path is generated.
        return if (null == module) {
            LiquibaseHelper.getInstance(project).generateChangeLogDir()
        } else {
            LiquibaseHelper.getInstance(project).generateChangeLogDir(module)
        }
    }

    override fun getSelectedDirectory(event: AnActionEvent?): PsiDirectory? {
        if (event == null) {
            return null
        }

        // From the structure toolbar, the dialog opens with no preselected directory.
        if (isActionInPlace(event, "JpaStructureToolBar")) {
            return null
        }

        val project = event.project
        if (project != null) {
            if (isActionInPlace(event, "JpaChangelogQuickFixAction")) {
                return initDirectoryName?.let { dirName ->
                    SearchHelper.getInstance(project)
                            .findDirectory(dirName, GlobalSearchScope.allScope(project))
                }
            } else if (isActionInPlace(event, "JpaPaletteDiffAction")) {
                // Uses the first selected editor file only; no open file, or a file with no
                // parent, gives null.
                val selectedFiles = FileEditorManager.getInstance(project).selectedFiles
                val selectedFile = selectedFiles.firstOrNull() ?: return null
                val parent = selectedFile.parent
                return parent?.let { PsiManager.getInstance(project).findDirectory(it) }
            }
        }

        val ideView = event.getData(LangDataKeys.IDE_VIEW)
        val selectedDir = super.getSelectedDirectory(event)
        // The structure-node fallback applies only when there is no IDE view and the inherited
        // directory is missing or read-only; otherwise the inherited result is returned unchanged.
        if (ideView == null && (selectedDir == null || !selectedDir.isWritable)) {
            // Fall back to the directory of the node selected in the structure view
            val desc = event.getData(StructureKeys.STRUCTURE_NODE)
            // Tag and include-all sections hold an element, so the directory is reached through
            // its file, while a changelog section's value yields its directory directly. Any other
            // node kind falls through to the inherited directory, which may be null or read-only.
            when (desc) {
                is LiquibaseTagSection ->
                    return desc.getValue()?.containingFile?.containingDirectory
                is DbChangeLogSection ->
                    return desc.getValue()?.containingDirectory
                is IncludeAllSection ->
                    return desc.getValue()?.containingFile?.containingDirectory
            }
            return selectedDir
        } else {
            return selectedDir
        }
    }

    // First resources root of the module in the event context that resolves to a directory
    private fun getContextModuleResourcesDir(event: AnActionEvent): PsiDirectory? {
        val module = event.getData(PlatformDataKeys.MODULE) ?: return null
        val project = event.project ?: return null
        val psiManager = PsiManager.getInstance(project)
        // Roots are taken in the order returned by the module root manager; roots without a PSI
        // directory are skipped, and null is returned if none resolve.
        return ModuleRootManager.getInstance(module).getSourceRoots(JavaModuleSourceRootTypes.RESOURCES)
                .asSequence()
                .mapNotNull(psiManager::findDirectory)
                .firstOrNull()
    }

    companion object {

        const val ID = "com.telsaria.ampjpb.createLiquibaseChangeLog"
    }
}
