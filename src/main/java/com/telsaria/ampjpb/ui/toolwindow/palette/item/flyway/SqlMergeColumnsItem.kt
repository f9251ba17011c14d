/*
 * Palette item for merging columns that reuses the Liquibase merge-columns item and dialog, but
 * sends its action to SqlItemHelper.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.MergeColumnsDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.MergeColumnsItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class SqlMergeColumnsItem : MergeColumnsItem() {
    /**
     * Hands itself, the target file and the caret flag to the project's SqlItemHelper instead of
     * running the inherited action.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project).actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(
        project: Project,
        dbChangeLog: DatabaseChangeLog
    ): MergeColumnsDialog {
        return object : MergeColumnsDialog(project, dbChangeLog) {
            /**
             * Empty body, so the dialog's form gets no change-set fields.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {}
        }
    }
}
