/*
 * Builds a two-row form for choosing a key serializer class and a value serializer class, each in
 * its own combo box bound to a selected item in the model. Listeners registered in init refill
 * each combo whenever the model's keySerializers or valSerializers property changes. Both combos
 * are built the same way, with no toolbar and a shared key string. Their labels take their wording
 * from serializationClassType.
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

class KafkaSerializationView(private val project: Project, val model: KafkaSerializationView.Model) {

    /**
     * Both combos come from the same factory, so they differ only in the list and the selection
     * they are bound to.
     */
    private val keySerializerCombo = serializerCombo()
    private val valSerializerCombo = serializerCombo()

    /**
     * afterChange fires only on later changes, so neither combo loads the list the property holds
     * at construction. Each stays empty until the model sets its list.
     */
    init {
        model.keySerializers.afterChange {
            keySerializerCombo.removeAllItems()
            keySerializerCombo.setItems(it)
        }
        model.valSerializers.afterChange {
            valSerializerCombo.removeAllItems()
            valSerializerCombo.setItems(it)
        }
    }

    val panel: DialogPanel = panel {
        // With serializationClassType "Serializer", this label reads "Key Serializer:" and the
        // next one reads "Value Serializer:".
        row {
            cell(keySerializerCombo)
                .label("Key ${model.serializationClassType}:", LabelPosition.TOP)
                .align(Align.FILL)
                .bindItem(model.selectedKeySerializer)
        }

        row {
            cell(valSerializerCombo)
                .label("Value ${model.serializationClassType}:", LabelPosition.TOP)
                .align(Align.FILL)
                .bindItem(model.selectedValSerializer)
        }
    }

    // Serializer combos only offer existing classes; creating a new one is not supported
    private fun serializerCombo() =
        SimpleClassXPlusComboBox(project, PACKAGE_RECENT_KEY) { throw UnsupportedOperationException() }.apply {
            // The toolbar is turned off here. The supplier above throws
            // UnsupportedOperationException if it is ever called.
            isToolbarEnabled = false
        }

    companion object {
        /**
         * One key string is shared by both combos.
         */
        private const val PACKAGE_RECENT_KEY = "KafkaSerializersView.PACKAGE_RECENT_KEY"
    }

    interface Model {
        val keySerializers: GraphProperty<List<ComboItem<SimpleClassEditorView.Model, PsiClass>>>
        val selectedKeySerializer: GraphProperty<ComboItem<SimpleClassEditorView.Model, PsiClass>?>

        val valSerializers: GraphProperty<List<ComboItem<SimpleClassEditorView.Model, PsiClass>>>
        val selectedValSerializer: GraphProperty<ComboItem<SimpleClassEditorView.Model, PsiClass>?>

        val serializationClassType: String
    }
}
