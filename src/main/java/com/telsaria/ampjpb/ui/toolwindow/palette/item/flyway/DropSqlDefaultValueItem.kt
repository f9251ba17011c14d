/*
 * Puts the drop-default-value palette item on the SQL path. The action is passed to the project's
 * SqlItemHelper, and the dialog keeps the inherited form minus the change-set fields.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropDefaultValueDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropDefaultValueItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class DropSqlDefaultValueItem : DropDefaultValueItem() {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // No local logic; the helper receives this item along with the file and the
        // insert-at-caret flag.
        return SqlItemHelper.getInstance(project)
                .actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return object : DropDefaultValueDialog(project, dbChangeLog) {
            /**
             * Empty body, so the change-set fields the base dialog would add here are left out.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // do nothing
            }
        }
    }
}
