/*
 * Collects a table, a column and remarks text, then writes them to the change set as a
 * setColumnRemarks sub-tag. The base dialog supplies the table and column fields and their
 * validation. This class adds only the remarks field, which is required.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder

open class SetColumnRemarksDialog(project: Project, dbChangeLog: DatabaseChangeLog) : HasTableAndColumnDialog(project, dbChangeLog) {
    override val tagName: String = "setColumnRemarks"

    lateinit var remarksField: JBTextField

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)
        this.remarksField = JBTextField()
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("remarks"), remarksField)
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        addSubTag(changeSet, "setColumnRemarks", tagAttributes)
    }

    /**
     * Values are trimmed, so remarks made only of spaces become an empty attribute. The map is
     * mutable so that addSchemaAttribute can add to it.
     */
    private val tagAttributes: Map<String, String>
        get() {
            val attributes = mutableMapOf(
                    "tableName" to tableField.text.trim(),
                    "columnName" to columnField.text.trim(),
                    "remarks" to remarksField.text.trim()
            )
            addSchemaAttribute(tableField, attributes)
            return attributes
        }

    override fun doValidateAll(): List<ValidationInfo> {
        // The base dialog's table and column errors are kept first. The remarks check is added,
        // and any null result is filtered out.
        val list = mutableListOf<ValidationInfo?>(*super.doValidateAll().toTypedArray())
        list.add(validateRequiredField(remarksField, LiquibaseResourceBundle.message("remarks")))
        return list.filterNotNull()
    }

}
