/*
 * Inserts an addColumn change into a chosen Liquibase changeset, working in a many-column mode or
 * a single-column mode. In single-column mode the form collects a name, a type, nullability and an
 * optional foreign key, and the type autocompletion follows the selected database type. On OK,
 * many-column mode first tries to copy full column definitions from a changelog generated for the
 * existing table, and falls back to bare column tags. The selected database type id is then stored
 * in the project config. Preconditions require the table to exist and wrap one columnExists check
 * per selected column in a not.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampintellij.util.setAttributeEscape
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.liquibase.DiffGeneratorErrorDialog
import com.telsaria.ampjpb.liquibase.LiquibaseDataTypeManager
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlItemHelper
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ui.FormBuilder
import java.awt.event.ItemEvent

open class AddColumnDialog(
        project: Project,
        databaseChangeLog: DatabaseChangeLog,
        isAllowDbTypeNull: Boolean = true,
        manyColumns: Boolean = true)
    : HasTableAndColumnsDialog(project, databaseChangeLog, manyColumns), HasDbType {

    /**
     * Read by dbType, by the type autocompletion and by tryGenerateColumns; with nothing selected,
     * generation is skipped.
     */
    protected val dbTypeField = DbTypeField(isAllowDbTypeNull)

    private val dataTypeManager = LiquibaseDataTypeManager.getInstance(project)

    override val tagName: String = "addColumn"

    override val dbType: DbType?
        get() = dbTypeField.getSelectedItemTyped()

    override fun initFormBuilder(formBuilder: FormBuilder) {
        // Runs before either branch so that the first autocompletion list below is built from a
        // type that is already chosen.
        SqlItemHelper.getInstance(project).selectDbType(null, dbTypeField)
        if (manyColumns) {
            super.initFormBuilder(formBuilder)
            formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("db.type"), dbTypeField)
        } else {
            // Single-column mode lays out the fields itself so that the database type sits before
            // the table field instead of after the columns.
            addChangeSetFields(formBuilder)
            addFormComponentBeforeColumnsField(formBuilder)
            formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("db.type"), dbTypeField)
            addTableField(formBuilder)
            addColumnsFields(formBuilder)
            columnTypeField.setAutoCompletionItems(dataTypeManager.getAllDbTargetTypes(dbTypeField.item).sorted())
            dbTypeField.addItemListener {
                // A selection change also fires DESELECTED for the old item, so the list is
                // rebuilt only once per change.
                if (it.stateChange == ItemEvent.SELECTED) {
                    columnTypeField.setAutoCompletionItems(dataTypeManager.getAllDbTargetTypes(dbTypeField.item).sorted())
                }
            }
        }
    }

    override fun doOKAction() {
        // A disabled OK action means the form is invalid, so nothing is closed or written.
        if (okAction.isEnabled) {
            // The dialog closes before the changelog is edited, so a generation error appears in
            // its own dialog afterwards.
            close(DialogWrapper.OK_EXIT_CODE)
            val selectedItem = changeSetField.getSelectedItemTyped<LiquibaseChangeSetDialog.ChangeSetWrapItem>() ?: throw IllegalArgumentException("Change set is null")
            val changeSet = selectedItem.changeSet
            // Single-column mode never tries generation; many-column mode writes empty columns
            // only when generation returns false.
            if (!manyColumns || !tryGenerateColumns(changeSet)) {
                createEmptyColumns(changeSet)
            }
            // The type is remembered only when one is selected.
            dbTypeField.getSelectedItemTyped<DbType>()?.id?.let {
                JpaBuddyIdeaProjectConfig.getInstance(project).ddlActionDbTypeId = it
            }
        }
    }

    // Copies the selected column definitions from a changelog generated for the existing table
    private fun tryGenerateColumns(changeSet: ChangeSet?): Boolean {
        val tableName = tableField.text
        // Without a database type there is nothing to generate from, so the caller falls back to
        // bare columns.
        val dbType = dbTypeField.getSelectedItemTyped<DbType>() ?: return false
        val liquibaseHelper = LiquibaseHelper.getInstance(project)
        val tableChangeLog = try {
            liquibaseHelper.generateTableChangeLog(dbType, tableName)
        } catch (ex: Exception) {
            // Any failure while generating is shown to the user and then treated like a missing
            // table.
            DiffGeneratorErrorDialog.show(project, ex, dbType)
            return false
        } ?: return false
        // Searches the children of every changeSet and takes the first createTable whose tableName
        // matches.
        val createTableTag = tableChangeLog.findSubTags("changeSet")
                .flatMap { it.subTags.asIterable() }
                .find {
                    liquibaseHelper.isSuitableTableTag(it, "createTable", "tableName", tableName)
                }
                ?: return false
        val selectedColumnNames = selectedValues
        // Names match case-insensitively, so a selected "EMAIL" picks up a column tag named
        // "email"; selected names with no generated column are dropped.
        val toCreateColumnTags = createTableTag.findSubTags("column")
                .filter { columnTag -> selectedColumnNames.any { it.equals(columnTag.getAttributeValue("name"), true) } }
        if (toCreateColumnTags.isEmpty())
            return false
        commitWithAction(changeSet, true) {
            addSubTag(it, "addColumn", mapOf("tableName" to tableField.text))?.also { tag ->
                tag.setSchemaAttribute(tableField)
                toCreateColumnTags.forEach {
                    // Each generated column tag is copied whole, with its type and constraints.
                    tag.addSubTag(it, false)
                }
            }
        }
        addPropertyTags(tableChangeLog)
        return true
    }

    protected open fun createEmptyColumns(changeSet: ChangeSet?) {
        commitWithAction(changeSet) { changeSetNN -> addSubTag(changeSetNN, "addColumn", mapOf("tableName" to tableField.text))?.also { addColumnTags(it) } }
    }

    protected fun addColumnTags(parentTag: XmlTag) {
        if (manyColumns) {
            // One column tag per selected name, carrying only the escaped name.
            selectedValues.forEach { columnName ->
                addSubTag(parentTag, "column")?.setAttributeEscape("name", columnName)
            }
        } else {
            val columnTag = parentTag.addSubTag(parentTag.createChildTag("column", null, null, false), false)
            // A smart pointer keeps the new column reachable after later PSI edits replace the
            // element.
            lastAddedTag = SmartPointerManager.createPointer(columnTag)
            columnTag.setAttribute("name", columnsField.text)
            columnTag.setAttribute("type", columnTypeField.text)

            // A constraints tag is written only for a non-null column; nullable columns get none.
            if (!nullableField.isSelected) {
                val constraintsTag = columnTag.addSubTag(parentTag.createChildTag("constraints", null, null, false), true)
                constraintsTag.setAttribute("nullable", "false")
            }

            if (associationField.isSelected) {
                // Walks up the parents to the nearest enclosing tag, stopping at the file, so the
                // foreign key goes in only when addColumn sits directly in a changeSet.
                val tagChangeSet = generateSequence(parentTag.parent) { o -> o.parent }
                        .takeWhile { o ->
                            o !is PsiFile
                        }
                        .find { o ->
                            o is XmlTag
                        } as? XmlTag
                if (tagChangeSet != null && tagChangeSet.name == "changeSet") {
                    val constraintTag =
                            tagChangeSet.addSubTag(parentTag.createChildTag("addForeignKeyConstraint", null, null, false), false)
                    foreignKeyConstraintDialog.getTagAttributes().forEach { (attr, value) ->
                        if (value.isNotEmpty())
                            constraintTag.setAttributeEscape(attr, value)
                    }
                }
            }

        }
    }

    override fun createPreconditions(): XmlBuilder {
        val tableName = tableField.text
        // For example, table "users" with "a" and "b" selected gives tableExists for users plus
        // not with columnExists for a and for b.
        return XmlBuilder.tag("preConditions") {
            subTag("tableExists", "tableName" to tableName)
            subTag("not") {
                selectedValues.forEach { columnName ->
                    subTag("columnExists", "tableName" to tableName,
                            "columnName" to columnName)
                }
            }
        }
    }

    override fun getLiquibaseHelp() = "add-column"
}
