/*
 * Named query dialog for count methods. It reports the Count prefix and adds the distinct field to
 * the advanced form before the rows added by NamedQueryDialog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.intellij.openapi.project.Project
import com.intellij.util.ui.FormBuilder

class CountNamedQueryDialog(project: Project,
                            domainEntityFqn: String
) : NamedQueryDialog(
    project, domainEntityFqn
) {
    override val methodPrefix: RepositoryMethodModel.MethodPrefix
        get() {
            return RepositoryMethodModel.MethodPrefix.Count
        }

    override fun initAdvancedForm(advancedForm: FormBuilder) {
        // distinct
        advancedForm.addLabeledComponent(EntityResourceBundle.title("distinct"), distinctField)

        // Calling super last keeps distinct at the top of the form.
        super.initAdvancedForm(advancedForm)
    }

}
