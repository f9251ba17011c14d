/*
 * Collects a name and a value and appends a property tag to the changelog root. createCenterPanel
 * creates both text fields, so it must run before doValidateAll or commit read them. Validation
 * requires both fields. Commit writes them inside one named write command and does nothing if the
 * changelog has no XML tag.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.root

import com.telsaria.ampintellij.util.setAttributeEscape
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseDialog
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder

import java.awt.Dimension

import javax.swing.JComponent

class PropertyDialog(project: Project, val dbChangeLog: DatabaseChangeLog) : LiquibaseDialog(project) {
  private lateinit var nameField: JBTextField
  private lateinit var valueField: JBTextField

  override fun createCenterPanel(): JComponent? {
    val formBuilder = FormBuilder.createFormBuilder()
    nameField = JBTextField()
    valueField = JBTextField()
    formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("name"), nameField)
    formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("value"), valueField)
    return formBuilder.panel.apply { minimumSize = Dimension(600, 0) }
  }

  override fun getLiquibaseHelp() = "changelog-parameters"

  override fun doValidateAll(): List<ValidationInfo> {
    // Same pattern as the include dialog: passing checks give null and are dropped, so an empty
    // list means both name and value are filled.
    return mutableListOf<ValidationInfo?>()
            .apply { addAll(super.doValidateAll()) }
            .apply {
              add(validateRequiredField(nameField, LiquibaseResourceBundle.message("name")))
              add(validateRequiredField(valueField, LiquibaseResourceBundle.message("value")))
            }.filterNotNull()
  }

  override fun commit() {
    WriteCommandAction.writeCommandAction(project).withName("Create ${getLiquibaseHelp()} tag").run {
      dbChangeLog.xmlTag?.run {
        // Only this call passes true as a third argument to addSubTag; the include dialog uses the
        // two-argument form.
        addSubTag(this, "property", true).apply {
          // Both values are trimmed and escaped, so spaces typed before or after the text never
          // reach the XML.
          setAttributeEscape("name", nameField.text.trim())
          setAttributeEscape("value", valueField.text.trim())
        }
      }
    }
  }
}
