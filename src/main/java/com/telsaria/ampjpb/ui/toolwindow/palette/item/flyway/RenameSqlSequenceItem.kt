/*
 * Sequence-rename palette item that routes its action to the project's SqlItemHelper instead of
 * the inherited handling. Its dialog is the base rename-sequence dialog with change-set fields
 * left out.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameSequenceDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameSequenceItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class RenameSqlSequenceItem : RenameSequenceItem() {

    /**
     * Passes this item, the file and the caret flag to SqlItemHelper; the inherited action never
     * runs.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project).actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): RenameSequenceDialog =
            object : RenameSequenceDialog(project, dbChangeLog) {
                // The empty body omits the change-set fields the base dialog would add.
                override fun addChangeSetFields(formBuilder: FormBuilder) {
                }
            }

}
