/*
 * Dialog for entering one test property. The key field autocompletes from the module's known
 * property names, and the value field is plain text. getModel packs the current texts of both
 * fields into a new PropertyModel.
 */
package com.telsaria.ampsbb.test.gui.context

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.test.component.property.PropertyModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.intellij.openapi.module.Module
import com.intellij.ui.TextAccessor
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import java.awt.Dimension
import javax.swing.JComponent

class TestPropertyDialog(val module: Module) : HDialogWrapper(module.project) {

    /**
     * The editor's component is cast to TextAccessor below to read the typed key. A component
     * without that interface makes construction throw ClassCastException.
     */
    private val keyComponent: JComponent = PropertyAutocompletionEditor(module).getComponent()
    private val valueComponent = JBTextField()
    private val keyComponentAsTextAccessor: TextAccessor = keyComponent as TextAccessor

    init {
        init()

        title = TestGenerationBundle.message("spring.test.context.model.properties.new")
        contentPane.preferredSize = Dimension(400, -1)
    }

    override fun createCenterPanel(): JComponent {
        return FormBuilder()
                .addLabeledComponent(TestGenerationBundle.title("spring.test.context.model.properties.key"), keyComponent)
                .addLabeledComponent(TestGenerationBundle.title("spring.test.context.model.properties.value"), valueComponent)
                .panel
    }

    /**
     * Reads both fields at call time and passes the texts through unchanged, without trimming or
     * checks for empty input.
     */
    fun getModel(): PropertyModel {
        val key = keyComponentAsTextAccessor.text
        val value = valueComponent.text
        return PropertyModel(key, value)
    }
}
