/*
 * Adapts the Liquibase add-foreign-key palette item for SQL files. Triggering it sends this item,
 * the file and the caret flag to the project's SqlItemHelper rather than running the inherited
 * action. The dialog it supplies is the base foreign-key constraint dialog with its change-set
 * fields suppressed, and it sets up nothing else.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddForeignKeyConstraintDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddForeignKeyConstraintItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class AddSqlForeignKeyConstraintItem : AddForeignKeyConstraintItem() {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project).actionPerformed(
            this, psiFile, insertToCaretPosition
        )
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return object : AddForeignKeyConstraintDialog(project, dbChangeLog) {
            /**
             * Overriding with an empty body keeps the base dialog's change-set fields off this
             * form.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // do nothing
            }
        }
    }
}
