/*
 * Renders one completion suggestion as text with the typed fragment highlighted. Subclasses supply
 * getText for an item, and customizeCellRenderer passes that text and the field's current text to
 * append. append splits the text into regular and bold runs on the cell's component. Subclasses
 * may override customizeCellRenderer to draw more and call append themselves.
 */
package com.telsaria.ampdepl.ui.components

import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

/**
 * Draws one suggestion of a [TextCompletionField]: by default its text, with the part the user
 * typed in bold.
 */
abstract class TextCompletionRenderer<T> {

    /**
     * The text shown for the item, which is also the text searched for the typed fragment.
     */
    abstract fun getText(item: T): String

    open fun customizeCellRenderer(editor: TextCompletionField<T>, cell: Cell<T>) {
        append(cell.component, getText(cell.item), editor.text)
    }

    /**
     * The component a suggestion is drawn on, and the suggestion.
     */
    class Cell<T>(val component: SimpleColoredComponent, val item: T)

    companion object {
        /**
         * Appends the text, the first occurrence of the typed text (ignoring case) in bold.
         */
        fun append(component: SimpleColoredComponent, text: String, typedText: String?) {
            // A null or empty typed text skips the search, so the whole text is drawn regular. For
            // text "MyService" and typed "serv", start is 2.
            val start = if (typedText.isNullOrEmpty()) -1 else text.indexOf(typedText, ignoreCase = true)
            if (start < 0) {
                component.append(text, SimpleTextAttributes.REGULAR_ATTRIBUTES)
                return
            }
            // Not null here, because start is non-negative only after a search with a non-empty
            // typed text. In the example, end is 6, so the runs are "My", bold "Serv" and "ice";
            // the bold run keeps the case of the text, not of what was typed.
            val end = start + typedText!!.length
            component.append(text.substring(0, start), SimpleTextAttributes.REGULAR_ATTRIBUTES)
            component.append(text.substring(start, end), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            component.append(text.substring(end), SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }
    }
}
