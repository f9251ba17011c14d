/*
 * A dialog edits one MappingType through three inputs: a Java type typed into a PSI type code
 * fragment, an SQL target type with completion items for the configured DBMS, and a
 * SqlTypeParameter choice. The constructor fills the inputs from mappingType before calling the
 * dialog's init(). doValidate and commit both commit the fragment's document before reading its
 * parsed type, so the PSI matches the typed text. Only commit writes values back into mappingType.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.config.DatabaseInfo
import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.liquibase.LiquibaseDataTypeManager
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaCodeFragmentFactory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiTypeCodeFragment
import com.intellij.ui.EditorComboBox
import com.intellij.util.ui.FormBuilder

import javax.swing.JComponent

class MappingTypeEditor(project: Project, private val databaseInfo: DatabaseInfo, val mappingType: MappingType) : HDialogWrapper(project) {

    /**
     * The Java type field edits this fragment's document, so typeCodeFragment.type is the parsed
     * form of whatever the user typed.
     */
    private lateinit var typeCodeFragment: PsiTypeCodeFragment
    private lateinit var javaTypeField: EditorComboBox
    private var sqlTypeField = TextFieldWithAutoCompletionWithPopupButton(project)
    private var typeParameterField = ComboBox(MappingType.SqlTypeParameter.values())

    init {

        // The fragment starts with empty text and no context element.
        typeCodeFragment = JavaCodeFragmentFactory.getInstance(project).createTypeCodeFragment("", null, true, 1)
        // Type references in the fragment resolve only to classes the checker accepts, which are
        // non-private classes that are not annotation types.
        typeCodeFragment.visibilityChecker = TypeVisibilityChecker()

        val documentManager = PsiDocumentManager.getInstance(project)
        // Looking up the fragment's document needs read access, so it runs inside a ReadAction.
        // The !! assumes the fragment always has a document.
        val document = ReadAction.compute<Document, RuntimeException> { documentManager.getDocument(typeCodeFragment)!! }
        javaTypeField = EditorComboBox(document, project, JavaFileType.INSTANCE)
        // History lists the fully qualified names of the non-primitive basic datatypes. The
        // current javaClass is removed and then inserted at index 0, so it comes first and appears
        // only once.
        val historyList = Datatypes.BasicDatatype.values().filter { !it.isPrimitive }.map { it.fqn }.toMutableList<String?>()
        val javaClassValue = mappingType.javaClass
        historyList.remove(javaClassValue)
        historyList.add(0, javaClassValue)
        javaTypeField.setHistory(historyList.toTypedArray())

        // A null sqlType is shown as an empty field.
        val sqlType = mappingType.sqlType ?: ""
        sqlTypeField.text = sqlType
        updateSqlAutoCompletionItems()

        typeParameterField.selectedItem = mappingType.sqlTypeParameter

        title = SettingsResourceBundle.message("mapping.type.editor")

        // The dialog's init() builds the UI through createCenterPanel, so it must run after every
        // field above has been set.
        init()
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return javaTypeField
    }

    override fun createCenterPanel(): JComponent? {
        return FormBuilder.createFormBuilder()
                .addLabeledComponent(SettingsResourceBundle.message("java.type") + ":", javaTypeField)
                .addLabeledComponent(SettingsResourceBundle.message("target.type") + ":", sqlTypeField)
                .addLabeledComponent(SettingsResourceBundle.message("type.parameters") + ":", typeParameterField)
                .panel
    }


    /**
     * With no DBMS id, completion is empty. Otherwise the first DbType whose id matches is used,
     * and that can be null if none matches; it is still passed to the Liquibase lookup.
     */
    private fun updateSqlAutoCompletionItems() {
        if (databaseInfo.dbmsId.isNullOrEmpty()) {
            sqlTypeField.setAutoCompletionItems(emptyList())
        } else {
            val dbType = DbType.allTypes(true).firstOrNull { it.id == databaseInfo.dbmsId }
            val allDataTypes = LiquibaseDataTypeManager.getInstance(this.project).getAllDbTargetTypes(dbType)
            sqlTypeField.setAutoCompletionItems(allDataTypes)
        }
    }

    /**
     * The document is committed first so that canonicalText comes from the current editor text and
     * not from stale PSI.
     */
    override fun commit() {
        PsiDocumentManager.getInstance(project).commitDocument(javaTypeField.document)
        mappingType.javaClass = typeCodeFragment.type.canonicalText
        mappingType.sqlType = sqlTypeField.text
        mappingType.sqlTypeParameter = typeParameterField.selectedItemTyped
    }

    /**
     * Checks run in order and the first failure wins: Java type present, Java type parses, SQL
     * type present, parameter selected. For example, unparseable Java text returns the
     * IncorrectTypeException message, or the raw text if the exception has no message.
     */
    override fun doValidate(): ValidationInfo? {
        val attrTypeValue = javaTypeField.text
        if (attrTypeValue.isNullOrEmpty()) {
            return ValidationInfo(MainResourceBundle.message("field.required", SettingsResourceBundle.message("java.type")), javaTypeField)
        }
        PsiDocumentManager.getInstance(project).commitDocument(javaTypeField.document)
        try {
            typeCodeFragment.type
        } catch (e: PsiTypeCodeFragment.IncorrectTypeException) {
            return ValidationInfo(e.message ?: attrTypeValue, javaTypeField)
        }
        val sqlValue = sqlTypeField.field.text
        if (sqlValue.isEmpty()) {
            return ValidationInfo(MainResourceBundle.message("field.required", SettingsResourceBundle.message("target.type")), sqlTypeField)
        }
        if (typeParameterField.selectedItem == null) {
            return ValidationInfo(MainResourceBundle.message("field.required", SettingsResourceBundle.message("type.parameters")), typeParameterField)
        }
        return super.doValidate()
    }
}
