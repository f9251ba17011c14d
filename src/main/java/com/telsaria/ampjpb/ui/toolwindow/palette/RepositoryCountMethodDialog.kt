/*
 * Sets up the repository method dialog for count methods, with long as the fixed return type and
 * Count as the method prefix. The advanced form shows distinct and all-ignore-case. Query methods
 * then get the named-parameters field, and other methods get a field for an extra part of the
 * method name with help text.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent

class RepositoryCountMethodDialog : RepositoryMethodDialog {

    private val distinctField = JBCheckBox()

    constructor(project: Project, repositoryClass: PsiClass) : super(project, repositoryClass) {
        hasAdvancedPanel = false
        title = EntityResourceBundle.message("create.count.method")
    }

    constructor(project: Project, entityFqn: String) : super(project, entityFqn) {
        hasAdvancedPanel = false
        title = EntityResourceBundle.message("create.count.method")
    }

    override fun getReturnType(): String = "long"

    override fun getPreferredFocusedComponent(): JComponent {
        // Query methods start focus in the method name field; other methods start it in the
        // attribute table.
        return if (isQueryMethod) methodNameField else attributeTable
    }

    override fun initAdvancedForm(advancedForm: FormBuilder) {
        advancedForm.addLabeledComponent(EntityResourceBundle.title("distinct"), distinctField)
                .addLabeledComponent(EntityResourceBundle.title("all.ignore.case"), allIgnoreCaseField)

        if (isQueryMethod) {
            addNamedParametersField(advancedForm)
        } else {
            advancedForm.addLabeledComponent(EntityResourceBundle.title("additional.part.of.method.name"),
                JpbUiUtil.wrapToHelpPanel(additionalMethodNamePartField, EntityResourceBundle.message("method.infix.help", getMethodPrefix())))
        }
    }

    /**
     * The parent builds the model, and only the distinct flag is added on top.
     */
    override fun buildRepositoryMethod(): RepositoryMethodModel = super.buildRepositoryMethod().apply {
        isDistinct = distinctField.isSelected
    }

    override fun getMethodPrefix() = RepositoryMethodModel.MethodPrefix.Count
}
