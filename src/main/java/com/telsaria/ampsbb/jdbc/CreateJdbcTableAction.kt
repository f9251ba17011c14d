/*
 * Adds JDBC table creation to the shared element creation action. createElements shows the dialog,
 * picks a JdbcTableCreator for the language chosen there, creates the file in the dialog's
 * selected directory and navigates to it. Visibility follows the same Spring Data relational and
 * structure node rules as the JDBC repository action.
 */
package com.telsaria.ampsbb.jdbc

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.structure.domain.JdbcPersistenceSection
import com.telsaria.ampsbb.structure.domain.JdbcTableSection
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.PsiNavigateUtil

/**
 * Creates a Spring Data JDBC table class through JdbcTableCreationDialog, in the language chosen there.
 */
class CreateJdbcTableAction : JpbElementCreationAction(
        MainResourceBundle.message("jdbc.table"),
        JpaIcons.Tree.Table
) {

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        val dialog = JdbcTableCreationDialog(project, directory)
        // A cancelled dialog gives a null result and creates nothing.
        val model = dialog.showAndGetResult() ?: return PsiElement.EMPTY_ARRAY
        // If there is no creator for the chosen language, nothing is created either.
        val tableCreator = JdbcTableCreator.getInstance(project, dialog.generationLanguage.language)
                ?: return PsiElement.EMPTY_ARRAY
        // The file goes to the directory picked in the dialog, which may differ from the directory
        // the action was invoked on.
        val file = tableCreator.create(model, dialog.getSelectedDirectory()) ?: return PsiElement.EMPTY_ARRAY
        // Navigates before returning, so the new file is opened as part of the action.
        PsiNavigateUtil.navigate(file)
        return arrayOf(file)
    }

    override fun isVisibleByProjectDependency(project: Project, module: Module?) =
            HProjectUtils.isSpringDataRelationalProject(project, module)

    /**
     * PersistenceUnitSection is matched first and hides the action; JDBC sections show it;
     * anything else defers to the inherited rule.
     */
    override fun isNonIdeaViewVisibleAction(e: AnActionEvent) =
            when (e.getData(StructureKeys.STRUCTURE_NODE) as? NodeDescriptor<*>) {
                is PersistenceUnitSection -> false
                is JdbcPersistenceSection, is JdbcTableSection -> true
                else -> super.isNonIdeaViewVisibleAction(e)
            }
}
