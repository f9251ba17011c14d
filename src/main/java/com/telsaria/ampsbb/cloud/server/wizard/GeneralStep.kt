/*
 * Shows one checkbox row for each available config provider, and each checkbox turns that
 * provider's model on or off. When a checkbox changes, it sets the isEnabled flag on the matching
 * model in the server model. It also adds the provider to, or removes it from,
 * selectedConfigProviders, which starts out holding the providers of models that are already
 * enabled.
 */
package com.telsaria.ampsbb.cloud.server.wizard

import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class GeneralStep(context : CloudConfigContext, model: CloudConfigServerModel): CloudConfigServerStep(context) {

    /**
     * Built from the enabled models. mapNotNull drops any model whose class has no registered
     * provider.
     */
    var selectedConfigProviders: MutableSet<CloudConfigProvider<*>> = model.configModels
        .filter { it.isEnabled }
        .mapNotNull { CloudConfigProvider.provider(project, it::class.java) }
        .toMutableSet()

    private val panel: DialogPanel = panel {
        CloudConfigProvider.providers(project).forEach { provider ->
            row {
                val checkBox = JBCheckBox().apply {
                    // Checked only if a model of exactly the provider's class exists and is
                    // enabled. If there is no such model, the box starts unchecked.
                    isSelected = model.configModels
                        .any { it::class.java == provider.modelClass && it.isEnabled }
                    // If no model matches provider.modelClass, nothing is updated on the model
                    // side and only the selected set changes.
                    addChangeListener { _ ->
                        model.configModels
                            .firstOrNull { it::class.java == provider.modelClass }
                            ?.isEnabled = isSelected

                        // Because this is a set, repeated change events for the same state add or
                        // remove the provider only once.
                        if (isSelected) selectedConfigProviders.add(provider)
                        else selectedConfigProviders.remove(provider)
                    }
                }

                cell(checkBox)
                    .gap(RightGap.SMALL)

                // labelFor links the bold name to the checkbox, so the label acts as that
                // checkbox's label.
                label(provider.presentation.name)
                    .bold()
                    .applyToComponent { labelFor = checkBox }
                    .comment(provider.presentation.description)
            }
        }
    }

    override val caption: String get() {
        return SpringCloudBundle.message("cloud.config.server.steps.general")
    }

    override fun getComponent(): JComponent {
       return panel
    }
}
