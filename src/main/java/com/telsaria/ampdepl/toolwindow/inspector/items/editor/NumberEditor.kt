/*
 * Text-field cell editor that turns committed text into a number of the kind fixed by its factory
 * method.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.editor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor
import com.intellij.ui.components.JBTextField

class NumberEditor private constructor(private val propertyType: NumberType) : TextFieldEditor<JBTextField>() {

    companion object {
        fun intEditor(): NumberEditor {
            return NumberEditor(NumberType.INTEGER)
        }

        fun longEditor(): NumberEditor {
            return NumberEditor(NumberType.LONG)
        }

        fun floatEditor(): NumberEditor {
            return NumberEditor(NumberType.FLOAT)
        }

        fun doubleEditor(): NumberEditor {
            return NumberEditor(NumberType.DOUBLE)
        }
    }

    override fun createEditorComponent(): JBTextField {
        return JBTextField()
    }

    /**
     * Example: for INTEGER, "42" stores 42, while blank text and null store null. "abc" or
     * "3000000000" also store null, because toIntOrNull returns null rather than throwing. In each
     * of these cases the commit still succeeds. Only a failed validate returns false and leaves
     * myValue unchanged.
     */
    override fun commitValue(newValue: Any?): Boolean {
        if (validate(newValue)) {
            val string = newValue?.toString()
            myValue = if (string == null || string.isBlank()) null else propertyType.converter.invoke(string)
            isCommitted = true
            return true
        }

        return false
    }

    /**
     * Each converter is an OrNull parser, so bad or out-of-range text becomes null instead of
     * throwing.
     */
    private enum class NumberType(val converter: (String) -> Any?) {
        INTEGER(String::toIntOrNull),
        LONG(String::toLongOrNull),
        FLOAT(String::toFloatOrNull),
        DOUBLE(String::toDoubleOrNull)
    }
}
