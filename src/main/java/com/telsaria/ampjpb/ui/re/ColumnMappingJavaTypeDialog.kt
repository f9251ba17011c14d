/*
 * Dialog that asks which Java type a given SQL type should map to, and for which database type.
 * The Java type is typed into an editor that is backed by the document of a PSI type code
 * fragment. getJavaType commits that document and then asks the fragment for its type, and
 * doValidate uses the same call to reject text that does not parse. The database type is
 * preselected from the relational data store whose id matches the last reverse-engineering
 * connection stored in the project config. Callers read getJavaType and getDbType after the dialog
 * closes with OK.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.settings.db.TypeVisibilityChecker
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.DbTypeField
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaCodeFragmentFactory
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypeCodeFragment
import com.intellij.ui.EditorComboBox
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import java.awt.Dimension
import javax.swing.JComponent

class ColumnMappingJavaTypeDialog(entityClass: PsiClass,
                                  val sqlType: String?) : HDialogWrapper(entityClass.project) {

    private val sqlTypeField = JBTextField().apply { isEditable = false }
    private val typeCodeFragment: PsiTypeCodeFragment
    private val dbTypeField: ComboBox<DbType> = DbTypeField()
    private val projectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)

    private val javaTypeField : ComponentWithBrowseButton<EditorComboBox>


    init {
        // The fragment starts empty and has no context element; ALLOW_VOID lets void count as a
        // valid type.
        typeCodeFragment = JavaCodeFragmentFactory.getInstance(project)
                .createTypeCodeFragment("", null, true, JavaCodeFragmentFactory.ALLOW_VOID)
        typeCodeFragment.visibilityChecker = TypeVisibilityChecker()

        val documentManager = PsiDocumentManager.getInstance(project)
        // The fragment's document is fetched inside a read action; if it has no document, the !!
        // throws and the dialog is not built.
        val document = ReadAction.compute<Document, Throwable> {
            documentManager.getDocument(typeCodeFragment)!!
        }
        // The field edits the fragment's document, so whatever the user types becomes the
        // fragment's content.
        javaTypeField = JavaTypeField.create(document!!, entityClass)
        // The field is read-only and shows "varchar" when no SQL type is given.
        sqlTypeField.text = sqlType
                ?: "varchar"
        // Only AbstractRdbmsStore instances are searched; if none has the stored id, the combo box
        // keeps its default selection.
        val lastReDs = DataSourceLoader.getInstance(project).customDataStores.filterIsInstance<AbstractRdbmsStore>()
                .firstOrNull { it.id == projectConfig.reverseEngineeringLastDbConnectionId }
        if (lastReDs != null) {
            dbTypeField.selectedItem = lastReDs.dbProperties.type
        }
        // Builds the dialog only after every field above is ready; the title is set afterwards.
        init()
        title = EntityResourceBundle.message("mapping.java.type")
    }

    override fun createCenterPanel(): JComponent? {
        val formBuilder = FormBuilder.createFormBuilder()
                .addLabeledComponent(SettingsResourceBundle.message("target.type") + ":", sqlTypeField)
                .addLabeledComponent(SettingsResourceBundle.message("java.type") + ":", javaTypeField)
                .addLabeledComponent(LiquibaseResourceBundle.message("db.type"), dbTypeField)
        val panel = formBuilder.panel
        // Fixes the width at 600 while the layout decides the height.
        panel.preferredSize = Dimension(600, panel.preferredSize.height)
        return panel
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return javaTypeField.childComponent
    }

    override fun doValidate(): ValidationInfo? {
        val javaTypeFqn = javaTypeField.childComponent.text

        // Empty or whitespace-only text yields a "required" error anchored on the Java type
        // editor.
        if (javaTypeFqn.isNullOrBlank()) {
            return ValidationInfo(
                    MainResourceBundle.message("field.required", SettingsResourceBundle.message("java.type")), javaTypeField.childComponent)
        }
        // A syntax error and text that names no type both produce the same "not a valid type"
        // message.
        try {
            getJavaType()
        } catch (e: PsiTypeCodeFragment.TypeSyntaxException) {
            return ValidationInfo(MainResourceBundle.message("Validation.cuba.notValidType"), javaTypeField.childComponent)
        } catch (e: PsiTypeCodeFragment.NoTypeException) {
            return ValidationInfo(MainResourceBundle.message("Validation.cuba.notValidType"), javaTypeField.childComponent)
        }
        return super.doValidate()
    }

    fun getJavaType(): PsiType {
        // Committing first makes the fragment reflect the latest editor text; without it, the type
        // could come from stale content.
        PsiDocumentManager.getInstance(project).commitDocument(javaTypeField.childComponent.document)
        return typeCodeFragment.type
    }

    fun getDbType(): DbType {
        // Throws if nothing is selected in the combo box.
        return dbTypeField.selectedItemTyped!!
    }
}
