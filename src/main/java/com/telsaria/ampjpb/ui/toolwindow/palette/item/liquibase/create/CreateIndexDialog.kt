/*
 * Builds a dialog that adds a Liquibase createIndex change to a change set by extending the
 * table-and-columns dialog with an index-name field. Choosing a table loads that entity's index
 * names as completion items and regenerates the name, and changing the columns regenerates it too.
 * Any edit to the name that matches an existing entity index copies that index's attributes into
 * the columns field. Validation requires a name and rejects one the selected change set already
 * creates. Committing writes the createIndex tag with its column subtags, guarded by a
 * not-indexExists precondition.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create

import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampintellij.util.setAttributeEscape
import com.telsaria.ampjpb.db.ddl.AbstractLiquibaseGenerator
import com.telsaria.ampjpb.liquibase.JpaLiquibaseGenerationContext
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnsDialog
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ui.FormBuilder

open class CreateIndexDialog(
    project: Project,
    databaseChangeLog: DatabaseChangeLog
) : HasTableAndColumnsDialog(project, databaseChangeLog) {
    // Falls back to PostgreSQL when no database type is known
    protected val liquibaseGenerator: AbstractLiquibaseGenerator by lazy {
        // Computed once on first access, so the database type in effect at that moment fixes the
        // generator for the rest of the dialog's life.
        val type = dbType ?: DbType.POSTGRES
        JpaLiquibaseGenerationContext(project, type, emptyList()).getGenerator(type)
    }
    /**
     * Assigned in addFormComponentAfterColumnsField, so it must not be read before the form is
     * built.
     */
    protected lateinit var indexField: TextFieldWithAutoCompletionWithPopupButton
    override val tagName: String = "createIndex"

    override fun addFormComponentAfterColumnsField(formBuilder: FormBuilder) {
        indexField = TextFieldWithAutoCompletionWithPopupButton(project)

        formBuilder.addLabeledComponent(getIndexFieldName(), indexField)
        // Keeps the columns field in step with a matched existing index, and this also fires when
        // the code itself sets the name.
        indexField.field.addDocumentListener(ConstraintFieldDocListener())
    }

    override fun getColumnsTooltip(): String {
        return LiquibaseResourceBundle.message("columns.field.tooltip.constraint", "index")
    }

    open fun getIndexFieldName(): String {
        return LiquibaseResourceBundle.title("index.name")
    }

    inner class ConstraintFieldDocListener : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
            findConstraint()?.let {
                // Attributes are joined with ", ", so [id, email] becomes "id, email"; when
                // nothing matches, the columns are left as they are.
                columnsField.setText(it.attributes.joinToString(", "))
            }
        }
    }

    /**
     * Returns null when no entity backs the table or no index name matches. The match ignores
     * case, so "IDX_USER" finds "idx_user", and the first of several matches wins.
     */
    open fun findConstraint(): Index? {
        val entity = findEntityByTableName(tableField) ?: return null
        val indexName = indexField.text
        return getEntityIndexes(entity).firstOrNull { indexName.equals(it.name, ignoreCase = true) }
    }

    override fun tableDocumentChanged(oldTableName: String) {
        // The super call runs first so the base table handling is complete before index data is
        // read.
        super.tableDocumentChanged(oldTableName)

        // Without an entity, the earlier completion items and name stay in place.
        val entity = findEntityByTableName(tableField) ?: return
        indexField.setAutoCompletionItems(getEntityIndexes(entity).mapNotNull { it.name })
        // Setting the text fires ConstraintFieldDocListener, which may then rewrite the columns.
        indexField.text = generateIndexFieldValue()
    }

    override fun doOnColumnsFieldChange() {
        // Any change to the columns overwrites a name the user typed by hand.
        indexField.text = generateIndexFieldValue()
    }

    open fun getEntityIndexes(entity: Entity): List<Index> {
        return entity.indexes
    }

    protected open fun generateIndexFieldValue(): String {
        return liquibaseGenerator.indexName(tableField.text, selectedValues, false)
    }

    override fun doValidateAll(): List<ValidationInfo> {
        return super.doValidateAll()
            .plus(validateIndexField())
            .filterNotNull()
    }

    /**
     * A missing-name error takes precedence. The duplicate check compares exactly and with case,
     * unlike findConstraint, and it is skipped when no change set is selected.
     */
    private fun validateIndexField(): ValidationInfo? {
        val required = validateRequiredField(indexField, LiquibaseResourceBundle.message("index.name"))

        val indexName = indexField.text

        return required
            ?: selectedChangeSet?.let {
                if (it.createIndexes.any { indexName == it.indexName.value }) {
                    JpbUiUtil.createValidationInfo(
                        LiquibaseResourceBundle.message("change.set.already.contains.index", it.id, indexName),
                        indexField
                    )
                } else null
            }
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        val map = mutableMapOf(
            "tableName" to tableField.text.trim(),
            "indexName" to indexField.text.trim()
        )

        addSchemaAttribute(tableField, map)
        // When no tag is produced, nothing further is written.
        val tag = addSubTag(changeSet, "createIndex", map) ?: return

        // The unique attribute is set only when the name matches an existing index flagged unique.
        findConstraint()?.takeIf { it.isUnique }?.let { tag.setAttribute("unique", "true") }

        // Writes one column subtag per selected value, in selection order.
        selectedValues.forEach { columnName ->
            addSubTag(tag, "column").setAttributeEscape("name", columnName)
        }
    }

    override fun createPreconditions(): XmlBuilder {
        return XmlBuilder.tag("preConditions") {
            // Wrapping indexExists in not makes the precondition hold only while the index is
            // absent.
            subTag("not") {
                subTag("indexExists", *arrayOf(
                    "schemaName" to getSchemaName(tableField),
                    "tableName" to tableField.text,
                    "indexName" to indexField.text.trim()
                ))
            }
        }
    }

    override fun getLiquibaseHelp(): String? {
        return "create-index"
    }
}
