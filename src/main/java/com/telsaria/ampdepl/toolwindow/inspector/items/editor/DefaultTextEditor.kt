/*
 * Specializes TextFieldEditor by supplying a plain JBTextField as its editor component.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.editor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor
import com.intellij.ui.components.JBTextField

class DefaultTextEditor : TextFieldEditor<JBTextField>() {

    /**
     * Each call constructs a new, empty field.
     */
    override fun createEditorComponent() = JBTextField()
}
