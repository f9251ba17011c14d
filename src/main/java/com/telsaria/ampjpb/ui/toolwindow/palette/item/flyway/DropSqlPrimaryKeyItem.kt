/*
 * Puts the drop-primary-key palette item on the SQL path. The action is routed to the project's
 * SqlItemHelper, and the inherited primary-key dialog is returned without its change-set fields.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropPrimaryKeyDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropPrimaryKeyItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class DropSqlPrimaryKeyItem : DropPrimaryKeyItem() {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Delegates to the helper for this project, passing this item so the helper works with
        // this item's own overrides.
        return SqlItemHelper.getInstance(project)
                .actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return object : DropPrimaryKeyDialog(project, dbChangeLog) {
            /**
             * No-op override that drops the change-set section; the other fields come from
             * DropPrimaryKeyDialog.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // do nothing
            }
        }
    }
}
