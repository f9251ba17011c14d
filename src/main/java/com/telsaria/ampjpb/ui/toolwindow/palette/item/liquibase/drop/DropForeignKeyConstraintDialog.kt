/*
 * Builds a dialog that collects a base table and a foreign-key constraint name and writes a
 * dropForeignKeyConstraint change into a change set, guarded by a foreignKeyConstraintExists
 * precondition. The inherited form supplies the table field, and initFormBuilder appends the
 * constraint-name field after it, so initFormBuilder must run before validation, commit or
 * precondition building read that field. Validation adds a required-field error on top of the
 * inherited results, and commit and the precondition read the same two fields under different
 * attribute names.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableDialog
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder

internal open class DropForeignKeyConstraintDialog(
  project: Project,
  dbChangeLog: DatabaseChangeLog,
) : HasTableDialog(project, dbChangeLog) {

  override val tagName: String = "dropForeignKeyConstraint"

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

  override val nameTableField: String
      get() {
        return LiquibaseResourceBundle.title("base.table.name")
      }

  override fun doValidateAll(): List<ValidationInfo> {
    val result = super.doValidateAll().toMutableList()

    val constName = constraintNameField.text
    // Whitespace-only input such as "  " counts as missing, so the error is reported even though
    // the text is not empty.
    if (constName.isNullOrBlank()) {
      result.add(ValidationInfo(MainResourceBundle.message("field.required", LiquibaseResourceBundle.message("constraint.name"))))
    }
    return result.filterNotNull()
  }

  public override fun commitWithChangeSetNN(changeSet: ChangeSet) {
    val attributes = mutableMapOf("baseTableName" to tableField.text,
                                  "constraintName" to constraintNameField.text)
    // Uses baseTableSchemaName as the key, because this change names its schema attribute after
    // the base table rather than using the default key.
    addSchemaAttribute(tableField, attributes, "baseTableSchemaName")
    addSubTag(changeSet, "dropForeignKeyConstraint", attributes)
  }

  override fun createPreconditions(): XmlBuilder {
    // The precondition uses foreignKeyTableName and foreignKeyName, not the names used on the change itself.
    return XmlBuilder.tag("preConditions") {
      subTag(
        "foreignKeyConstraintExists",
        "schemaName" to getSchemaName(tableField),
        "foreignKeyTableName" to tableField.text,
        "foreignKeyName" to constraintNameField.text
      )
    }
  }

  override fun getLiquibaseHelp(): String? {
    return "drop-foreign-key-constraint"
  }
}
