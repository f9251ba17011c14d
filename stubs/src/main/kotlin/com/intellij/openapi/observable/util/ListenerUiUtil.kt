// Stand-in for the IntelliJ Platform's UI listener helpers: Swing listeners that go away with a parent Disposable.
@file:JvmName("ListenerUiUtilKt")

package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Disposer
import java.awt.Component
import java.awt.ItemSelectable
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import java.awt.event.MouseListener
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComboBox
import javax.swing.JTable
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener
import javax.swing.event.TableModelEvent
import javax.swing.event.TableModelListener
import javax.swing.text.Document
import javax.swing.text.JTextComponent

private fun onDispose(parentDisposable: Disposable?, remove: () -> Unit) {
    if (parentDisposable != null) Disposer.register(parentDisposable, Disposable { remove() })
}

fun ItemSelectable.whenStateChanged(parentDisposable: Disposable? = null, listener: (ItemEvent) -> Unit) {
    val l = ItemListener { listener(it) }
    addItemListener(l)
    onDispose(parentDisposable) { removeItemListener(l) }
}

@Suppress("UNCHECKED_CAST")
fun <T> JComboBox<T>.whenItemSelected(parentDisposable: Disposable? = null, listener: (T) -> Unit) {
    whenStateChanged(parentDisposable) { if (it.stateChange == ItemEvent.SELECTED) listener(it.item as T) }
}

/** Like whenItemSelected, for selections the user makes while the popup is open. */
fun <T> JComboBox<T>.whenItemSelectedFromUi(parentDisposable: Disposable? = null, listener: (T) -> Unit) {
    whenItemSelected(parentDisposable) { if (isPopupVisible || hasFocus()) listener(it) }
}

fun JComboBox<*>.whenPopupMenuWillBecomeInvisible(parentDisposable: Disposable? = null, listener: (PopupMenuEvent) -> Unit) {
    val l = object : PopupMenuListener {
        override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) {}
        override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) = listener(e)
        override fun popupMenuCanceled(e: PopupMenuEvent) {}
    }
    addPopupMenuListener(l)
    onDispose(parentDisposable) { removePopupMenuListener(l) }
}

fun Document.whenTextChanged(parentDisposable: Disposable? = null, listener: (DocumentEvent) -> Unit) {
    val l = object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = listener(e)
        override fun removeUpdate(e: DocumentEvent) = listener(e)
        override fun changedUpdate(e: DocumentEvent) = listener(e)
    }
    addDocumentListener(l)
    onDispose(parentDisposable) { removeDocumentListener(l) }
}

fun JTextComponent.whenTextChanged(parentDisposable: Disposable? = null, listener: (DocumentEvent) -> Unit): Unit =
    document.whenTextChanged(parentDisposable, listener)

/** Like whenTextChanged, for the text the user types (the field has the focus); the listener gets the new text. */
fun JTextComponent.whenTextChangedFromUi(parentDisposable: Disposable? = null, listener: (String) -> Unit): Unit =
    whenTextChanged(parentDisposable) { if (isFocusOwner) listener(text) }

fun TextFieldWithBrowseButton.whenTextChanged(parentDisposable: Disposable? = null, listener: (DocumentEvent) -> Unit): Unit =
    textField.whenTextChanged(parentDisposable, listener)

fun JTable.whenTableChanged(parentDisposable: Disposable? = null, listener: (TableModelEvent) -> Unit) {
    val l = TableModelListener { listener(it) }
    model.addTableModelListener(l)
    onDispose(parentDisposable) { model.removeTableModelListener(l) }
}

fun Component.whenFocusGained(parentDisposable: Disposable? = null, listener: (FocusEvent) -> Unit) {
    val l = object : FocusAdapter() {
        override fun focusGained(e: FocusEvent) = listener(e)
    }
    addFocusListener(l)
    onDispose(parentDisposable) { removeFocusListener(l) }
}

fun Component.addMouseListener(parentDisposable: Disposable?, listener: MouseListener) {
    addMouseListener(listener)
    onDispose(parentDisposable) { removeMouseListener(listener) }
}

object ListenerUiUtil {
    @JvmStatic
    fun whenTableChanged(table: JTable, parentDisposable: Disposable?, listener: (TableModelEvent) -> Unit) =
        table.whenTableChanged(parentDisposable, listener)
}

/** Two-way binding of a text component and a string property. */
fun <C : JTextComponent> C.bind(property: ObservableMutableProperty<String>): C {
    val mutex = AtomicBoolean()
    if (text != property.get()) text = property.get()
    property.afterChange { mutex.lockOrSkip { if (text != it) text = it } }
    whenTextChanged { mutex.lockOrSkip { property.set(text) } }
    return this
}

object BindUtil {
    @JvmStatic
    fun <C : JTextComponent> bind(component: C, property: ObservableMutableProperty<String>): C = component.bind(property)
}

/** Two-way binding of a combo box selection and a property. */
@Suppress("UNCHECKED_CAST")
fun <T, C : JComboBox<T>> C.bind(property: ObservableMutableProperty<T>): C {
    val mutex = AtomicBoolean()
    selectedItem = property.get()
    property.afterChange { mutex.lockOrSkip { selectedItem = it } }
    whenItemSelected { mutex.lockOrSkip { property.set(it) } }
    return this
}
