/*
 * Reuses the Liquibase rename-view palette item for SQL files. The action is routed through the
 * project's SqlItemHelper, and the dialog is an anonymous variant of the base dialog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameViewDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameViewItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class RenameSqlViewItem : RenameViewItem() {
    /**
     * This passes this item, the target file and the caret flag to the helper instead of using the
     * inherited action.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val sqlItemHelper = SqlItemHelper.getInstance(project)
        sqlItemHelper.actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): RenameViewDialog {
        return object : RenameViewDialog(project, dbChangeLog) {
            /**
             * Because super is not called, the base dialog's fields for this step are left out of
             * the form.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // no op
            }
        }
    }
}
