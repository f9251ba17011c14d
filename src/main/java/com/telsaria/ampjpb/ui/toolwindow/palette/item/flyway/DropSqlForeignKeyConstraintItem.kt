/*
 * Puts the single foreign-key drop palette item on the SQL path. actionPerformed forwards to the
 * project's SqlItemHelper, and createLiquibaseDialog returns the inherited dialog with no
 * change-set fields.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropForeignKeyConstraintDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropForeignKeyConstraintItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class DropSqlForeignKeyConstraintItem : DropForeignKeyConstraintItem() {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Forwards straight to the project-level helper with this item, the file and the caret
        // flag.
        return SqlItemHelper.getInstance(project)
                .actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return object : DropForeignKeyConstraintDialog(project, dbChangeLog) {
            /**
             * Doing nothing here removes the change-set fields from the form; the remaining fields
             * are inherited from DropForeignKeyConstraintDialog.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // do nothing
            }
        }
    }
}
