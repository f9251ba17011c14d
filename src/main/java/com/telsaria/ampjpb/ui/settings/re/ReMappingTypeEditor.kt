/*
 * Dialog that edits one SQL-to-Java mapping. The SQL field offers completion taken from the
 * database's mapping settings. The Java combo edits the document of a type code fragment, so
 * committing that document and reading the fragment's type turns the typed text into a Java type.
 * doValidate rejects text that does not parse as a type but lets an empty field through. commit
 * writes the canonical type text and the SQL text into the mapping object it was given.
 */
package com.telsaria.ampjpb.ui.settings.re

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.config.ReDatabaseInfo
import com.telsaria.ampjpb.config.ReMappingType
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.re.mapping.ReMappingSettings
import com.telsaria.ampjpb.ui.settings.db.TypeVisibilityChecker
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaCodeFragmentFactory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiTypeCodeFragment
import com.intellij.ui.EditorComboBox
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent

class ReMappingTypeEditor(
  project: Project,
  private val databaseInfo: ReDatabaseInfo,
  val mappingType: ReMappingType
) : HDialogWrapper(project) {

  private var typeCodeFragment: PsiTypeCodeFragment =
    JavaCodeFragmentFactory.getInstance(project)
      .createTypeCodeFragment("", null, true, JavaCodeFragmentFactory.ALLOW_VOID)
  private var javaTypeField: EditorComboBox
  private var sqlTypeField = TextFieldWithAutoCompletionWithPopupButton(project)

  init {
    typeCodeFragment.setVisibilityChecker(TypeVisibilityChecker())

    val documentManager = PsiDocumentManager.getInstance(project)
    // PSI is read inside a read action. This document is what the combo edits, which ties its text
    // to typeCodeFragment.
    val document = ReadAction.compute<Document, RuntimeException> { documentManager.getDocument(typeCodeFragment)!! }
    javaTypeField = EditorComboBox(document, project, JavaFileType.INSTANCE)
    // non-primitive basic types, with the current class first
    val historyList = Datatypes.BasicDatatype.values().filter { !it.isPrimitive }.map { it.fqn }.toMutableList<String?>()
    val javaClassValue = mappingType.javaClass
    // Removing first and then inserting at index 0 puts the current class first and only once. A
    // null javaClass becomes a null first entry.
    historyList.remove(javaClassValue)
    historyList.add(0, javaClassValue)
    javaTypeField.setHistory(historyList.toTypedArray())

    sqlTypeField.text = mappingType.sqlType ?: ""
    updateSqlAutoCompletionItems()

    title = SettingsResourceBundle.message("mapping.type.editor")
    // init must run after the title and fields are set, because DialogWrapper.init builds the
    // center panel through createCenterPanel.
    init()
  }

  override fun getPreferredFocusedComponent(): JComponent = sqlTypeField

  override fun createCenterPanel(): JComponent? = FormBuilder.createFormBuilder()
    .addLabeledComponent("${SettingsResourceBundle.message("sql.type")}:", sqlTypeField)
    .addLabeledComponent("${SettingsResourceBundle.message("java.type")}:", javaTypeField)
    .panel

  private fun updateSqlAutoCompletionItems() {
    val dbmsId = databaseInfo.dbmsId
    // With no DBMS id there is nothing to look up, so completion is cleared.
    if (dbmsId.isNullOrEmpty()) {
      sqlTypeField.setAutoCompletionItems(emptyList())
    } else {
      // If the id does not parse, the completion items are left as they were. Otherwise they are
      // the mapping keys plus synonym keys and values, deduplicated. For example, mapping key
      // varchar and synonym int to [integer, int4] give {varchar, int, integer, int4}.
      DbType.parse(dbmsId, null)?.let {
        val mappingSettings = ReMappingSettings.getInstance(project, it)
        val allTypes = mutableSetOf<String>()
        allTypes.addAll(mappingSettings.mappingTypes.keys)
        val sqlSynonymTypes = mappingSettings.sqlSynonymTypes
        allTypes.addAll(sqlSynonymTypes.keys + sqlSynonymTypes.values.flatten())
        sqlTypeField.setAutoCompletionItems(allTypes)
      }
    }
  }

  override fun doValidate(): ValidationInfo? {
    // Committing updates the fragment's PSI from the typed text before its type is read.
    PsiDocumentManager.getInstance(project).commitDocument(javaTypeField.document)
    try {
      typeCodeFragment.type
    } catch (e: PsiTypeCodeFragment.TypeSyntaxException) {
      return ValidationInfo(MainResourceBundle.message("Validation.cuba.notValidType"), javaTypeField)
    } catch (e: PsiTypeCodeFragment.NoTypeException) {
      // An empty Java type is saved as none, as commit does.
    }
    return super.doValidate()
  }

  override fun commit() {
    PsiDocumentManager.getInstance(project).commitDocument(javaTypeField.document)
    mappingType.javaClass = try {
      typeCodeFragment.type.canonicalText
    } catch (e: PsiTypeCodeFragment.NoTypeException) {
      null
    } catch (e: PsiTypeCodeFragment.TypeSyntaxException) {
      // On a syntax error the previous javaClass is kept unchanged.
      mappingType.javaClass
    }
    // The SQL text is stored as typed, so an empty field stores an empty string.
    mappingType.sqlType = sqlTypeField.text
  }
}
