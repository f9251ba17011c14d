/*
 * Base for dialogs that write a data-changing tag into a Liquibase change set, built from a chosen
 * database type and a table of column values. initFormBuilder creates the lateinit dbTypeField and
 * attributeTable, so it must run before tableDocumentChanged, commitWithChangeSetNN or dbType
 * reads them. Each time the table changes, the attribute table is refilled from the entity. On
 * commit, each selected row becomes a column child of the tag named by tagName.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.backend.util.JpbXmlUtil
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.entity.AttributeValuesTable
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlItemHelper
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.DbTypeField
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasDbType
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableDialog
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.util.ui.FormBuilder

abstract class AbstractDmlDialog(project: Project, dbChangeLog: DatabaseChangeLog) :
    HasTableDialog(project, dbChangeLog, true), HasDbType {

    protected lateinit var dbTypeField: DbTypeField
    protected lateinit var attributeTable: AttributeValuesTable

    /**
     * This is read only once, when initFormBuilder builds the attribute table, and subclasses can
     * override it to return false.
     */
    open val isTrackId: Boolean
        get() = true

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        dbTypeField = DbTypeField()
        // The database type is selected before the attribute table is built, because the table
        // receives dbTypeField.
        SqlItemHelper.getInstance(project).selectDbType(null, dbTypeField)
        attributeTable = AttributeValuesTable(project, dbTypeField, isTrackId)

        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("db.type"), dbTypeField)
                .addLabeledComponent(LiquibaseResourceBundle.title("attribute.table"), attributeTable)
    }

    override fun tableDocumentChanged(entity: Entity?, oldTableName: String) {
        super.tableDocumentChanged(entity, oldTableName)

        // The trimmed table name is used, so spaces around the text in the field never reach
        // prepareData.
        attributeTable.prepareData(entity, tableField.text.trim())
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        val data = attributeTable.model.data
        val toInsertColumns = data.filter { it.selected }
        // With no selected rows there is nothing to write, so a warning is shown and the change
        // set gets no tag at all.
        if (toInsertColumns.isEmpty()) {
            HNotificationManager.getInstance(project)
                .showNotification(FlywayResourceBundle.message("generated.empty.ddl"),
                                  NotificationType.WARNING)
            return
        }
        // When addSubTag returns null, nothing is written.
        addSubTag(changeSet, tagName)?.let { tag ->
            tag.setAttribute("tableName", tableField.text.trim())
            tag.setSchemaAttribute(tableField)

            toInsertColumns.forEach { attr ->
                val column = JpbXmlUtil.addSubTag(tag, "column")
                column.setAttribute("name", attr.name)
                // The written value comes from getCorrectValue rather than the raw cell, and
                // attr.type.attrName picks the XML attribute that carries it, so that attribute's
                // name can differ from row to row.
                val value = attributeTable.getCorrectValue(attr.name, attr.type, attr.value)
                column.setAttribute(attr.type.attrName, value)
            }
        }
    }

    /**
     * This is read from dbTypeField on each access, so it follows the current selection.
     */
    override val dbType: DbType?
        get() = dbTypeField.getSelectedItemTyped()
}
