/*
 * Adapts the create-table palette item for SQL files. Its action is delegated to the project's
 * SqlItemHelper, and its dialog goes further than the other SQL items. The dialog adds no
 * change-set fields, hands its dbTypeField to the helper's selectDbTypeByFileDialect after the
 * base form setup, and joins extra SQL validation onto the base checks.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.CreateTableDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.CreateTableItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class CreateSqlTableItem : CreateTableItem() {

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project)
            .actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return object : CreateTableDialog(project, dbChangeLog, false) {

            override fun addChangeSetFields(formBuilder: FormBuilder) {}

            override fun initFormBuilder(formBuilder: FormBuilder) {
                super.initFormBuilder(formBuilder)
                // Runs after super.initFormBuilder, so the helper receives dbTypeField in whatever
                // state the base setup leaves it.
                SqlItemHelper.getInstance(project).selectDbTypeByFileDialect(dbTypeField)
            }

            override fun doValidateAll(): List<ValidationInfo> {
                // The base messages come first, then those from a SqlValidationHandler built fresh
                // on each validation pass over this dialog and its dbTypeField.
                return super.doValidateAll() +
                        SqlItemHelper.SqlValidationHandler(this, dbTypeField).doValidateAll()
            }
        }
    }
}
