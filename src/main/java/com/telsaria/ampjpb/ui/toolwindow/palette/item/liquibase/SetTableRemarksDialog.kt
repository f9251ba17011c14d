/*
 * Collects a table and remarks text, then writes them to the change set as a setTableRemarks
 * sub-tag. The base dialog provides the table field. This class adds a required remarks field,
 * checked after the base validation.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder

open class SetTableRemarksDialog(project: Project, dbChangeLog: DatabaseChangeLog) : HasTableDialog(project, dbChangeLog) {

    override val tagName: String = "setTableRemarks"

    lateinit var remarksField: JBTextField

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)
        this.remarksField = JBTextField()
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("remarks"), remarksField)
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        addSubTag(changeSet, "setTableRemarks", tagAttributes)
    }

    /**
     * Both values are trimmed, and a fresh mutable map is built on each read so that
     * addSchemaAttribute can add to it.
     */
    private val tagAttributes: Map<String, String>
        get() {
            val attributes = mutableMapOf(
                    "tableName" to tableField.text.trim(),
                    "remarks" to remarksField.text.trim()
            )
            addSchemaAttribute(tableField, attributes)
            return attributes
        }

    override fun doValidateAll(): List<ValidationInfo> {
        // Base errors come first, then the remarks check. A null result means the check passed,
        // and it is dropped.
        val list = mutableListOf<ValidationInfo?>(*super.doValidateAll().toTypedArray())
        list.add(validateRequiredField(remarksField, LiquibaseResourceBundle.message("remarks")))
        return list.filterNotNull()
    }
}
