/*
 * Builds the dialog that writes an addNotNullConstraint tag into a change set, adding an optional
 * default value for existing nulls to the inherited table and column fields. initFormBuilder links
 * a checkbox to a text field, and getTagAttributes reads both when the change set is committed. As
 * a result, the value's text reaches the tag only while the box is ticked.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnDialog
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder

open class AddNotNullConstraintDialog(project: Project, databaseChangeLog: DatabaseChangeLog)
    : HasTableAndColumnDialog(project, databaseChangeLog) {

    override val tagName = "addNotNullConstraint"


    var defaultNullValueField: JBTextField = JBTextField()
    var useDefaultNullValueField: JBCheckBox = JBCheckBox()

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)
        // The value field starts disabled because the checkbox starts unticked. The listener below
        // keeps the two in step after that.
        defaultNullValueField.isEnabled = false
        useDefaultNullValueField.addActionListener {
            val isSelected = useDefaultNullValueField.isSelected
            defaultNullValueField.isEnabled = isSelected
            // Clearing the field on untick means a later re-tick starts from an empty value, not a
            // stale one.
            if (!isSelected) {
                defaultNullValueField.text = ""
            }
        }
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("update.null.values"), useDefaultNullValueField)
                .addLabeledComponent(LiquibaseResourceBundle.title("set.value"), defaultNullValueField)
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        addSubTag(changeSet, tagName, getTagAttributes(), true)
    }

    protected open fun getTagAttributes(): Map<String, String> {
        val attributes = mutableMapOf("tableName" to tableField.text,
                "columnName" to columnField.text)
        // When the box is unticked, the defaultNullValue entry is left out of the map entirely
        // instead of being put in empty. For example, ticking the box and typing 0 adds
        // defaultNullValue=0.
        if (useDefaultNullValueField.isSelected) {
            attributes["defaultNullValue"] = defaultNullValueField.text
        }

        addSchemaAttribute(tableField, attributes)
        return attributes
    }

    override fun getLiquibaseHelp(): String = "add-not-null-constraint"
}
