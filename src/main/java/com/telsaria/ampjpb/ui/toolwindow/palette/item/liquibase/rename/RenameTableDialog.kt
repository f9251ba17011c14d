/*
 * Builds the Liquibase dialog that renames a table. The inherited form gets a new-name field that
 * completes from the known table names. Validation requires both names and rejects identical ones.
 * Committing adds a renameTable element to the change set, with the trimmed old and new names and
 * a schema attribute.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableDialog
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ui.FormBuilder

open class RenameTableDialog(project: Project, dbChangeLog: DatabaseChangeLog) : HasTableDialog(project, dbChangeLog) {

    /**
     * Element name passed to addSubTag on commit.
     */
    override val tagName = "renameTable"

    /**
     * Assigned in initFormBuilder, so reading it before the form is built throws
     * UninitializedPropertyAccessException.
     */
    lateinit var newTableField: TextFieldWithAutoCompletionWithPopupButton

    override fun initFormBuilder(formBuilder: FormBuilder) {
        // Calling super first means the base rows are added to the FormBuilder before the new-name
        // row.
        super.initFormBuilder(formBuilder)
        newTableField = TextFieldWithAutoCompletionWithPopupButton(project).also {
            it.setAutoCompletionItems(allTableNames)
        }
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("new.table.name"), newTableField)
    }

    /**
     * Relabels the inherited table field as the old name.
     */
    override val nameTableField
        get() = LiquibaseResourceBundle.title("old.table.name")

    override fun getLiquibaseHelp() = "rename-table"

    /**
     * Each check returns null when it passes, and filterNotNull keeps only failures, so an empty
     * list means the input is accepted.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        return super.doValidateAll().toMutableList<ValidationInfo?>().apply {
            add(validateRequiredField(tableField, LiquibaseResourceBundle.message("old.table.name")))
            add(validateRequiredField(newTableField, LiquibaseResourceBundle.message("new.table.name")))
            // The comparison is exact and case-sensitive: "users" against "users" fails, while
            // "Users" against "users" passes.
            add(validateTablesNames(tableField.text, newTableField.text))
        }.filterNotNull()
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // addSubTag may return null, and the schema attribute is set only when an element was
        // actually created.
        addSubTag(changeSet, tagName, mapOf(
                "oldTableName" to tableField.text.trim(),
                "newTableName" to newTableField.text.trim())
        )?.let {
            it.setSchemaAttribute(tableField)
        }
    }

    private fun validateTablesNames(oldName: String, newName: String): ValidationInfo? {
        if (oldName == newName) {
            // The error is attached to the new-name field, so the dialog highlights that field.
            return JpbUiUtil.createValidationInfo(LiquibaseResourceBundle.message("same.table.names"), newTableField)
        }
        return null
    }

}
