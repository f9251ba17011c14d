/*
 * Sets up the shared repository-method dialog to generate an exists method. Both constructors turn
 * off the advanced panel and set the same title, while the overrides fix the prefix to Exists and
 * the return type to boolean. The advanced form's contents depend on isQueryMethod.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.util.ui.FormBuilder

import javax.swing.JComponent

class RepositoryExistMethodDialog : RepositoryMethodDialog {

    /**
     * One constructor starts from a repository PSI class and the other from an entity's fully
     * qualified name.
     */
    constructor(project: Project, repositoryClass: PsiClass) : super(project, repositoryClass) {
        hasAdvancedPanel = false
        title = EntityResourceBundle.message("create.exists.method")
    }

    constructor(project: Project, entityFqn: String) : super(project, entityFqn) {
        hasAdvancedPanel = false
        title = EntityResourceBundle.message("create.exists.method")
    }

    override fun getReturnType(): String {
        return "boolean"
    }

    override fun getPreferredFocusedComponent(): JComponent {
        // Query methods start on the method name; derived methods start on the attribute table.
        return if (isQueryMethod) methodNameField else attributeTable
    }

    /**
     * The ignore-case field is always added first. Query methods then get named parameters;
     * derived methods instead get a field for an extra name part.
     */
    override fun initAdvancedForm(advancedForm: FormBuilder) {
        advancedForm.addLabeledComponent(EntityResourceBundle.title("all.ignore.case"), allIgnoreCaseField)
        if (isQueryMethod) {
            addNamedParametersField(advancedForm)
        } else {
            // The help text is formatted with getMethodPrefix(), so it names the Exists prefix.
            advancedForm.addLabeledComponent(
                    EntityResourceBundle.title("additional.part.of.method.name"),
                    JpbUiUtil.wrapToHelpPanel(additionalMethodNamePartField, EntityResourceBundle.message("method.infix.help", getMethodPrefix()))
            )
        }
    }

    override fun getMethodPrefix(): RepositoryMethodModel.MethodPrefix {
        // The prefix is fixed, so the generated name always starts with "exists" and the return
        // type is always boolean.
        return RepositoryMethodModel.MethodPrefix.Exists
    }

}
