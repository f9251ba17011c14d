/*
 * Dialog for editing the new method name and choosing named parameters, checking the name before
 * the user can confirm. Both inputs start from initQuerySettings. After showAndGet the caller
 * reads newMethodName and useNamedParameters, which are taken live from the components rather than
 * stored.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.checkPossibilityOfUpdatingMethodName
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiNameHelper
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import javax.swing.JComponent

/**
 * Shows dialog where user can specify parameters to generate repository method.
 */
@Suppress("LeakingThis")
class ExtractJpqlConfigureDialog(
    project: Project,
    private val refactoredMethod: PsiMethod,
    private val initQuerySettings: JpqlQuerySettings
) : HDialogWrapper(project) {

    private val methodNameField = JBTextField(initQuerySettings.methodName)

    private val useNamedParametersField = JBCheckBox()

    /**
     * Trimmed the same way as in doValidate, so the name that passed validation is the one
     * returned.
     */
    val newMethodName: String
        get() = methodNameField.text.trim()

    val useNamedParameters: Boolean
        get() = useNamedParametersField.isSelected

    init {
        title = EntityResourceBundle.message("extract.jpql.query")
        // init() builds the UI through createCenterPanel; the fields above are already set because
        // Kotlin runs property initializers and init blocks in declaration order.
        init()
    }

    override fun createCenterPanel(): JComponent {
        useNamedParametersField.isSelected = initQuerySettings.useNamedParameters
        return BorderLayoutPanel().apply {
            val formPanel = FormBuilder.createFormBuilder()
                .addLabeledComponent(EntityResourceBundle.title("shorten.method.name"), methodNameField)
                .addLabeledComponent(
                    EntityResourceBundle.title("use.named.parameters"),
                    useNamedParametersField
                )
                .panel
            formPanel.border = JBUI.Borders.emptyBottom(5)
            preferredSize = Dimension(400, 0)
            addToTop(formPanel)
        }
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return methodNameField
    }

    /**
     * Checks run in order: blank, not an identifier, then a clash in the containing class. The
     * first failure returns a message tied to the name field, and only a name passing all three
     * reaches the base check.
     */
    override fun doValidate(): ValidationInfo? {
        val newMethodName = this.methodNameField.text.trim()
        when {
            newMethodName.isBlank() ->
                return ValidationInfo(
                    MainResourceBundle.message("field.required", EntityResourceBundle.message("shorten.method.name")),
                    methodNameField
                )
            !PsiNameHelper.getInstance(project).isIdentifier(newMethodName) ->
                return ValidationInfo(
                    MainResourceBundle.message("invalid.method.name"),
                    methodNameField
                )
            else -> {
                // A method with no containing class skips the clash check; a false result from
                // checkPossibilityOfUpdatingMethodName is reported as a duplicate name.
                val methodClass = refactoredMethod.containingClass
                if (methodClass != null &&
                    !methodClass.checkPossibilityOfUpdatingMethodName(refactoredMethod, newMethodName)
                )
                    return ValidationInfo(
                        MainResourceBundle.message("duplicate.method.name", newMethodName),
                        methodNameField
                    )
            }
        }
        return super.doValidate()
    }
}
