// Stand-in for the IntelliJ Platform's UI DSL bindings: tie a cell's component to a property (live, or on apply/reset).
package com.intellij.ui.dsl.builder

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.lockOrSkip
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.ComponentPredicate
import java.util.Dictionary
import java.util.Hashtable
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JSlider
import javax.swing.JSpinner
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

/** Keeps a component value and an observable property equal, in both directions. */
private fun <T : JComponent, V> Cell<T>.bindLive(property: ObservableMutableProperty<V>, get: (T) -> V, set: (T, V) -> Unit): Cell<T> {
    val mutex = AtomicBoolean()
    set(component, property.get())
    property.afterChange { mutex.lockOrSkip { if (get(component) != it) set(component, it) } }
    onComponentChange(component) { mutex.lockOrSkip { property.set(get(component)) } }
    return this
}

// ---- text ----

fun <T : JTextComponent> Cell<T>.bindText(property: ObservableMutableProperty<String>): Cell<T> =
    bindLive(property, { it.text }, { c, v -> c.text = v })

fun <T : JTextComponent> Cell<T>.bindText(prop: MutableProperty<String>): Cell<T> = bind({ it.text }, { c, v -> c.text = v }, prop)

fun <T : JTextComponent> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> = bindText(prop.toMutableProperty())

fun <T : JTextComponent> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> = bindText(MutableProperty(getter, setter))

@JvmName("bindTextWithBrowse")
fun <T : TextFieldWithBrowseButton> Cell<T>.bindText(property: ObservableMutableProperty<String>): Cell<T> =
    bindLive(property, { it.text }, { c, v -> c.text = v })

@JvmName("bindTextWithBrowse")
fun <T : TextFieldWithBrowseButton> Cell<T>.bindText(prop: MutableProperty<String>): Cell<T> = bind({ it.text }, { c, v -> c.text = v }, prop)

@JvmName("bindTextWithBrowse")
fun <T : TextFieldWithBrowseButton> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> = bindText(prop.toMutableProperty())

@JvmName("bindTextWithBrowse")
fun <T : TextFieldWithBrowseButton> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> = bindText(MutableProperty(getter, setter))

@JvmName("bindTextLabel")
fun <T : JLabel> Cell<T>.bindText(property: ObservableProperty<String>): Cell<T> = apply {
    component.text = property.get()
    property.afterChange { component.text = it }
}

fun <T : JTextComponent> Cell<T>.text(text: String): Cell<T> = apply { component.text = text }

fun <T : JComponent> Cell<T>.columns(columns: Int): Cell<T> = apply {
    when (val c = component) {
        is JTextField -> c.columns = columns
        is JTextArea -> c.columns = columns
        else -> setWidthInColumns(c, columns)
    }
}

/** Makes a combo box as wide as the given number of characters. */
fun <T : javax.swing.JComboBox<*>> T.columns(columns: Int): T = apply { setWidthInColumns(this, columns) }

private fun setWidthInColumns(c: JComponent, columns: Int) {
    val width = c.getFontMetrics(c.font ?: javax.swing.UIManager.getFont("Label.font")).charWidth('m') * columns
    c.preferredSize = java.awt.Dimension(width, c.preferredSize.height)
}

fun <T : JTextArea> Cell<T>.rows(rows: Int): Cell<T> = apply { component.rows = rows }

// ---- int text ----

private fun intOf(text: String, old: Int): Int = text.trim().toIntOrNull() ?: old

fun <T : JTextComponent> Cell<T>.bindIntText(property: ObservableMutableProperty<Int>): Cell<T> =
    bindLive(property, { intOf(it.text, property.get()) }, { c, v -> c.text = v.toString() })

/**
 * Text that does not parse as an integer leaves the property's current value in place here, so
 * apply writes that value back and nothing is reported; the IntelliJ Platform's bindIntText
 * instead reports a validation error for such text.
 */
fun <T : JTextComponent> Cell<T>.bindIntText(prop: MutableProperty<Int>): Cell<T> =
    bind({ intOf(it.text, prop.get()) }, { c, v -> c.text = v.toString() }, prop)

fun <T : JTextComponent> Cell<T>.bindIntText(prop: KMutableProperty0<Int>): Cell<T> = bindIntText(prop.toMutableProperty())

fun <T : JTextComponent> Cell<T>.bindIntText(getter: () -> Int, setter: (Int) -> Unit): Cell<T> = bindIntText(MutableProperty(getter, setter))

// ---- int values (spinners, sliders) ----

