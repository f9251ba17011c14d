/*
 * Dialog that collects a table, a column and a new data type and writes them into a modifyDataType
 * sub-tag of a changeset. HasTableAndColumnDialog supplies the table and column fields; this class
 * adds a data-type field with completion, makes column and type required, and writes trimmed,
 * escaped values on commit. initFormBuilder must run before validation or commit, because it is
 * what assigns the lateinit newDataTypeField.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampintellij.util.setAttributeEscape
import com.telsaria.ampjpb.liquibase.LiquibaseDataTypeManager
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnDialog
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ui.FormBuilder

open class ModifyDataTypeDialog(project: Project, dbChangeLog: DatabaseChangeLog) : HasTableAndColumnDialog(project, dbChangeLog) {

    override val tagName = "modifyDataType"

    lateinit var newDataTypeField: TextFieldWithAutoCompletionWithPopupButton

    override fun initFormBuilder(formBuilder: FormBuilder) {
        // The parent's fields are added first, so the table and column fields appear above the new
        // data type field.
        super.initFormBuilder(formBuilder)

        newDataTypeField = TextFieldWithAutoCompletionWithPopupButton(project)
        // The completion list holds the project's target types in natural sorted order, so the
        // popup shows them alphabetically rather than in the manager's order.
        val projectAllDataTypes = LiquibaseDataTypeManager.getInstance(project).getAllDbTargetTypes(null)
        newDataTypeField.setAutoCompletionItems(projectAllDataTypes.sorted())
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("new.data.type"), newDataTypeField)
    }

    override fun getLiquibaseHelp(): String {
        return "modify-data-type"
    }

    /**
     * The parent's checks come first, then column and type. filterNotNull drops null entries, so
     * an empty column with a filled type returns the parent's results plus one entry for the
     * column.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        val validationInfos = mutableListOf<ValidationInfo?>()
        validationInfos.addAll(super.doValidateAll())

        validationInfos.add(validateRequiredField(columnField, LiquibaseResourceBundle.message("column")))
        validationInfos.add(validateRequiredField(newDataTypeField, LiquibaseResourceBundle.message("new.data.type")))
        return validationInfos.filterNotNull()
    }

    /**
     * Writes nothing if addSubTag returns null; otherwise the three values are trimmed before
     * escaping, and the table field is then passed to setSchemaAttribute.
     */
    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        val modifyDataTypeTag = addSubTag(changeSet, "modifyDataType") ?: return
        modifyDataTypeTag.setAttributeEscape("tableName", tableField.text.trim())
        modifyDataTypeTag.setAttributeEscape("columnName", columnField.text.trim())
        modifyDataTypeTag.setAttributeEscape("newDataType", newDataTypeField.text.trim())
        modifyDataTypeTag.setSchemaAttribute(tableField)
    }
}
