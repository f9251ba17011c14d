/*
 * Builds the form for a Liquibase mergeColumns change and writes the entered values into a change
 * set as a mergeColumns sub-tag. initFormBuilder adds the second-column, final-column, final-type
 * and join-string inputs below the fields the base dialog provides. tableDocumentChanged keeps
 * column completions in step with the chosen table. doValidateAll gathers the errors.
 * commitWithChangeSetNN emits the trimmed values through tagAttributes.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.liquibase.LiquibaseDataTypeManager
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder

open class MergeColumnsDialog(project: Project, dbChangeLog: DatabaseChangeLog) :
    HasTableAndColumnDialog(project, dbChangeLog) {

    override val tagName: String = "mergeColumns"

    /**
     * These lateinit fields are set only in initFormBuilder, so reading them any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var secondColumnField: TextFieldWithAutoCompletionWithPopupButton
    lateinit var finalColumnField: TextFieldWithAutoCompletionWithPopupButton
    lateinit var finalColumnTypeField: TextFieldWithAutoCompletionWithPopupButton

    /**
     * The join string is never checked by validation, so an empty value is still written as an
     * empty joinString attribute.
     */
    lateinit var joinString: JBTextField

    /**
     * The base call runs first, so columnsNames already reflects the new table when both column
     * fields get their completion items.
     */
    override fun tableDocumentChanged(entity: Entity?, oldTableName: String) {
        super.tableDocumentChanged(entity, oldTableName)
        secondColumnField.setAutoCompletionItems(columnsNames)
        finalColumnField.setAutoCompletionItems(columnsNames)
    }

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        this.secondColumnField = TextFieldWithAutoCompletionWithPopupButton(project)
        this.finalColumnField = TextFieldWithAutoCompletionWithPopupButton(project)
        this.finalColumnTypeField = TextFieldWithAutoCompletionWithPopupButton(project)
        this.joinString = JBTextField()

        // Every target type from the data type manager is offered as a completion for the final
        // type, in alphabetical order.
        val allDataTypes: Set<String> = LiquibaseDataTypeManager.getInstance(project)
                .getAllDbTargetTypes(null)
        this.finalColumnTypeField.setAutoCompletionItems(allDataTypes.sorted())

        formBuilder
                .addLabeledComponent(LiquibaseResourceBundle.title("second.column.name"), secondColumnField)
                .addLabeledComponent(LiquibaseResourceBundle.title("final.column.name"), finalColumnField)
                .addLabeledComponent(LiquibaseResourceBundle.title("final.column.type"), finalColumnTypeField)
                .addLabeledComponent(LiquibaseResourceBundle.title("join.string"), joinString)
    }

    /**
     * Returns the "first.column.name" title instead of the base class value.
     */
    override val nameColumnField: String
        get() = LiquibaseResourceBundle.title("first.column.name")

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        addSubTag(changeSet, "mergeColumns", tagAttributes, true)
    }

    /**
     * A new map is built on each read, and every value is trimmed. It is mutable because
     * addSchemaAttribute may add to it. For example, " id " in the first column field is written
     * as column1Name="id".
     */
    private val tagAttributes: Map<String, String>
        get() {
            val attributes = mutableMapOf(
                    "tableName" to tableField.text.trim(),
                    "column1Name" to columnField.text.trim(),
                    "column2Name" to secondColumnField.text.trim(),
                    "finalColumnName" to finalColumnField.text.trim(),
                    "finalColumnType" to finalColumnTypeField.text.trim(),
                    "joinString" to joinString.text.trim()
            )
            addSchemaAttribute(tableField, attributes)
            return attributes
        }

    /**
     * Base errors come first, followed by the required-field checks. Those checks may yield null,
     * and filterNotNull drops those entries before the list is returned.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        val list = mutableListOf<ValidationInfo?>(*super.doValidateAll().toTypedArray())

        list.add(validateRequiredField(columnField.field, LiquibaseResourceBundle.message("first.column.name")))
        list.add(validateRequiredField(secondColumnField.field, LiquibaseResourceBundle.message("second.column.name")))
        list.add(validateRequiredField(finalColumnField.field, LiquibaseResourceBundle.message("final.column.name")))
        list.add(validateRequiredField(finalColumnTypeField.field, LiquibaseResourceBundle.message("final.column.type")))

        // All three pairs are compared. If all three names are equal, each pair reports both of
        // its fields, which gives six entries.
        list.addAll(validateColumnsNames(columnField, secondColumnField))
        list.addAll(validateColumnsNames(columnField, finalColumnField))
        list.addAll(validateColumnsNames(secondColumnField, finalColumnField))

        return list.filterNotNull()
    }

    /**
     * Compares the untrimmed text exactly. When the texts match, both fields are flagged so that
     * each shows the error. Two empty fields also match, so they get this error on top of the
     * required-field errors.
     */
    private fun validateColumnsNames(firstField: TextFieldWithAutoCompletionWithPopupButton,
                                     secondField: TextFieldWithAutoCompletionWithPopupButton): Collection<ValidationInfo> {
        val validationInfos = mutableSetOf<ValidationInfo>()
        if (firstField.text == secondField.text) {
            validationInfos.add(JpbUiUtil.createValidationInfo(LiquibaseResourceBundle.message("same.column.names"), firstField.field))
            validationInfos.add(JpbUiUtil.createValidationInfo(LiquibaseResourceBundle.message("same.column.names"), secondField.field))
        }
        return validationInfos
    }

    override fun getLiquibaseHelp(): String = "merge-columns"
}
