/*
 * Palette item for setting table remarks that reuses the Liquibase item and dialog, but sends its
 * action to SqlItemHelper.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.SetTableRemarksDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.SetTableRemarksItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class SqlSetTableRemarksItem : SetTableRemarksItem() {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Passes this item, the file and the caret flag to the project's SqlItemHelper instead of
        // the inherited action.
        SqlItemHelper.getInstance(project).actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(
        project: Project,
        dbChangeLog: DatabaseChangeLog
    ): SetTableRemarksDialog {
        return object : SetTableRemarksDialog(project, dbChangeLog) {
            /**
             * Empty override leaves the change-set fields out of the dialog's form.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {}
        }
    }
}
