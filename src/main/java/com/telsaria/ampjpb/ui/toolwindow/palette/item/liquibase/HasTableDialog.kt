/*
 * Base dialog for Liquibase change-set palette items that work on a table. It builds a table field
 * whose suggestions are all table names known to LiquibaseReferenceManager, validates that field,
 * and emits a tableExists precondition. When built with isListenTableChanges, each edit of the
 * table text looks up the entity mapped to that name and passes it to the
 * tableDocumentChanged(entity, oldTableName) hook that subclasses override. Schema names for
 * preconditions and attributes come from that same entity lookup. tableField is lateinit and is
 * created in initFormBuilder, so focus, validation and precondition code depend on that step
 * running first.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampintellij.util.oldValue
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.reference.LiquibaseReferenceManager
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.TextAccessor
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent

open class HasTableDialog(
    project: Project, databaseChangeLog: DatabaseChangeLog,
    private val isListenTableChanges: Boolean = false
) : LiquibaseChangeSetDialog(project, databaseChangeLog) {

    val entitySearch: EntitySearch = EntitySearch.getInstance(project)
    val allScope: GlobalSearchScope = GlobalSearchScope.allScope(project)

    open val nameTableField: String
        get() = LiquibaseResourceBundle.title("table.name")

    lateinit var tableField: TextFieldWithAutoCompletionWithPopupButton

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)
        addTableField(formBuilder)
    }

    /**
     * Overrides must still leave tableField initialized, because focus, validation, preconditions
     * and schema lookup all read it.
     */
    protected open fun addTableField(formBuilder: FormBuilder) {
        initTableField()
        formBuilder.addLabeledComponent(nameTableField, tableField)
    }

    fun initTableField() {
        tableField = TextFieldWithAutoCompletionWithPopupButton(project)
        // The getter is evaluated once here, so the suggestions are the tables known when the
        // field is built.
        tableField.setAutoCompletionItems(allTableNames)
        if (isListenTableChanges) {
            tableField.field.addDocumentListener(TableFieldDocListener())
        }
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return tableField.field
    }

    /**
     * Recomputed on every read; the work goes through nonBlocking but executeSynchronously makes
     * the caller wait for the sorted keys of the tables map.
     */
    val allTableNames: List<String>
        get() = nonBlocking {
            LiquibaseReferenceManager.getInstance(project).getAllTables().keys.sorted()
        }.executeSynchronously()

    /**
     * Returns null for blank text or when no entity class maps to the name; otherwise the found
     * class is turned into its specific Entity.
     */
    fun findEntityByTableName(textAccessor: TextAccessor): Entity? {
        val tableName = textAccessor.text
        if (tableName.isNullOrBlank()) return null
        val psiClass = DomainEntitySearch.getInstance(project).findByTableName(tableName) ?: return null
        return EntityUtil.toSpecificEntity(psiClass)
    }

    inner class TableFieldDocListener : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
            tableDocumentChanged(event.oldValue)
        }
    }

    /**
     * Runs on every document change, so the entity lookup happens once per edit of the table text.
     */
    protected open fun tableDocumentChanged(oldTableName: String) {
        val entity = findEntityByTableName(tableField)
        tableDocumentChanged(entity, oldTableName)
    }

    // Hook for subclasses reacting to a changed table name
    protected open fun tableDocumentChanged(entity: Entity?, oldTableName: String) {

    }

    override fun doValidateAll(): List<ValidationInfo> {
        val result = super.doValidateAll().toMutableList<ValidationInfo?>()
        result.add(validateTableField())
        return result.filterNotNull()
    }

    override fun createPreconditions(): XmlBuilder {
        return XmlBuilder.tag("preConditions") {
            subTag(
                "tableExists",
                "schemaName" to getSchemaName(tableField),
                "tableName" to tableField.text
            )
        }
    }

    /**
     * The required check comes first; the duplicate check runs only if a subclass enables it and a
     * change set is selected. Example: if the selected change set already holds a createTable for
     * "users", typing "users" returns an error on the field's child component.
     */
    private fun validateTableField(): ValidationInfo? {
        val validateRequiredField = validateRequiredField(tableField.field, LiquibaseResourceBundle.message("table.name"))
        if (validateRequiredField != null) return validateRequiredField
        if (!isCheckUniqueTableName()) return null
        val tableName = tableField.text
        val selectedChangeSet: ChangeSet = this.selectedChangeSet ?: return null
        val alreadyContainsTable = selectedChangeSet.createTables.any { tableName == it.tableName.value }
        if (alreadyContainsTable) {
            val validationMessage = LiquibaseResourceBundle.message(
                "change.set.already.contains.table",
                selectedChangeSet.id,
                tableName
            )
            return JpbUiUtil.createValidationInfo(validationMessage, tableField.childComponent)
        }
        return null
    }

    /**
     * Off by default; subclasses return true to reject a table name that the selected change set
     * already creates.
     */
    protected open fun isCheckUniqueTableName(): Boolean {
        return false
    }

    /**
     * Adds nothing when no schema is found; the key defaults to "schemaName".
     */
    protected fun addSchemaAttribute(
        tableField: TextFieldWithAutoCompletionWithPopupButton,
        attributes: MutableMap<String, String>, attributeName: String = "schemaName"
    ) {
        val schemaName = getSchemaName(tableField) ?: return
        attributes[attributeName] = schemaName
    }

    protected fun getSchemaName(tableField: TextFieldWithAutoCompletionWithPopupButton): String? {
        return findEntityByTableName(tableField)?.schema
    }

    /**
     * Unlike addSchemaAttribute, this also skips an empty schema string, not only null.
     */
    protected fun XmlTag.setSchemaAttribute(
        tableField: TextFieldWithAutoCompletionWithPopupButton, attributeName: String = "schemaName"
    ) {
        val schemaName = findEntityByTableName(tableField)?.schema
        if (schemaName.isNullOrEmpty()) return
        setAttribute(attributeName, schemaName)
    }

}
