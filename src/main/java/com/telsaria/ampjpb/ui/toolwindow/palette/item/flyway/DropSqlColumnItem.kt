/*
 * Puts the drop-column palette item on the SQL path. The action goes to the project's
 * SqlItemHelper instead of the inherited behaviour, and the dialog is the inherited one without
 * its change-set fields.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropColumnDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropColumnItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class DropSqlColumnItem : DropColumnItem() {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Hands this item, the target file and the caret flag to the project-scoped helper.
        return SqlItemHelper.getInstance(project)
                .actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        // Anonymous subclass; only addChangeSetFields is overridden, and the rest comes from
        // DropColumnDialog.
        return object : DropColumnDialog(project, dbChangeLog) {
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // do nothing
            }
        }
    }
}
