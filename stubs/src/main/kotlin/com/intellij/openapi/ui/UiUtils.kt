// Stand-in for the IntelliJ Platform's UI helper functions of openapi.ui (empty state, field extensions, combo models).
@file:JvmName("UiUtilsKt")

package com.intellij.openapi.ui

import com.intellij.openapi.util.Key
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import javax.swing.Icon
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.text.JTextComponent

/** Sets the text shown while the field is empty. */
fun <T : JTextComponent> T.setEmptyState(text: String): T = apply {
    (this as? ComponentWithEmptyText)?.emptyText?.text = text
}

@JvmName("setEmptyStateWithBrowse")
fun <T : TextFieldWithBrowseButton> T.setEmptyState(text: String): T = apply { textField.setEmptyState(text) }

val TextFieldWithBrowseButton.emptyText: StatusText
    get() = (textField as? ComponentWithEmptyText)?.emptyText ?: StatusText(textField)

/** Adds a clickable icon to the field; returns the extension. */
fun ExtendableTextField.addExtension(icon: Icon, hoverIcon: Icon = icon, tooltip: String? = null, action: () -> Unit): ExtendableTextComponent.Extension {
    val extension = ExtendableTextComponent.Extension.create(icon, hoverIcon, tooltip, Runnable { action() })
    addExtension(extension)
    return extension
}

fun <T> JComponent.putUserData(key: Key<T>, data: T?) = putClientProperty(key, data)

@Suppress("UNCHECKED_CAST")
fun <T> JComponent.getUserData(key: Key<T>): T? = getClientProperty(key) as T?

@Suppress("UNCHECKED_CAST")
val <T> JComboBox<T>.collectionModel: CollectionComboBoxModel<T>
    get() = model as CollectionComboBoxModel<T>

/** The helpers above, for callers that name them through UiUtils. */
object UiUtils {
    @JvmStatic
    fun <T : JTextComponent> setEmptyState(field: T, text: String): T = field.setEmptyState(text)

    @JvmStatic
    fun <T : TextFieldWithBrowseButton> setEmptyState(field: T, text: String): T = field.setEmptyState(text)

    @JvmStatic
    fun addExtension(field: ExtendableTextField, icon: Icon, hoverIcon: Icon = icon, tooltip: String? = null, action: () -> Unit): ExtendableTextComponent.Extension =
        field.addExtension(icon, hoverIcon, tooltip, action)

    @JvmStatic
    fun getEmptyText(field: JTextComponent): StatusText = (field as? ComponentWithEmptyText)?.emptyText ?: StatusText(field)

    @JvmStatic
    fun <T> putUserData(component: JComponent, key: Key<T>, data: T?) = component.putUserData(key, data)

    @JvmStatic
    fun <T> getUserData(component: JComponent, key: Key<T>): T? = component.getUserData(key)
}
