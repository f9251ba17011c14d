/*
 * Builds the form where the user picks the Kafka key and value classes, bound to a Model that
 * holds two string properties. Each field is a class chooser limited to the model's typesScope.
 * Its text is filled from the property when the panel is built, checked for blankness on apply,
 * and then written back into the property.
 */
package com.telsaria.ampsbb.kafka.serialization.wizard

import com.telsaria.ampsbb.kafka.util.KafkaUiComponents
import com.intellij.execution.application.ClassEditorField
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValidationInfoBuilder
import javax.swing.JComponent

class KafkaTemplateTypesView(
    private val project: Project,
    val model: Model
) {
    interface Model {
        val keyClass: GraphProperty<String>
        val valClass: GraphProperty<String>
        val typesScope: GlobalSearchScope
    }

    /**
     * These fields must be declared before panel, because panel's initializer reads them; placed
     * below it, they would still be null when the rows are built.
     */
    private val keyTypeField = createTypeField("Choose Key Type")
    private val valueTypeField = createTypeField("Choose Value Type")

    val panel: DialogPanel = panel {
        row {
            typeFieldCell(keyTypeField, "Key type", model.keyClass.get(), model.keyClass::set)
                .fillWidth()
                .label("Key type:", LabelPosition.TOP)
        }
        row {
            typeFieldCell(valueTypeField, "Value type", model.valClass.get(), model.valClass::set)
                .fillWidth()
                .label("Value type:", LabelPosition.TOP)
                .focused()
        }
    }

    private fun createTypeField(classChooserTitle: @NlsContexts.DialogTitle String): ClassEditorField {
        return KafkaUiComponents.classTextField(project, model.typesScope, classChooserTitle)
    }

    /**
     * The text is set only once, when the panel is built, so later model changes don't reach the
     * field; onApply reads the field, not the value argument.
     */
    private fun Row.typeFieldCell(
        field: ClassEditorField,
        label: String,
        value: String,
        onApply: (String) -> Unit
    ): Cell<ClassEditorField> {
        return cell(field)
            .applyToComponent { text = value }
            .validationOnApply { myField -> validateTypeField(myField, label) }
            .onApply { onApply(field.text) }
    }

    /**
     * Text that is blank or only whitespace fails; with the label "Key type" the message reads
     * "Key type must not be empty".
     */
    private fun ValidationInfoBuilder.validateTypeField(
        field: ClassEditorField,
        label: String
    ): ValidationInfo? {
        if (field.text.isBlank()) {
            return error("$label must not be empty")
        }
        return null
    }

    private fun <T : JComponent> Cell<T>.fillWidth(): Cell<T> = align(Align.FILL)

}
