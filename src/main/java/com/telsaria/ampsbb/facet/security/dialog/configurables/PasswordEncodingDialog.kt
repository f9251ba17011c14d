/*
 * Shows a dialog where the user either picks a built-in password encoder or names a custom one
 * backed by a bean reference. A PropertyGraph holds four properties bound to the dialog's
 * controls. After every propagation, each registered row recomputes its visibility, so ticking the
 * checkbox swaps the encoder combo for the name and bean rows. getModel then folds the current
 * values into a PasswordEncoderModel.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.DefaultPasswordEncoder
import com.telsaria.ampsbb.security.PasswordEncoderModel
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class PasswordEncodingDialog(
    module: Module
) : HDialogWrapper(module.project) {

    val initialModel = PasswordEncoderModel()

    // Rows whose visibility is recomputed after every property change
    private val valueListeners = mutableListOf<Pair<Row, () -> Boolean>>()

    private val graph = PropertyGraph()
        .also {
            // The hook runs after a change has spread through the graph, so each visibility lambda
            // sees settled values. valueListeners is declared above, so it already exists when
            // this runs.
            it.afterPropagation {
                valueListeners.forEach { (row, visible) ->
                    row.visible(visible())
                }
            }
        }

    /**
     * isCustom starts false and defaultEncoder starts as NOOP, so the dialog opens with only the
     * built-in encoder row visible.
     */
    private val isCustom: GraphProperty<Boolean> = graph.lazyProperty { false }
    private val defaultEncoder: GraphProperty<DefaultPasswordEncoder> = graph.lazyProperty { DefaultPasswordEncoder.NOOP }
    private val name: GraphProperty<String> = graph.lazyProperty { initialModel.name }
    private val passwordEncoder: GraphProperty<BeanCreatorModel?> = graph.lazyProperty { initialModel.passwordEncoder }

    /**
     * This must be initialized before init() runs, because createCenterPanel reads this property
     * to build the lookup field.
     */
    var module: Module = module

    init {
        // init() builds the UI through createCenterPanel. It is placed after all property
        // initializers so the bindings find initialized properties.
        init()

        title = "Password Encoder"
    }

    override fun createCenterPanel(): JComponent {
        return panel {
            row {
                checkBox("Is custom encoder")
                    .bindSelected(isCustom)
            }
            visibleAt(
                row("Encoder:") {
                    comboBox(EnumComboBoxModel(DefaultPasswordEncoder::class.java))
                        .bindItem(defaultEncoder)
                        .align(AlignX.FILL)
                }
            ) {
                !isCustom.get()
            }

            visibleAt(
                row("Name:") {
                    textField()
                        .bindText(name)
                        .align(AlignX.FILL)
                }
            ) {
                isCustom.get()
            }

            visibleAt(
                row("Password encoder:") {
                    cell(
                        BeanReferenceLookupField(
                            module,
                            "org.springframework.security.crypto.password.PasswordEncoder"
                        )
                    )
                        .bindItem(passwordEncoder)
                        .align(AlignX.FILL)
                }
            ) {
                isCustom.get()
            }

        }
    }

    /**
     * Applies the visibility once right away, so the first layout is correct before any property
     * changes. It also registers the row so the graph hook keeps it updated afterwards.
     */
    private fun visibleAt(
        row: Row,
        visible: () -> Boolean
    ): Row {
        valueListeners.add(row to visible)
        row.visible(visible())
        return row
    }

    fun getModel(): PasswordEncoderModel {

        // Example: with isCustom false and defaultEncoder X, encoder is X and name is X.encoder.
        // With isCustom true, encoder is null and name comes from the text field. The !! throws if
        // the resolved name is null. passwordEncoder is passed in both cases.
        val encoder = if (isCustom.get()) null else defaultEncoder.get()
        val name = if (isCustom.get()) name.get() else defaultEncoder.get().encoder
        return PasswordEncoderModel(
            false,
            encoder,
            name!!,
            passwordEncoder.get()
        )
    }

}
