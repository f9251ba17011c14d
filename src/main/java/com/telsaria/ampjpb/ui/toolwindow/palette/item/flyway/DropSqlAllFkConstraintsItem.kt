/*
 * Puts the drop-all-foreign-keys palette item on the SQL path. actionPerformed is handed to the
 * project's SqlItemHelper. createLiquibaseDialog returns a dialog that replaces the change-set
 * fields with a required data-source picker. The dialog builds that picker in initFormBuilder,
 * checks it in doValidateAll and exposes its choice through getSelectedDataSource. Because the
 * field is lateinit, initFormBuilder must run before the other two.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.db.connection.DataSourceField
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropAllForeignKeyConstraintsDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropAllForeignKeyConstraintsItem
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class DropSqlAllFkConstraintsItem : DropAllForeignKeyConstraintsItem() {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Delegates to the project-scoped helper, passing this item itself with the file and caret
        // flag; no other work happens here.
        return SqlItemHelper.getInstance(project)
                .actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return DropSqlAllFkConstraintsDialog(project, dbChangeLog)
    }

    class DropSqlAllFkConstraintsDialog(project: Project, dbChangeLog: DatabaseChangeLog) :
            DropAllForeignKeyConstraintsDialog(project, dbChangeLog),
            HasDataStoreField {

        /**
         * Assigned only in initFormBuilder; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var dataStoreField: DataSourceField

        override fun initFormBuilder(formBuilder: FormBuilder) {
            // The base form is built first, so the connection row is appended after the inherited
            // rows.
            super.initFormBuilder(formBuilder)

            dataStoreField = DataSourceField(project)
            dataStoreField.initItems()

            formBuilder.addLabeledComponent(EntityResourceBundle.title("db.connection"), dataStoreField)
        }

        override fun doValidateAll(): List<ValidationInfo> {
            // The nullable element type lets super's entries and the new one share one list, and
            // filterNotNull strips any nulls at the end; with one base error and no connection
            // chosen, two entries are returned.
            val result = mutableListOf<ValidationInfo?>()
            result += super.doValidateAll()
            if (dataStoreField.getSelectedDataSource() == null) {
                result += ValidationInfo(MainResourceBundle.message("field.required", EntityResourceBundle.message("db.connection")))
            }
            return result.filterNotNull()
        }

        /**
         * Left empty, so whatever the base dialog would add here is kept off this form.
         */
        override fun addChangeSetFields(formBuilder: FormBuilder) {
            // do nothing
        }

        override fun getSelectedDataSource(): DataStore? {
            // Null until a connection is picked; doValidateAll uses the same call to flag that
            // case.
            return dataStoreField.getSelectedDataSource()
        }
    }
}
