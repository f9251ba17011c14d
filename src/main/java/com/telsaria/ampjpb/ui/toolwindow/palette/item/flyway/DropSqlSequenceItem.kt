/*
 * Drop-sequence palette item whose action runs through the project-scoped SqlItemHelper. Its
 * dialog keeps the base drop-sequence dialog but suppresses the change-set fields.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropSequenceDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropSequenceItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class DropSqlSequenceItem : DropSequenceItem() {

    /**
     * Delegates entirely to SqlItemHelper, passing this item so the helper can use its dialog; no
     * inherited logic runs.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project).actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog =
            object : DropSequenceDialog(project, dbChangeLog) {
                // Left empty so the base dialog contributes no change-set fields to the form.
                override fun addChangeSetFields(formBuilder: FormBuilder) {
                }
            }

}
