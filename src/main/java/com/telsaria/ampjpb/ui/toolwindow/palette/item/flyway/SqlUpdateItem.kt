/*
 * Palette item for update statements that reuses the Liquibase update item and dialog, sends its
 * action to SqlItemHelper and preselects the dialog's database type.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.UpdateDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.UpdateItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class SqlUpdateItem : UpdateItem() {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Passes this item, the file and the caret flag to the project's SqlItemHelper instead of
        // the inherited action.
        SqlItemHelper.getInstance(project).actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(
        project: Project,
        dbChangeLog: DatabaseChangeLog
    ): UpdateDialog {
        return object : UpdateDialog(project, dbChangeLog) {
            /**
             * Empty body, so no change-set fields are added to the form.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {}

            override fun initFormBuilder(formBuilder: FormBuilder) {
                super.initFormBuilder(formBuilder)
                // Runs after the parent's form setup, so dbTypeField is preselected by
                // selectDbTypeByFileDialect once the base form has been built.
                SqlItemHelper.getInstance(project).selectDbTypeByFileDialect(dbTypeField)
            }
        }
    }
}
