/*
 * Offers a string-valued property as a choice among the constants of an enum class. Options come
 * from every constant mapped through optionValueProvider, with an optional null entry first. The
 * input prompt serves as the default value and is passed to the list renderer.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.renderer.EnumPropertyListCellRenderer
import java.util.EnumSet
import javax.swing.ListCellRenderer

class EnumPropertyPTableItem<T : Enum<T>>(model: PropertySourceSpringInspectorModel,
                propertyKey: String,
                name: String,
                private val enumClass: Class<T>,
                emptyToNull: Boolean = true,
                tooltip: String? = null,
                prompt: String? = null,
                private val withNullableValue: Boolean = false,
                private val optionValueProvider: (T) -> String = { value -> value.toString() },
                private val editorType: EditorType = EditorType.COMBO_BOX)
    : StringPropertyPTableItem(model, propertyKey, name, emptyToNull, tooltip, prompt),
        OptionsTableItem<String> {

    override fun getOptions(): LinkedHashSet<String?> {
        // EnumSet.allOf iterates in declaration order, and the LinkedHashSet keeps that order
        // while merging constants that the provider maps to the same string.
        val options = LinkedHashSet<String?>(EnumSet.allOf(enumClass).map(optionValueProvider))
        // the null option goes first
        return if (withNullableValue) {
            linkedSetOf<String?>(null).apply { addAll(options) }
        } else {
            options
        }
    }

    override fun getDefaultValue(): String? {
        // The default is the prompt text, not a stored property value.
        return inputPrompt
    }

    override fun isStrict(): Boolean {
        // Only COMBO_BOX reports strict; every other editor type returns false.
        return editorType == EditorType.COMBO_BOX
    }

    // The renderer receives the prompt through defaultValue.
    override fun getRenderer(): ListCellRenderer<*> = EnumPropertyListCellRenderer(defaultValue)

}
