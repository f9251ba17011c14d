/*
 * Puts the drop-index palette item on the SQL path. The action goes through the project's
 * SqlItemHelper, and the inherited index dialog is reused without its change-set fields.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropIndexDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropIndexItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class DropSqlDropIndexItem : DropIndexItem() {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Passes this item itself so the helper works with this item's own overrides and data.
        return SqlItemHelper.getInstance(project)
                .actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return object : DropIndexDialog(project, dbChangeLog) {
            /**
             * Overridden with no body; every other part of the form comes from DropIndexDialog
             * unchanged.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // do nothing
            }
        }
    }
}
