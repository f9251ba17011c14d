/*
 * Provides a Liquibase dialog that writes a customChange element whose class attribute names a
 * Java class picked in a type-aware editor. The editor field is backed by a type code fragment
 * whose visibility checker limits which classes it can see. Validation first asks the base dialog
 * for its problems, then requires a non-blank class that resolves as a type. On commit, the type
 * resolved from the same fragment supplies the class attribute's canonical name.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaCodeFragmentFactory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiTypeCodeFragment
import com.intellij.ui.EditorTextField
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent

class CustomChangeDialog(
        project: Project,
        dbChangeLog: DatabaseChangeLog
) : LiquibaseChangeSetDialog(project, dbChangeLog) {
    override val tagName: String = "customChange"

    private lateinit var typeCodeFragment: PsiTypeCodeFragment

    lateinit var classField: EditorTextField

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        // The fragment starts empty, has no context element and accepts void. It is kept in a
        // field so that validation and commit can both resolve the type the user typed.
        typeCodeFragment = JavaCodeFragmentFactory.getInstance(project)
                .createTypeCodeFragment("", null, true, JavaCodeFragmentFactory.ALLOW_VOID)

        typeCodeFragment.setVisibilityChecker(CustomChangeVisibilityChecker())

        val documentManager = PsiDocumentManager.getInstance(project)
        val document = documentManager.getDocument(typeCodeFragment)

        // The editor edits the fragment's own document, so typing in the field updates the text
        // that typeCodeFragment.type resolves.
        classField = EditorTextField(document, project, JavaFileType.INSTANCE)

        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("class"), classField)
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // The base results are copied into a nullable list so that a possibly null result for the
        // class field can be appended. Filtering nulls leaves the base problems plus at most one
        // class-field error.
        return mutableListOf<ValidationInfo?>(*super.doValidateAll().toTypedArray()).also {
            it.add(validateClassField(classField))
        }.filterNotNull()
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return classField
    }

    private fun validateClassField(classField: EditorTextField): ValidationInfo? {
        // A disabled class field is never validated and yields no error.
        if (!classField.isEnabled) return null

        val classType = classField.text

        return if (classType.isBlank()) {
            JpbUiUtil.createValidationInfo(MainResourceBundle.message("field.required", LiquibaseResourceBundle.message("custom.change")), classField)
        } else {
            validationType(classField)
        }
    }

    private fun validationType(classField: EditorTextField): ValidationInfo? {
        // Any exception while resolving the fragment's type, such as for text that is not a type,
        // becomes a generic validation error on the field.
        try {
            typeCodeFragment.type
        } catch (e: Exception) {
            return JpbUiUtil.createValidationInfo(MainResourceBundle.message("validation_error"), classField)
        }
        return null
    }

    override fun getLiquibaseHelp(): String = "custom-change"

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // When addSubTag returns null, no class attribute is written.
        addSubTag(changeSet, "customChange")?.let { tag ->
            tag.setAttribute("class", typeCodeFragment.type.canonicalText)
        }
    }
}
