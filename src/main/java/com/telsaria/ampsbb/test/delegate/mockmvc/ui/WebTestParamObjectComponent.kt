/*
 * Keeps an object parameter's JSON value as text on the parameter model, shows it flattened in a
 * label and edits it in a popup. showPopup builds a fresh JSON editor from the current value,
 * keeps it in editor and opens it under the label. onClose copies that editor's text back into the
 * model and refreshes the label, so the next popup starts from the edited value.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.ui

import com.telsaria.ampintellij.util.swing.TextEditorPanel
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestParameterModel
import com.intellij.json.JsonFileType
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.components.JBLabel

import java.awt.Dimension
import javax.swing.JComponent

/**
 * Editor of an object parameter, whose value is JSON text: the cell shows the value on one line, a left
 * click opens it in a JSON editor popup ([ShowPopupMouseAdapter]), and closing the popup writes the
 * edited text back to the parameter ([ShowPopupClosedListener]).
 */
class WebTestParamObjectComponent(
        val state: DelegateDialogState,
        override val delegateParam: WebTestParameterModel
) : WebTestParamComponent {

    private val label = JBLabel().apply { addMouseListener(ShowPopupMouseAdapter(this@WebTestParamObjectComponent)) }

    /**
     * The editor of the open popup; null while no popup was opened.
     */
    private var editor: TextEditorPanel? = null

    override fun renderComponent(): JComponent {
        label.text = renderText()
        return label
    }

    fun showPopup() {
        val editor = TextEditorPanel(state.project, JsonFileType.INSTANCE).apply {
            // A parameter without a value opens an empty editor.
            text = delegateParam.initialValue ?: ""
            preferredSize = Dimension(400, 200)
        }
        this.editor = editor
        // The editor is both the content and the preferred focus component, and setRequestFocus
        // puts focus into it, so typing goes to the JSON text at once.
        JBPopupFactory.getInstance()
            .createComponentPopupBuilder(editor, editor)
            .setRequestFocus(true)
            .setMovable(true)
            .setResizable(true)
            .addListener(ShowPopupClosedListener(this))
            .createPopup()
            .showUnderneathOf(label)
    }

    /**
     * Writes the text of the closed popup's editor to the parameter.
     */
    fun onClose() {
        val newValue = editor?.text ?: return
        // Any text, empty included, replaces the value; it is not checked to be JSON.
        delegateParam.initialValue = newValue
        label.text = renderText()
    }

    // The value on one line, e.g. "{ "id": 0 }" for a JSON object spread over lines.
    private fun renderText(): String =
        delegateParam.initialValue?.lines()?.joinToString(" ") { it.trim() }?.trim() ?: ""

    override fun dispose() { }
}
