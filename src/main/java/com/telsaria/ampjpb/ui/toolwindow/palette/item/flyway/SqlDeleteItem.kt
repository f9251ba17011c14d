/*
 * Reuses the Liquibase delete palette item for SQL files. The action is sent to the project's
 * SqlItemHelper, and the dialog is an anonymous subclass of the base dialog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other.DeleteDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other.DeleteItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class SqlDeleteItem : DeleteItem() {
    /**
     * This delegates to the helper instead of the base action and passes the caret flag through
     * unchanged.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val sqlItemHelper = SqlItemHelper.getInstance(project)
        sqlItemHelper.actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): DeleteDialog {
        return object : DeleteDialog(project, dbChangeLog) {
            /**
             * Since super is not called, the base dialog adds no fields at this step.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // no op
            }
        }
    }
}
