/*
 * Reuses the index dialog to write an addUniqueConstraint tag instead of an index. The overrides
 * swap in the name label, the tooltip, the source of existing entries and the name generator, so
 * the inherited flow works on an entity's unique constraints rather than its indexes. On commit,
 * the table, columns and name fields are copied as typed into the tableName, columnNames and
 * constraintName attributes.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create.CreateIndexDialog
import com.intellij.openapi.project.Project

open class AddUniqueConstraintDialog(project: Project, databaseChangeLog: DatabaseChangeLog)
    : CreateIndexDialog(project, databaseChangeLog) {

    override val tagName = "addUniqueConstraint"


    override fun getIndexFieldName(): String = LiquibaseResourceBundle.title("constraint.name")

    override fun getEntityIndexes(entity: Entity): MutableList<Index> = entity.uniqueConstraints

    override fun getColumnsTooltip(): String {
        return LiquibaseResourceBundle.message("columns.field.tooltip.constraint", "unique constraint")
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // All three entries go into the map even when a field is empty, because nothing here
        // filters blank values.
        val attributes = mutableMapOf("tableName" to tableField.text,
                "columnNames" to columnsField.text,
                "constraintName" to indexField.text)
        addSchemaAttribute(tableField, attributes)

        addSubTag(changeSet, tagName, attributes)
    }

    override fun generateIndexFieldValue(): String {
        // The suggested name is built from the current table text and the selected columns. It is
        // what the name field is filled with when generated.
        return liquibaseGenerator.uniqueConstraintName(tableField.text, selectedValues, false)
    }

    override fun getLiquibaseHelp(): String? = "add-unique-constraint"
}
