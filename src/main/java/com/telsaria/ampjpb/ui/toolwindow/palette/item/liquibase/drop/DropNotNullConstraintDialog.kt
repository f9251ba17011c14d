/*
 * Writes a dropNotNullConstraint change from the table and column fields inherited from
 * HasTableAndColumnDialog. It adds no fields, validation or precondition override of its own, so
 * all of those come from the base class.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnDialog
import com.intellij.openapi.project.Project

@Suppress("PrivatePropertyName")
internal open class DropNotNullConstraintDialog(
  project: Project,
  databaseChangeLog: DatabaseChangeLog,
) : HasTableAndColumnDialog(project, databaseChangeLog) {

  override val tagName: String = "dropNotNullConstraint"


  public override fun commitWithChangeSetNN(changeSet: ChangeSet) {
    val attributes = mutableMapOf("tableName" to tableField.text,
                                  "columnName" to columnField.text)
    // The schema goes under the default key, beside tableName and columnName.
    addSchemaAttribute(tableField, attributes)
    addSubTag(changeSet, "dropNotNullConstraint", attributes)
  }

  override fun getLiquibaseHelp(): String? {
    return "drop-not-null-constraint"
  }

}
