/*
 * Collects a table and a primary-key constraint name and writes a dropPrimaryKey change, guarded
 * by a primaryKeyExists precondition. initFormBuilder appends the constraint-name field after the
 * inherited table fields, and it must run before commit or precondition building read that field.
 * Like the foreign-key dialog, it turns on the base class's unique-table-name check, but it adds
 * no required check for the constraint name.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableDialog
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder

internal open class DropPrimaryKeyDialog(project: Project,
                            dbChangeLog: DatabaseChangeLog) :
    HasTableDialog(project, dbChangeLog) {

    @Suppress("PrivatePropertyName")
    override val tagName = "dropPrimaryKey"

    /**
     * Assigned only in initFormBuilder, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var constraintNameField: JBTextField


    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        constraintNameField = JBTextField()
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("constraint.name"), constraintNameField)
    }

    override fun isCheckUniqueTableName(): Boolean {
        return true
    }

    public override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // For table "orders" and constraint "pk_orders", this yields tableName="orders" and
        // constraintName="pk_orders". An empty constraint name is passed through as it is.
        val attributes = mutableMapOf("tableName" to tableField.text, "constraintName" to constraintNameField.text)
        addSchemaAttribute(tableField, attributes)
        addSubTag(changeSet, "dropPrimaryKey", attributes)
    }

    override fun createPreconditions(): XmlBuilder {
        return XmlBuilder.tag("preConditions") {
            // The precondition calls the constraint primaryKeyName, while the change itself uses
            // constraintName.
            subTag("primaryKeyExists",
                "schemaName" to getSchemaName(tableField),
                "tableName" to tableField.text,
                "primaryKeyName" to constraintNameField.text
            )
        }
    }

    override fun getLiquibaseHelp(): String? {
        return "drop-primary-key"
    }

}
