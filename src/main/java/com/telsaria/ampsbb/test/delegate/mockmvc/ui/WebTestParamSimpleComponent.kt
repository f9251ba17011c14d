/*
 * Builds a simple Swing editor for one web test parameter, picking the widget from the parameter's
 * resolved type. Boolean types get a checkbox, collections get a comma-separated items field, and
 * everything else gets a plain text field. Every widget's listener goes through updateModel, which
 * records the old and new values, overwrites initialValue and notifies the shared dialog state.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.ui

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.ui.SelectDelegateMethodPanel
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestParameterModel
import com.telsaria.ampsbb.ui.ItemsTextField
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField

import java.awt.event.ItemEvent
import javax.swing.JComponent
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

class WebTestParamSimpleComponent(
        val state: DelegateDialogState,
        override val delegateParam: WebTestParameterModel
) : WebTestParamComponent {

    override fun renderComponent(): JComponent {
        // The canonical type text is unboxed first, so java.lang.Boolean and boolean map to the
        // same basic datatype. A null type or datatype falls back to a plain text field.
        val paramType = delegateParam.resultType?.type
        val basicDatatype = paramType?.canonicalText
                ?.let(PsiTypesUtil::unboxIfPossible)
                ?.let(Datatypes.BasicDatatype::getInstance)

        return if (paramType != null && basicDatatype != null) {
            when {
                basicDatatype.isSame(Datatypes.BasicDatatype.Boolean) -> {
                    JBCheckBox().apply {
                        // A missing initial value leaves the box unchecked, and toBoolean is true
                        // only for "true" in any case. Each toggle stores "true" or "false".
                        isSelected = delegateParam.initialValue?.toBoolean() ?: false
                        addItemListener {
                            updateModel((it.stateChange == ItemEvent.SELECTED).toString())
                        }
                    }
                }
                // Byte arrays are tested before the collection branch and are edited as plain
                // text.
                basicDatatype.isSame(Datatypes.BasicDatatype.ByteArray) -> {
                    withListener(JBTextField(delegateParam.initialValue))
                }
                paramType.isCollection() -> {
                    // The initial value is passed to addItems as one string. Because the listener
                    // sits on the inner textField, the model stores the field's whole text rather
                    // than a parsed list.
                    ItemsTextField.createWithCommaSeparator().apply {
                        delegateParam.initialValue?.let {
                            addItems(it)
                        }
                        withListener(textField)
                        toolTipText = MainResourceBundle.message("comma.separated.list")
                    }
                }
                else -> {
                    withListener(JBTextField(delegateParam.initialValue))
                }
            }
        }
        else {
            withListener(JBTextField(delegateParam.initialValue))
        }
    }

    override fun dispose() { }

    private fun withListener(component: JTextComponent): JTextComponent {
        component.document.addDocumentListener(object : DocumentListener {

            override fun insertUpdate(e: DocumentEvent) {
                // All three callbacks re-read the whole document, so the model receives the full
                // current text; typing "c" after "ab" stores "abc".
                val newValue = e.document.getText(0, e.document.length)
                updateModel(newValue)
            }

            override fun removeUpdate(e: DocumentEvent) {
                val newValue = e.document.getText(0, e.document.length)
                updateModel(newValue)
            }

            override fun changedUpdate(e: DocumentEvent) {
                val newValue = e.document.getText(0, e.document.length)
                updateModel(newValue)
            }
        })
        return component
    }

    private fun updateModel(newValue: String) {
        // The old value is captured before initialValue is overwritten, so state.modelUpdated sees
        // both, e.g. "1" changing to "12".
        val updateModel = SelectDelegateMethodPanel.UpdatedValuesModel(delegateParam.initialValue, newValue)
        delegateParam.initialValue = newValue
        state.modelUpdated(updateModel)
    }
}
