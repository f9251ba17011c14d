/*
 * Form dialog that writes a dropAllForeignKeyConstraints element naming one base table into a
 * change set, with the table field and schema handling inherited from HasTableDialog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableDialog
import com.intellij.openapi.project.Project

open class DropAllForeignKeyConstraintsDialog(
        project: Project,
        dbChangeLog: DatabaseChangeLog
) : HasTableDialog(project, dbChangeLog) {
    override val tagName = "dropAllForeignKeyConstraints"

    override fun isCheckUniqueTableName() = true

    override val nameTableField
        get() = LiquibaseResourceBundle.title("base.table.name")

    /**
     * The table name goes into baseTableName. Any schema that addSchemaAttribute adds goes under
     * baseTableSchemaName rather than its default key, matching how this element names its base
     * table.
     */
    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        addSubTag(changeSet, "dropAllForeignKeyConstraints",
                mutableMapOf("baseTableName" to tableField.text).apply {
                    addSchemaAttribute(tableField, this, "baseTableSchemaName")
                })
    }

    override fun getLiquibaseHelp(): String = "drop-all-foreign-key-constraints"
}
