/*
 * Palette item for changing a column's data type that reuses the Liquibase item and dialog, but
 * sends its action to SqlItemHelper.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other.ModifyDataTypeDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other.ModifyDataTypeItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class SqlModifyDataTypeItem : ModifyDataTypeItem() {

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Passes this item, the file and the caret flag to the project-level SqlItemHelper rather
        // than the inherited handling.
        SqlItemHelper.getInstance(project).actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(
        project: Project,
        dbChangeLog: DatabaseChangeLog
    ): ModifyDataTypeDialog {
        return object : ModifyDataTypeDialog(project, dbChangeLog) {
            /**
             * Overridden with nothing so the form is built without change-set fields.
             */
            override fun addChangeSetFields(formBuilder: FormBuilder) {}
        }
    }
}
