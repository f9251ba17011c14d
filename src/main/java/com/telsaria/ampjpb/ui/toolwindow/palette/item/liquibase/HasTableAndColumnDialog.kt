/*
 * Dialog that adds a column field under the inherited table field and emits a columnExists
 * precondition. Passing true to the parent makes every edit of the table text call
 * tableDocumentChanged. That call refills the column suggestions from the mapped entity's
 * attributes, or from a join or collection table when no entity maps the name. Validation adds a
 * required-column check after the parent's table checks. Both fields are created in
 * initFormBuilder, so that must run before validation or precondition building.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ui.FormBuilder

open class HasTableAndColumnDialog(
        project: Project, dbChangeLog: DatabaseChangeLog
) : HasTableDialog(project, dbChangeLog, true) {
    lateinit var columnField: TextFieldWithAutoCompletionWithPopupButton
    lateinit var columnsNames: List<String>

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)
        // Set here so the lateinit list is initialized even if the table text is never edited.
        columnsNames = mutableListOf()
        columnField = TextFieldWithAutoCompletionWithPopupButton(project)
        formBuilder.addLabeledComponent(nameColumnField, columnField)
    }

    open val nameColumnField: String
        get() = LiquibaseResourceBundle.title("column")

    override fun tableDocumentChanged(entity: Entity?, oldTableName: String) {
        val generatorManager = LiquibaseGeneratorManager.getInstance(project)
        // Columns come from the entity mapping, or from a join/collection table when no entity owns the table
        columnsNames = when (entity) {
            // The list is empty if no join or collection table with this name is known.
            null -> generatorManager.getJoinOrCollectionTableColumnNames(tableField.text)!!
            else -> generatorManager.getTableAttributes(entity, null).mapNotNull { it.column }
        }
        // Replaces the whole suggestion list on each table edit, so typing "orders" and then
        // "order_items" leaves only the columns of order_items.
        columnField.setAutoCompletionItems(columnsNames)
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // Widened to nullable so the null that validateRequiredField returns for a filled field
        // can be added and then dropped by filterNotNull.
        val result = super.doValidateAll().toMutableList<ValidationInfo?>()
        result.add(validateRequiredField(columnField.field, LiquibaseResourceBundle.message("column")))
        return result.filterNotNull()
    }

    /**
     * Table and column names are trimmed here; schemaName is null when no entity maps the typed
     * table.
     */
    override fun createPreconditions(): XmlBuilder {
        return XmlBuilder.tag("preConditions") {
            subTag(
                    "columnExists",
                    "schemaName" to getSchemaName(tableField),
                    "tableName" to tableField.text.trim(),
                    "columnName" to columnField.text.trim()
            )
        }
    }

}
