/*
 * Reuses the Liquibase rename-table palette item for SQL files. Its action is handed to the
 * project's SqlItemHelper along with this item, and its dialog is a variant of the base dialog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameTableDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameTableItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class RenameSqlTableItem : RenameTableItem() {
    /**
     * This replaces the Liquibase base behaviour. The caret flag is passed through unchanged.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val sqlItemHelper = SqlItemHelper.getInstance(project)
        sqlItemHelper.actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): RenameTableDialog {
        return object : RenameTableDialog(project, dbChangeLog) {
            /**
             * The override does not call super, so nothing the base dialog adds at this step
             * appears in the form.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // no op
            }
        }
    }
}
