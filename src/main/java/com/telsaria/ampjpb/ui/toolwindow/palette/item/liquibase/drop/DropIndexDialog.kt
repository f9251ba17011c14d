/*
 * Collects a table and an index name and writes a dropIndex change, guarded by an indexExists
 * precondition on the same table. initFormBuilder appends the index field after the inherited
 * table fields, and it must run before commit or precondition building read that field. No
 * validation is added here, so checks come only from the base class.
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

internal open class DropIndexDialog(project: Project, databaseChangeLog: DatabaseChangeLog) :
  HasTableDialog(project, databaseChangeLog) {

  @Suppress("PrivatePropertyName")
  override val tagName = "dropIndex"
  private lateinit var indexField: JBTextField


  override fun initFormBuilder(formBuilder: FormBuilder) {
    super.initFormBuilder(formBuilder)
    indexField = JBTextField()
    formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("index.name"), indexField)
  }

  public override fun commitWithChangeSetNN(changeSet: ChangeSet) {
    // For table "orders" and index "idx_orders_date", this yields tableName="orders" and
    // indexName="idx_orders_date", and any schema attribute is added next.
    val attributes = mutableMapOf("tableName" to tableField.text,
                                  "indexName" to indexField.text)
    // The two-argument form puts the schema under the base class's default key.
    addSchemaAttribute(tableField, attributes)
    addSubTag(changeSet, "dropIndex", attributes)
  }

  override fun createPreconditions(): XmlBuilder {
    return XmlBuilder.tag("preConditions") {
      // Here the index name is trimmed, so " idx_a " is checked as idx_a.
      subTag(
        "indexExists",
        "schemaName" to getSchemaName(tableField),
        "tableName" to tableField.text,
        "indexName" to indexField.text.trim()
      )
    }
  }

  override fun getLiquibaseHelp(): String? {
    return "drop-index"
  }
}
