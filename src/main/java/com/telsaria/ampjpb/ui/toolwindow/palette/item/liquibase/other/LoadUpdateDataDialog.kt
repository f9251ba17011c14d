/*
 * Load-data dialog variant that writes a loadUpdateData tag and then sets a primaryKey attribute,
 * taken from the id column of the entity whose table matches the table field.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.intellij.openapi.project.Project

class LoadUpdateDataDialog(project: Project, dbChangeLog: DatabaseChangeLog) : LoadDataDialog(project, dbChangeLog) {

    override val tagName = "loadUpdateData"

    override fun getLiquibaseHelp(): String {
        return "load-update-data"
    }

    /**
     * Stops after adding nothing if addLoadDataTag returns null. If no entity matches the table
     * field, the tag it already added stays without a primaryKey attribute.
     */
    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        val loadDataTag = addLoadDataTag(changeSet) ?: return
        val foundEntity = findEntityByTableName(tableField) ?: return

        val id = foundEntity.idAttribute
        val columnName = foundEntity.getColumnName(project, id)
        loadDataTag.setAttribute("primaryKey", columnName)
    }
}
