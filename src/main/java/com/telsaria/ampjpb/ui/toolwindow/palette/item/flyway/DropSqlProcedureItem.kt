/*
 * Palette item for dropping a procedure. Its action goes to the project's SqlItemHelper rather
 * than to the inherited handler, and its dialog is the base drop-procedure dialog with the
 * change-set fields left out.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropProcedureDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropProcedureItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class DropSqlProcedureItem : DropProcedureItem() {

    /**
     * Hands this item, the target file and the caret flag to the project's SqlItemHelper; super is
     * never called.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project).actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog =
            object : DropProcedureDialog(project, dbChangeLog) {
                // The empty body means whatever fields the base dialog would add to the form here
                // are not shown.
                override fun addChangeSetFields(formBuilder: FormBuilder) {
                }
            }

}
