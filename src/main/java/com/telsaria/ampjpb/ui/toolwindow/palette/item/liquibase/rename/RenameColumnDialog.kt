/*
 * Collects a table, an old column name and a new column name, and writes a Liquibase renameColumn
 * tag into a change set. It builds on HasTableAndColumnDialog: initFormBuilder adds the new-name
 * field after the inherited fields, and each table change copies the inherited columnsNames list
 * into that field's completions. Validation requires both names and rejects identical ones. The
 * commit turns the trimmed field texts into tag attributes, and addSchemaAttribute may add a
 * schema entry taken from the table field.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnDialog
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ui.FormBuilder

open class RenameColumnDialog(
  project: Project,
  dbChangeLog: DatabaseChangeLog
) : HasTableAndColumnDialog(project, dbChangeLog) {

  /**
   * Assigned only in initFormBuilder, so tableDocumentChanged, validation and commit must not read
   * it before the form is built, or Kotlin throws UninitializedPropertyAccessException.
   */
  lateinit var newColumnField : TextFieldWithAutoCompletionWithPopupButton

  override fun initFormBuilder(formBuilder: FormBuilder) {
    super.initFormBuilder(formBuilder)

    newColumnField = TextFieldWithAutoCompletionWithPopupButton(project)

    formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("new.column.name"), newColumnField)
  }

  override val nameColumnField: String
      get() {
        return LiquibaseResourceBundle.title("old.column.name")
      }

  override fun getLiquibaseHelp(): String {
    return "rename-column"
  }

  /**
   * The base class refreshes the table state first, so columnsNames is current when it is copied
   * into the new-name completions.
   */
  override fun tableDocumentChanged(entity: Entity?, oldTableName: String) {
    super.tableDocumentChanged(entity, oldTableName)

    newColumnField.setAutoCompletionItems(columnsNames)
  }

  /**
   * Each check adds either a ValidationInfo or null, and filterNotNull keeps only the failures.
   * The name comparison uses untrimmed text, so "id" and "id" fail, while " id" and "id" pass.
   */
  override fun doValidateAll(): List<ValidationInfo> {
    return super.doValidateAll().toMutableList<ValidationInfo?>().apply {
      add(validateRequiredField(columnField, LiquibaseResourceBundle.message("old.column.name")))
      add(validateRequiredField(newColumnField, LiquibaseResourceBundle.message("new.column.name")))
      add(validateColumnsNames(columnField.text, newColumnField.text))
    }.filterNotNull()
  }

  override fun commitWithChangeSetNN(changeSet: ChangeSet) {
    changeSet.addSubTag("renameColumn", tagAttributes)
  }

  /**
   * Rebuilt on every read, and open so subclasses can add attributes. Example: table " users ",
   * old "name", new "full_name" gives tableName=users, oldColumnName=name,
   * newColumnName=full_name.
   */
  protected open val tagAttributes: Map<String, String>
    get() {
      val tagAttributes = mutableMapOf(
          "tableName" to tableField.text.trim(),
          "oldColumnName" to columnField.text.trim(),
          "newColumnName" to newColumnField.text.trim()
      )

      addSchemaAttribute(tableField, tagAttributes)

      return tagAttributes
    }

  private fun validateColumnsNames(oldName: String, newName: String): ValidationInfo? {
    if (oldName == newName) {
      return JpbUiUtil.createValidationInfo(LiquibaseResourceBundle.message("same.column.names"), newColumnField)
    }
    return null
  }
}
