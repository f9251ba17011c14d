/*
 * Adapts the primary-key palette item for SQL files. Its action goes to the project's
 * SqlItemHelper, with the item passed along, and its dialog factory returns an anonymous
 * AddPrimaryKeyDialog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddPrimaryKeyDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddPrimaryKeyItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class AddSqlPrimaryKeyItem : AddPrimaryKeyItem() {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project)
            .actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return object : AddPrimaryKeyDialog(project, dbChangeLog) {
            /**
             * The empty body means nothing is added to the form at the change-set fields step of
             * this dialog.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {}
        }
    }
}
