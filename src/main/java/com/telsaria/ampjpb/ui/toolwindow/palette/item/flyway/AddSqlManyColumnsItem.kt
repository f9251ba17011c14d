/*
 * Adapts the Liquibase add-many-columns palette item for SQL files. Triggering it delegates to the
 * project's SqlItemHelper, which receives this item, the file and the caret flag. The dialog is an
 * AddColumnDialog built with a single false flag, unlike the two used by the single-column SQL
 * item. It adds no change-set fields and pre-selects the database type from the file's dialect.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.AddColumnDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.AddManyColumnsItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class AddSqlManyColumnsItem : AddManyColumnsItem() {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project).actionPerformed(
            this, psiFile, insertToCaretPosition
        )
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return object : AddColumnDialog(project, dbChangeLog, false) {
            override fun initFormBuilder(formBuilder: FormBuilder) {
                super.initFormBuilder(formBuilder)
                // This runs after the base form is built, so the helper adjusts the type field
                // only once the base fields are in place.
                SqlItemHelper.getInstance(project).selectDbTypeByFileDialect(dbTypeField)
            }

            /**
             * An empty body keeps whatever change-set fields the base version adds out of this
             * form.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // do nothing
            }
        }
    }
}
