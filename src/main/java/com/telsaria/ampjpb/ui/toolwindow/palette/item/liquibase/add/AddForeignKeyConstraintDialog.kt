/*
 * Builds a dialog form for a Liquibase addForeignKeyConstraint change, adding base columns,
 * referenced table, referenced columns and constraint name to the base-table field inherited from
 * HasTableDialog. initFormBuilder creates these fields. Document listeners on the two table fields
 * point the column completion providers at the currently typed table. Validation requires all four
 * fields, and the commit writes them as attributes of one tag in the change set, with
 * createPreconditions building the matching guard. The lateinit fields are assigned only in
 * addForeignKeyConstraintFields, so validation, commit, preconditions and the listeners depend on
 * it having run first.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add

import com.telsaria.ampintellij.ui.LabledComponent
import com.telsaria.ampintellij.ui.addComment
import com.telsaria.ampintellij.ui.addRow
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.HasTextCompletionProvider
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle.message
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle.title
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseColumnNamesCompletionProvider
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.TableColumnNamesField
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.XmlElementFactory
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent

open class AddForeignKeyConstraintDialog(project: Project, databaseChangeLog: DatabaseChangeLog) :
    HasTableDialog(project, databaseChangeLog, true) {

    override val tagName = "addForeignKeyConstraint"
    private val xmlElementFactory = XmlElementFactory.getInstance(project)

    /**
     * Reading any of these lateinit fields before addForeignKeyConstraintFields has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var columnField: TableColumnNamesField
    lateinit var referencedTableField: TextFieldWithAutoCompletionWithPopupButton
    lateinit var referencedColumnField: HasTextCompletionProvider
    lateinit var constraintField: JBTextField

    /**
     * Each call to addForeignKeyConstraintFields appends to this same list and returns it, so the
     * result holds every row added so far.
     */
    val rows: MutableList<LabledComponent> = ArrayList()


    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)
        addForeignKeyConstraintFields(formBuilder)
    }

    /**
     * With withBaseColumn false, columnField is still created but no row is added for it. With
     * singleReferencedColumn true, the referenced column is a completion field fed from the entity
     * mapped to the referenced table. Otherwise it is a column-list field that resolves names from
     * the referenced table.
     */
    fun addForeignKeyConstraintFields(
            formBuilder: FormBuilder,
            withBaseColumn: Boolean = true,
            singleReferencedColumn: Boolean = false
    ): List<LabledComponent> {
        // The table name is read from tableField on each request, so completion follows later
        // edits to the base table.
        columnField = object : TableColumnNamesField(project) {
            override fun getTableName(): String = tableField.text.trim()
        }
        if (withBaseColumn) {
            rows += formBuilder.addRow(title("base.column.names"), columnField)
            rows += formBuilder.addComment(message("columns.field.tooltip.constraint", "foreign key constraint"))
        }
        referencedTableField = TextFieldWithAutoCompletionWithPopupButton(project)
        referencedTableField.setAutoCompletionItems(allTableNames)
        rows += formBuilder.addRow(title("referenced.table.name"), referencedTableField)
        // This listener changes nothing when the referenced column provider is not a
        // LiquibaseColumnNamesCompletionProvider, as with the single-column button.
        referencedTableField.field.addDocumentListener(RefTableFieldDocListener())
        if (singleReferencedColumn) {
            val button = TextFieldWithAutoCompletionWithPopupButton(project)
            val ddlGeneratorManager = LiquibaseGeneratorManager.getInstance(project)

            // Suggest the columns of the entity mapped to the referenced table
            referencedTableField.field.addDocumentListener(object : DocumentListener {
                override fun documentChanged(event: DocumentEvent) {
                    // executeSynchronously blocks the document callback until the search returns.
                    // When no entity maps to the typed table, the result is null and the
                    // suggestions become empty.
                    val list = nonBlocking {
                        DomainEntitySearch.getInstance(project)
                                .findByTableName(referencedTableField.text)
                                ?.let { ddlGeneratorManager.getTableAttributes(it, null) }
                    }.executeSynchronously()
                    // Attributes with a null ddlManipulationColumn are dropped from the
                    // suggestions.
                    val suitableColumns = list?.mapNotNull { it.ddlManipulationColumn } ?: emptyList()
                    button.setAutoCompletionItems(suitableColumns)
                }
            })
            referencedColumnField = button
            rows += formBuilder.addRow(title("referenced.column.names"), referencedColumnField as JComponent)
        } else {
            referencedColumnField = object : TableColumnNamesField(project) {
                override fun getTableName(): String = referencedTableField.text.trim()
            }
            rows += formBuilder.addRow(title("referenced.column.names"), referencedColumnField as JComponent)
            rows += formBuilder.addComment(message("referenced.column.names.tooltip"))
        }
        constraintField = JBTextField()
        rows += formBuilder.addRow(title("constraint.name"), constraintField)
        return rows
    }

    override fun doValidateAll(): List<ValidationInfo> {
        return super.doValidateAll() + validateForeignKeyConstraint()
    }

    fun validateForeignKeyConstraint(): List<ValidationInfo> {
        // Each check yields null when its field passes. listOfNotNull then keeps only the
        // failures, in the order base columns, referenced table, referenced columns, constraint
        // name.
        val baseColumnInfo = validateRequiredField(columnField, message("base.column.names"))
        val referencedTableInfo = validateRequiredField(referencedTableField, message("referenced.table.name"))
        val referencedColumnInfo = validateRequiredField(referencedColumnField, message("referenced.column.names"))
        val constraintFieldInfo = validateRequiredField(constraintField, message("constraint.name"))
        return listOfNotNull(baseColumnInfo, referencedTableInfo, referencedColumnInfo, constraintFieldInfo)
    }

    override fun tableDocumentChanged(oldTableName: String) {
        val textProvider = columnField.field.provider
        if (textProvider is LiquibaseColumnNamesCompletionProvider) {
            // A standalone tag carrying only the trimmed baseTableName lets the provider resolve
            // column names for the base table as the baseColumnNames attribute.
            val xmlTag = xmlElementFactory.createTagFromText("<$tagName baseTableName=\"${tableField.text.trim()}\"/>")
            textProvider.setXmlTag(xmlTag)
            textProvider.attrName = "baseColumnNames"
        }
    }

    inner class RefTableFieldDocListener : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
            val textProvider = referencedColumnField.provider
            if (textProvider is LiquibaseColumnNamesCompletionProvider) {
                // This mirrors tableDocumentChanged for the referenced side, using
                // referencedTableName and completing referencedColumnNames.
                val xmlTag = xmlElementFactory.createTagFromText("<$tagName referencedTableName=\"${referencedTableField.getText().trim()}\"/>")
                textProvider.setXmlTag(xmlTag)
                textProvider.attrName = "referencedColumnNames"
            }
        }
    }

    override val nameTableField: String
        get() {
            return title("base.table.name")
        }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        changeSet.addSubTag(tagName, getTagAttributes())
    }

    /**
     * Values are taken as typed, without the trimming applied for completion. The map is then
     * passed on so that schema attributes for each side can be added under the two schema keys.
     */
    fun getTagAttributes() = mutableMapOf(
            "baseTableName" to tableField.text,
            "baseColumnNames" to columnField.text,
            "referencedTableName" to referencedTableField.text,
            "referencedColumnNames" to referencedColumnField.getText(),
            "constraintName" to constraintField.text
    ).apply {
        addSchemaAttribute(tableField, this, "baseTableSchemaName")
        addSchemaAttribute(referencedTableField, this, "referencedTableSchemaName")
    }

    /**
     * The guard holds three kinds of check. Each side's columns must exist, and no foreign key with
     * this name may already be on the base table. A comma-separated list gets one columnExists
     * check per column name.
     */
    override fun createPreconditions(): XmlBuilder {
        return XmlBuilder.tag("preConditions") {
            // For example, a base column text of "a,b" yields two columnExists checks against the
            // base table.
            for (column in splitColumnNames(columnField.text)) {
                subTag("columnExists",
                        "schemaName" to getSchemaName(tableField),
                        "tableName" to tableField.text,
                        "columnName" to column
                )
            }
            for (column in splitColumnNames(referencedColumnField.text)) {
                subTag("columnExists",
                        "schemaName" to getSchemaName(referencedTableField),
                        "tableName" to referencedTableField.text,
                        "columnName" to column
                )
            }
            // Wrapping in not makes this check pass only when no foreign key with the entered name
            // exists on the base table.
            subTag("not") {
                subTag("foreignKeyConstraintExists",
                        "schemaName" to getSchemaName(tableField),
                        "foreignKeyTableName" to tableField.text,
                        "foreignKeyName" to constraintField.text
                )
            }
        }
    }

    /**
     * This key selects the help topic for this change type.
     */
    override fun getLiquibaseHelp(): String? = "add-foreign-key-constraint"

    /**
     * For example, " id, ,name " becomes ["id", "name"]. Blank text gives an empty list, so that
     * side gets no columnExists checks.
     */
    private fun splitColumnNames(text: String): List<String> =
            text.split(",").map { it.trim() }.filter { it.isNotEmpty() }
}
