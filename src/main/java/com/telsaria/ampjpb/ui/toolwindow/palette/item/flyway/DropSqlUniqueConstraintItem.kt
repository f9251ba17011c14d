/*
 * Palette item for dropping a unique constraint that routes its action to the project-level
 * SqlItemHelper. Its dialog reuses the base drop-unique-constraint dialog with change-set fields
 * removed.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropUniqueConstraintDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropUniqueConstraintItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class DropSqlUniqueConstraintItem : DropUniqueConstraintItem() {

    /**
     * The helper receives this item itself, so it can call back into createLiquibaseDialog; the
     * inherited action is not invoked.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project).actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog =
            object : DropUniqueConstraintDialog(project, dbChangeLog) {
                // An empty override keeps change-set fields out of the form the base dialog
                // builds.
                override fun addChangeSetFields(formBuilder: FormBuilder) {
                }
            }

}
