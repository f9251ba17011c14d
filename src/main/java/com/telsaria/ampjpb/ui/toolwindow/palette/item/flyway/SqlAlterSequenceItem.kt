/*
 * Adapts the Liquibase alter-sequence palette item to SQL files. Its action goes through the
 * project's SqlItemHelper, and the dialog it builds is a subclass of the base dialog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.AlterSequenceDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.AlterSequenceItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class SqlAlterSequenceItem : AlterSequenceItem() {
    /**
     * The inherited action is not run. The helper receives this item, so it can use the item's own
     * dialog factory.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val sqlItemHelper = SqlItemHelper.getInstance(project)
        sqlItemHelper.actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): AlterSequenceDialog {
        return object : AlterSequenceDialog(project, dbChangeLog) {
            /**
             * The override does not call super, so whatever the base dialog places here is left
             * off the form.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {
                // no op
            }
        }
    }
}
