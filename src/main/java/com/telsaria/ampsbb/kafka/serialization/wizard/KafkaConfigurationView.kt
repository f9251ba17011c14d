/*
 * Builds a one-row form with a class combo box bound to the model's selectedConfiguration. The
 * combo draws its items from the model's configurations list once, at construction, and no change
 * listener is registered. The combo's create action gets its editor model from
 * newConfigurationModel.
 */
package com.telsaria.ampsbb.kafka.serialization.wizard

import com.telsaria.ampsbb.ui.SimpleClassEditorView
import com.telsaria.ampsbb.ui.xcombo.ComboItem
import com.telsaria.ampsbb.ui.xcombo.SimpleClassXPlusComboBox
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiClass
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.panel

class KafkaConfigurationView(
    project: Project,
    val model: KafkaConfigurationView.Model
) {

    /**
     * The lambda reads model.newConfigurationModel each time it is invoked, not once at
     * construction.
     */
    private val configurationCombo = SimpleClassXPlusComboBox(
        project,
        "KafkaConfigurationView.PACKAGE_RECENT_KEY"
    ) { model.newConfigurationModel }

    val panel: DialogPanel = panel {
        row {
            cell(configurationCombo)
                .label("Configuration class:", LabelPosition.TOP)
                .focused()
                .align(Align.FILL)
                .comment(model.configurationComment)
                .bindItem(model.selectedConfiguration)
        }
    }

    init {
        // Clearing the combo first means it holds only the model's current list after init.
        configurationCombo.removeAllItems()

        model.configurations.get().forEach(configurationCombo::addItem)
    }

    /**
     * The wizard's model implements this. selectedConfiguration is nullable, so a null value means
     * no class is selected.
     */
    interface Model {
        var configurations: GraphProperty<List<ComboItem<SimpleClassEditorView.Model, PsiClass>>>

        var selectedConfiguration: GraphProperty<ComboItem<SimpleClassEditorView.Model, PsiClass>?>

        val configurationComment: String

        val newConfigurationModel: SimpleClassEditorView.Model
    }
}