private fun JComponent.intValue(): Int = when (this) {
    is JSpinner -> (value as Number).toInt()
    is JSlider -> value
    else -> 0
}

private fun JComponent.setIntValue(v: Int) {
    when (this) {
        is JSpinner -> value = v
        is JSlider -> value = v
    }
}

fun <T : JComponent> Cell<T>.bindIntValue(prop: MutableProperty<Int>): Cell<T> = bind({ it.intValue() }, { c, v -> c.setIntValue(v) }, prop)

fun <T : JComponent> Cell<T>.bindIntValue(prop: KMutableProperty0<Int>): Cell<T> = bindIntValue(prop.toMutableProperty())

fun <T : JComponent> Cell<T>.bindIntValue(getter: () -> Int, setter: (Int) -> Unit): Cell<T> = bindIntValue(MutableProperty(getter, setter))

fun <T : JComponent> Cell<T>.bindIntValue(property: ObservableMutableProperty<Int>): Cell<T> =
    bindLive(property, { it.intValue() }, { c, v -> c.setIntValue(v) })

fun <T : JSlider> Cell<T>.labelTable(table: Map<Int, JComponent>): Cell<T> = apply {
    val dictionary: Dictionary<Int, JComponent> = Hashtable(table)
    component.labelTable = dictionary
    component.paintLabels = true
}

fun <T : JSlider> Cell<T>.showValueHint(): Cell<T> = apply {
    component.toolTipText = component.value.toString()
    component.addChangeListener { component.toolTipText = component.value.toString() }
}

// ---- check boxes and radio buttons ----

fun <T : AbstractButton> Cell<T>.bindSelected(property: ObservableMutableProperty<Boolean>): Cell<T> =
    bindLive(property, { it.isSelected }, { c, v -> c.isSelected = v })

fun <T : AbstractButton> Cell<T>.bindSelected(prop: MutableProperty<Boolean>): Cell<T> = bind({ it.isSelected }, { c, v -> c.isSelected = v }, prop)

fun <T : AbstractButton> Cell<T>.bindSelected(prop: KMutableProperty0<Boolean>): Cell<T> = bindSelected(prop.toMutableProperty())

fun <T : AbstractButton> Cell<T>.bindSelected(getter: () -> Boolean, setter: (Boolean) -> Unit): Cell<T> = bindSelected(MutableProperty(getter, setter))

fun <T : AbstractButton> Cell<T>.selected(value: Boolean): Cell<T> = apply { component.isSelected = value }

val <T : AbstractButton> Cell<T>.selected: ComponentPredicate
    get() = object : ComponentPredicate() {
        override fun invoke(): Boolean = component.isSelected
        override fun addListener(listener: (Boolean) -> Unit) {
            component.addChangeListener { listener(component.isSelected) }
        }
    }

// ---- combo boxes ----

@Suppress("UNCHECKED_CAST")
fun <C : JComboBox<*>, T> Cell<C>.bindItem(property: ObservableMutableProperty<T>): Cell<C> =
    bindLive(property, { it.selectedItem as T }, { c, v -> c.selectedItem = v })

@Suppress("UNCHECKED_CAST")
fun <C : JComboBox<*>, T> Cell<C>.bindItem(prop: MutableProperty<T>): Cell<C> =
    bind({ it.selectedItem as T }, { c, v -> c.selectedItem = v }, prop)

fun <C : JComboBox<*>, T> Cell<C>.bindItem(prop: KMutableProperty0<T>): Cell<C> = bindItem(prop.toMutableProperty())

fun <C : JComboBox<*>, T> Cell<C>.bindItem(getter: () -> T, setter: (T) -> Unit): Cell<C> = bindItem(MutableProperty(getter, setter))

// ---- row extensions kept as in the host ----

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun Row.textFieldWithBrowseButton(fileChooserDescriptor: FileChooserDescriptor, project: Project? = null,
                                  fileChosen: ((chosenFile: VirtualFile) -> String)? = null): Cell<TextFieldWithBrowseButton> =
    textFieldWithBrowseButton(null, project, fileChooserDescriptor, fileChosen)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun Row.textField(): Cell<JBTextField> = cell(JBTextField(COLUMNS_SHORT))

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun <T : JComponent> Cell<T>.comment(comment: String?, maxLineLength: Int = DEFAULT_COMMENT_WIDTH,
                                      action: HyperlinkEventAction = HyperlinkEventAction.HTML_HYPERLINK_INSTANCE): Cell<T> = comment(comment, maxLineLength, action)

