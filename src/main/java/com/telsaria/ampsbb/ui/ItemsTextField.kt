/*
 * Keeps no item list of its own: items parses the current text on every read, and addItem and
 * addItems rewrite the whole text through valueToText, so the two functions fix the format. The
 * add icon exists only when computeValues is given; create requires it, and
 * createWithCommaSeparator has none.
 */
package com.telsaria.ampsbb.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import javax.swing.JTextField

/**
 * A text field holding a list of items as text (e.g. "dev, test"): [textToValue] splits the text
 * into items, [valueToText] joins them back. With [computeValues] given, an icon at the end of the
 * field offers the suggested values in a popup, and a chosen one is appended.
 */
class ItemsTextField(
    private val textToValue: (String) -> List<String>,
    private val valueToText: (List<String>) -> String,
    private val popupTitle: String? = null,
    private val project: Project? = null,
    private val computeValues: (() -> List<String>?)? = null
) : ExtendableTextField() {

    init {
        if (computeValues != null) {
            addExtension(ExtendableTextComponent.Extension.create(
                AllIcons.General.InlineAdd, AllIcons.General.InlineAddHover, popupTitle
            ) {
                // Values already in the field are not offered again.
                val values = computeValues.invoke().orEmpty().filter { it !in items }
                showItemsPopUp(project, popupTitle, values)
            })
        }
    }

    /** This field itself, as the component that carries the extensions. */
    val expandableTextField: ExtendableTextComponent
        get() = this

    /** This field itself, as a plain text field. */
    val textField: JTextField
        get() = this

    /** The items the text currently holds. */
    val items: List<String>
        get() = textToValue(text)

    fun addItem(item: String) {
        // The whole text is rebuilt, so with the comma format "dev,  test" plus prod becomes "dev,
        // test, prod"; an item already present is appended again.
        text = valueToText(items + item)
    }

    /** Appends the items of the given text (in this field's format); null adds nothing. */
    fun addItems(itemsText: String?) {
        if (itemsText.isNullOrEmpty()) return
        text = valueToText(items + textToValue(itemsText))
    }

    companion object {
        fun create(
            textToValue: (String) -> List<String>,
            valueToText: (List<String>) -> String,
            popupTitle: String?,
            project: Project?,
            computeValues: () -> List<String>?
        ): ItemsTextField = ItemsTextField(textToValue, valueToText, popupTitle, project, computeValues)

        /** Items separated by commas, blanks dropped, without suggestions. */
        fun createWithCommaSeparator(): ItemsTextField = ItemsTextField(
            { text -> text.split(",").map { it.trim() }.filter { it.isNotEmpty() } },
            { items -> items.joinToString(", ") }
        )
    }
}
