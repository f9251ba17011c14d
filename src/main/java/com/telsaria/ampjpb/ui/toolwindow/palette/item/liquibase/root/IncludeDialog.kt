/*
 * Builds a form for adding an include tag under the changelog root, with a checkbox for relative
 * paths and a completion field for the target. Subclasses change only the caption, chooser mode,
 * help key, tag name and attribute name, which createCenterPanel and commit read.
 * createCenterPanel initializes the lateinit fields, so it must run before focus, validation or
 * commit use them. Commit appends the tag in one named write command.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.root

import com.telsaria.ampintellij.util.setAttributeEscape
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseFileAutoCompletionField
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.ui.FormBuilder

import java.awt.Dimension

import javax.swing.JComponent

open class IncludeDialog(project: Project, val dbChangeLog: DatabaseChangeLog)
  : LiquibaseDialog(project) {
  private lateinit var fileField: LiquibaseFileAutoCompletionField
  private lateinit var relativeToChangelogFileField: JBCheckBox

  override fun createCenterPanel(): JComponent? {
    val formBuilder = FormBuilder.createFormBuilder()
    fileField = LiquibaseFileAutoCompletionField(project, dbChangeLog.xmlTag, isChooseFiles)
    if (isChooseFiles) {
      fileField.setAvailableFileExtensions("xml")
    }
    relativeToChangelogFileField = fileField.createRelativeToChangelogFileField()
    formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("relative.to.changelog.file"), relativeToChangelogFileField)
    formBuilder.addLabeledComponent(fileFieldCaption, fileField)
    return formBuilder.panel.apply { minimumSize = Dimension(600, 0) }
  }

  override fun getPreferredFocusedComponent(): JComponent? = fileField.field

  open val fileFieldCaption: String get() = LiquibaseResourceBundle.title("file")

  open val isChooseFiles get() = true

  override fun getLiquibaseHelp() = "include"

  open val tagName get() = "include"

  open val fileAttrName get() = "file"

  override fun doValidateAll(): List<ValidationInfo> {
    // Base checks come first, then the required file check; passing checks yield null and are
    // dropped, so an empty list means the form is valid.
    return mutableListOf<ValidationInfo?>()
            .apply { addAll(super.doValidateAll()) }
            .apply { add(validateRequiredField(fileField, LiquibaseResourceBundle.message("file"))) }
            .filterNotNull()
  }

  override fun commit() {
    WriteCommandAction.writeCommandAction(project).withName("Create ${getLiquibaseHelp()} tag").run {
      // When the changelog has no XML tag, nothing is written.
      dbChangeLog.xmlTag?.run {
        val subTag = addSubTag(this, tagName)
        val isRelative = relativeToChangelogFileField.isSelected
        // getCompletedPath receives the checkbox state, so the stored path matches the
        // relativeToChangelogFile flag set below only when the box is checked.
        subTag.setAttributeEscape(fileAttrName, fileField.getCompletedPath(isRelative))
        if (isRelative) {
          subTag.setAttribute("relativeToChangelogFile", "true")
        }
      }
    }
  }
}
