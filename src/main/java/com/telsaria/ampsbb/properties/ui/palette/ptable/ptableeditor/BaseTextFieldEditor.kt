/*
 * Provides a text-based cell editor for property-table items, where subclasses supply the Swing
 * component and it must implement TextAccessor. setProperty resets the edit state and fills the
 * field from the item's value. Enter commits the typed text and then calls the parent's
 * stopEditing. Escape restores the shown text and cancels. myValue holds the loaded or committed
 * value that getValue returns.
 */
package com.telsaria.ampsbb.properties.ui.palette.ptable.ptableeditor

import com.telsaria.ampintellij.ui.ptable.BaseComponentEditor
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Computable
import com.intellij.ui.TextAccessor
import one.util.streamex.StreamEx
import java.awt.event.KeyEvent
import javax.swing.JComponent
import javax.swing.KeyStroke

abstract class BaseTextFieldEditor<T : JComponent>(
        protected var project: Project?
) : BaseComponentEditor<PTableItem<String>>() {

    /**
     * This is created before the init block runs, so initKeyboardActions can register on it. A
     * component that is not a TextAccessor makes construction fail with IllegalStateException,
     * because every later text read or write casts to it.
     */
    protected var editorComponent: T = createEditorComponent().also {
        check(it is TextAccessor) { "Invalid editor component" }
    }

    protected var myValue: Any? = null

    protected var isCommitted = false
    protected var isEditing = false

    private val myInfo = mutableListOf<ValidationInfo>()

    protected abstract fun createEditorComponent(): T

    init {
        initKeyboardActions()
    }

    private fun initKeyboardActions() {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Enter and Escape fire while focus is on the
        // component or on any of its children.
        editorComponent.registerKeyboardAction({ stopEditing((editorComponent as TextAccessor).text) }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
        editorComponent.registerKeyboardAction({ cancel() }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
    }

    override fun getComponent(): JComponent {
        return editorComponent
    }

    override fun getValue(): Any? {
        return myValue
    }

    override fun setProperty(propertyItem: PTableItem<String>) {
        super.setProperty(propertyItem)

        // Resetting isCommitted stops a commit made for the previous item from blocking the
        // no-argument stopEditing for this one.
        isCommitted = false
        isEditing = true
        myInfo.clear()
        ComponentValidator.getInstance(editorComponent).ifPresent(this::clearValidationInfo)
        slowOrNonBlocking(Computable {
            myValue = myPropertyItem!!.value
            (editorComponent as TextAccessor).text = getTextValue()
        })
    }

    private fun getTextValue(): String? {
        // A collection is shown as its elements joined by ", ", so [a, b] becomes "a, b"; a null
        // value stays null.
        return when (val value = myValue) {
            is Collection<*> -> StreamEx.of(value).joining(", ")
            else -> value?.toString()
        }
    }

    override fun stopEditing(newValue: Any?) {
        if (commitValue(newValue)) {
            super.stopEditing(newValue)
        }
    }

    protected fun commitValue(newValue: Any?): Boolean {
        if (validate(newValue)) {
            myValue = newValue
            isCommitted = true
            return true
        }
        return false
    }

    /**
     * Without a value, this commits the field's current text unless Enter already committed it,
     * and it never calls the parent's stopEditing.
     */
    override fun stopEditing() {
        if (!isCommitted) {
            commitValue((editorComponent as TextAccessor).text)
        }
    }

    protected fun cancel() {
        (editorComponent as TextAccessor).text = getTextValue()
        cancelCellEditing()
    }

    protected fun validate(newValue: Any?): Boolean {
        return true
    }

    private fun clearValidationInfo(cv: ComponentValidator) {
        cv.updateInfo(null)
    }
}
