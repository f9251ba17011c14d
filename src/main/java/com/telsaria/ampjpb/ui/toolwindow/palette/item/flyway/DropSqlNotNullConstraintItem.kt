/*
 * Puts the drop-not-null palette item on the SQL path. The action is delegated to the project's
 * SqlItemHelper, and the dialog is the inherited not-null form with its change-set fields
 * suppressed.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropNotNullConstraintDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropNotNullConstraintItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class DropSqlNotNullConstraintItem : DropNotNullConstraintItem() {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // All handling lives in the helper; this item, the file and the caret flag are passed on
        // unchanged.
        return SqlItemHelper.getInstance(project)
                .actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return object : DropNotNullConstraintDialog(project, dbChangeLog) {
            /**
             * Empty override, so nothing is added in the change-set section while the other
             * inherited fields stay.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // do nothing
            }
        }
    }
}
