/*
 * Drop-view palette item whose action is forwarded to the project's SqlItemHelper, with a dialog
 * equal to the base drop-view dialog minus change-set fields.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropViewDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropViewItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class DropSqlViewItem : DropViewItem() {

    /**
     * Forwards to SqlItemHelper with this item, the file and the caret flag; super is not called.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project).actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog =
            object : DropViewDialog(project, dbChangeLog) {
                // Leaving this empty stops the base dialog from adding change-set fields.
                override fun addChangeSetFields(formBuilder: FormBuilder) {
                }
            }

}
