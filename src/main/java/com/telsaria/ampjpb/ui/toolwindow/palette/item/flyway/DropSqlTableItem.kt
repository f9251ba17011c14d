/*
 * Drop-table palette item that sends its action to the project's SqlItemHelper. It builds the
 * ordinary drop-table dialog minus any change-set fields.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropTableDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropTableItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class DropSqlTableItem : DropTableItem() {

    /**
     * Skips the inherited action and passes this item, file and caret flag straight to
     * SqlItemHelper.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project).actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog =
            object : DropTableDialog(project, dbChangeLog) {
                // Overriding with an empty body drops whatever change-set fields the base dialog
                // adds.
                override fun addChangeSetFields(formBuilder: FormBuilder) {
                }
            }

}
