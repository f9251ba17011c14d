/*
 * Builds the dialog that writes a Liquibase `dropUniqueConstraint` change into a change set, for a
 * table chosen through the inherited table field. The form is assembled in `initFormBuilder`,
 * which creates the constraint-name field, so that must happen before `tableDocumentChanged`
 * refills its completion list. That list comes from the unique constraints of the entity matched
 * to the table. Commit writes the table, constraint and schema attributes, and the precondition
 * checks that the same constraint exists.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableDialog
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.project.Project
import com.intellij.util.ui.FormBuilder

open class DropUniqueConstraintDialog(
    project: Project,
    databaseChangeLog: DatabaseChangeLog
) : HasTableDialog(project, databaseChangeLog, true) {

    override val tagName: String = "dropUniqueConstraint"

    /**
     * Assigned only in `initFormBuilder`; reading it earlier throws because it is `lateinit`.
     */
    lateinit var constraintName: TextFieldWithAutoCompletionWithPopupButton

    override fun initFormBuilder(formBuilder: FormBuilder) {
        // The parent's rows are added first, so the constraint-name row sits below them.
        super.initFormBuilder(formBuilder)

        constraintName = TextFieldWithAutoCompletionWithPopupButton(project)
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("constraint.name"), constraintName)
    }

    override fun tableDocumentChanged(oldTableName: String) {
        super.tableDocumentChanged(oldTableName)
        // If no entity matches the table text, the method returns and the previous completion
        // items stay as they were.
        val entity = findEntityByTableName(tableField) ?: return
        constraintName.setAutoCompletionItems(
            entity.uniqueConstraints.mapNotNull { it.name }
        )
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        val attributes = mutableMapOf(
            "tableName" to tableField.text,
            "constraintName" to constraintName.text
        )
        // The map is mutable so the schema attribute taken from the table field can be added
        // before the tag is written.
        addSchemaAttribute(tableField, attributes)
        addSubTag(changeSet, "dropUniqueConstraint", attributes)
    }

    /**
     * Uses the same table and constraint text as the commit, with the schema name from
     * `getSchemaName`.
     */
    override fun createPreconditions(): XmlBuilder = XmlBuilder.tag("preConditions") {
        subTag("uniqueConstraintExists",
                "schemaName" to getSchemaName(tableField),
                "tableName" to tableField.text,
                "constraintName" to constraintName.text
        )
    }

    override fun getLiquibaseHelp(): String? = "drop-unique-constraint"
}
