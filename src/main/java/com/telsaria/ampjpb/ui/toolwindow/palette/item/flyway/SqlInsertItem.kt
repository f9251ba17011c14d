/*
 * Adapts the Liquibase insert palette item to SQL files. The action is sent to the project's
 * SqlItemHelper, and the dialog drops the base change-set step. That dialog also preselects a
 * database type based on the file's dialect.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.InsertDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.InsertItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class SqlInsertItem : InsertItem() {
    /**
     * This delegates to the helper with this item, the file and the caret flag instead of running
     * the inherited action.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val sqlItemHelper = SqlItemHelper.getInstance(project)
        sqlItemHelper.actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): InsertDialog {
        return object : InsertDialog(project, dbChangeLog) {
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // no op
            }

            override fun initFormBuilder(formBuilder: FormBuilder) {
                // The base form setup runs first. After it, the helper applies its dialect-based
                // choice to dbTypeField.
                super.initFormBuilder(formBuilder)
                val sqlItemHelper = SqlItemHelper.getInstance(project)
                sqlItemHelper.selectDbTypeByFileDialect(dbTypeField)
            }
        }
    }
}
