package com.telsaria.ampintellij.util.swing

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.JTextField
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

/**
 * Places a new SimpleColoredComponent in the row and runs init on it to add its fragments.
 */
inline fun Row.coloredText(crossinline init: SimpleColoredComponent.() -> Unit): Cell<SimpleColoredComponent> {
    return cell(SimpleColoredComponent()).applyToComponent { init() }
}

// Binds a text component to a list of strings: the text is split by the separator and each part trimmed,
// empty parts dropped, and the list is written back joined by the separator followed by a space.
inline fun <reified C : JTextComponent> Cell<C>.bindStringList(prop: KMutableProperty0<List<String>>,
                                                               separator: String = ","): Cell<C> =
    bind({ it.text.split(separator).map(String::trim).filter(String::isNotEmpty) },
        { component, value -> component.text = value.joinToString(separator + " ") },
        prop.toMutableProperty())

fun Row.fileChooser(
    fileChooserDescriptor: FileChooserDescriptor,
    onFileChosen: (Cell<TextFieldWithBrowseButton>, VirtualFile) -> Unit = { _: Cell<TextFieldWithBrowseButton>,
                                                                             _: VirtualFile -> },
) = cell(TextFieldWithBrowseButton()).apply {
    applyToComponent {
        // The listener takes its dialog title and description from the descriptor and uses no
        // project.
        addActionListener(object :
            ComponentWithBrowseButton.BrowseFolderActionListener<JTextField?>(
                fileChooserDescriptor.title, fileChooserDescriptor.description, this@applyToComponent, null,
                fileChooserDescriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT
            ) {
            // Runs the base handling first so the chosen path is written into the text field
            // through TEXT_FIELD_WHOLE_TEXT before the callback sees the cell.
            override fun onFileChosen(chosenFile: VirtualFile) {
                super.onFileChosen(chosenFile)
                // this@apply is the Cell wrapping the field, so the callback can read or adjust
                // the cell after the text has been set; the default callback ignores both
                // arguments.
                onFileChosen(this@apply, chosenFile)
            }

        })
    }
}

/**
 * True while the property holds one of the values; listeners hear of every change of the property.
 */
fun <T> any(property: ObservableProperty<T>, vararg values: T): ComponentPredicate = object : ComponentPredicate() {
    override fun invoke(): Boolean = property.get() in values
    override fun addListener(listener: (Boolean) -> Unit) = property.afterChange { listener(it in values) }
}

/**
 * Padding of an inlay container, in pixels.
 */
fun x(left: Int = 0, right: Int = 0, top: Int = 0, bottom: Int = 0): InlayPresentationFactory.Padding =
    InlayPresentationFactory.Padding(left, right, top, bottom)

/**
 * Rounded corners of an inlay container: arc width and height in pixels.
 */
fun x(width: Int, height: Int): InlayPresentationFactory.RoundedCorners =
    InlayPresentationFactory.RoundedCorners(width, height)
