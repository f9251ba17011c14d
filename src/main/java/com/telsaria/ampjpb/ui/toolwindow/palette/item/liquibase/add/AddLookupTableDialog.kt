/*
 * Dialog for an addLookupTable change that relabels the inherited table and column fields as the
 * existing table and column. Below them it adds two autocompleting fields for the new table and
 * column. Typing in the new-table field refreshes the column suggestions through an inner document
 * listener. commitWithChangeSetNN writes all four names plus a schema attribute for each table.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add

import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnDialog
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.util.ui.FormBuilder

class AddLookupTableDialog(project: Project, databaseChangeLog: DatabaseChangeLog) :
        HasTableAndColumnDialog(project, databaseChangeLog) {

    override val tagName = "addLookupTable"

    override val nameColumnField: String
        get() = LiquibaseResourceBundle.title("existing.column.name")

    override val nameTableField: String
        get() = LiquibaseResourceBundle.title("existing.table.name")

    /**
     * These fields are lateinit because they are created in initFormBuilder rather than the
     * constructor, so reading them before the form is built throws
     * UninitializedPropertyAccessException.
     */
    lateinit var newTableField: TextFieldWithAutoCompletionWithPopupButton
    lateinit var newColumnField: TextFieldWithAutoCompletionWithPopupButton

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        newTableField = TextFieldWithAutoCompletionWithPopupButton(project)
        // Suggestions for the new table reuse the parent's allTableNames. The new-column field
        // starts with no suggestions until the listener fills them.
        newTableField.setAutoCompletionItems(allTableNames)
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("new.table.name"), newTableField)
        newTableField.field.addDocumentListener(NewTableFieldDocListener())

        newColumnField = TextFieldWithAutoCompletionWithPopupButton(project)
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("new.column.name"), newColumnField)
    }

    // Offers the columns of the entity mapped to the entered table for the new column field.
    inner class NewTableFieldDocListener : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
            // Returns quietly when no entity maps to the typed table name, which leaves the
            // previous column suggestions in place.
            val entity = findEntityByTableName(newTableField) ?: return
            val attributes = LiquibaseGeneratorManager.getInstance(project)
                    .getTableAttributes(entity, null)
            // Attributes with a null column are dropped, so only non-null column names are
            // offered.
            newColumnField.setAutoCompletionItems(attributes.mapNotNull { it.column })
        }
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        val attr = mutableMapOf(
                "existingTableName" to tableField.text,
                "existingColumnName" to columnField.text,
                "newTableName" to newTableField.text,
                "newColumnName" to newColumnField.text
        )
        // Each table field supplies its own schema under a separate attribute key, so the existing
        // table and the new table can sit in different schemas.
        addSchemaAttribute(tableField, attr, "existingTableSchemaName")
        addSchemaAttribute(newTableField, attr, "newTableSchemaName")
        addSubTag(changeSet, "addLookupTable", attr)
    }

    override fun getLiquibaseHelp(): String? {
        return "add-lookup-table"
    }
}
