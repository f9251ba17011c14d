/*
 * Dialog for an addDefaultValue change that adds a value-type combo box and a default-value text
 * field below the inherited table and column fields. initFormBuilder fills the combo and appends
 * both rows, and doValidateAll adds required checks to the parent's. commitWithChangeSetNN then
 * writes the text under the attribute key of the chosen type.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnDialog
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder

open class AddDefaultDialog(project: Project, databaseChangeLog: DatabaseChangeLog) :
        HasTableAndColumnDialog(project, databaseChangeLog) {

    override val tagName = "addDefaultValue"

    private val valueTypeField = ComboBox<ValueType>()
    private val defaultValueField = JBTextField()

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        for (item in ValueType.values()) {
            valueTypeField.addItem(item)
        }
        // Preselecting the first constant, String, means a freshly opened dialog already passes
        // the value-type check.
        valueTypeField.selectedIndex = 0
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("value.type"), valueTypeField)
                .addLabeledComponent(LiquibaseResourceBundle.title("default.value"), defaultValueField)
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // The list is widened to nullable elements so that the possibly-null result of
        // validateRequiredField can be added, and filterNotNull removes those nulls before
        // returning.
        val result = super.doValidateAll().toMutableList<ValidationInfo?>()

        if (valueTypeField.selectedItem == null)
            result.add(ValidationInfo(MainResourceBundle.message("field.required", LiquibaseResourceBundle.message("value.type"))))
        if (defaultValueField.text.isNullOrEmpty())
            result.add(ValidationInfo(MainResourceBundle.message("field.required", LiquibaseResourceBundle.message("default.value"))))
        result.add(validateRequiredField(columnField, nameColumnField))
        return result.filterNotNull()
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // The !! throws if nothing is selected, and validation reports that case as an error. The
        // chosen type decides the key: for example, Numeric with text 5 yields
        // defaultValueNumeric="5".
        val type = valueTypeField.getSelectedItemTyped<ValueType>()!!
        val attr = mutableMapOf(
                "tableName" to tableField.text,
                "columnName" to columnField.text,
                type.attrName to defaultValueField.text
        )
        addSchemaAttribute(tableField, attr)
        addSubTag(changeSet, "addDefaultValue", attr, true)
    }

    override fun getLiquibaseHelp(): String {
        return "add-default-value"
    }

    /**
     * Maps each kind of default value to the attribute key it is written under. Declaration order
     * is the combo order, so String comes first and is the preselected type.
     */
    enum class ValueType(val attrName: String) {
        String("defaultValue"),
        Numeric("defaultValueNumeric"),
        Date("defaultValueDate"),
        Boolean("defaultValueBoolean"),
        Computed("defaultValueComputed"),
        ConstraintName("defaultValueConstraintName"),
        SequenceNext("defaultValueSequenceNext")

    }

}
