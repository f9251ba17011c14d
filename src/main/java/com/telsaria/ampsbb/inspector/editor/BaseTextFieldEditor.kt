/*
 * Edits a string-valued inspector item through a text component. setProperty resets commit and
 * validation state, then loads the item's value into the field. Enter commits the typed text, and
 * Escape restores the stored text and cancels. Each commit goes through validate, which turns the
 * item's messages into ValidationInfo, shows them on the UI thread and clears stale ones. Only a
 * valid value becomes myValue and ends editing, and isCommitted keeps the argument-less
 * stopEditing from committing a second time.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.ptable.BaseComponentEditor
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.TextAccessor
import com.intellij.util.containers.ContainerUtil
import one.util.streamex.StreamEx
import java.awt.event.KeyEvent
import javax.swing.JComponent
import javax.swing.KeyStroke

abstract class BaseTextFieldEditor<T>(
    protected var project: Project
) : BaseComponentEditor<SpringInspectorModelItem<*, String>>() where T : JComponent, T : TextAccessor {
    protected var myValue: Any? = null
    protected var isCommitted = false
    protected var isEditing = false
    private var myInfo: MutableList<ValidationInfo> = mutableListOf()
    /**
     * This initializer runs during base construction, so createEditorComponent overrides must not
     * rely on subclass fields; project is already set because it is initialized first.
     */
    protected var editorComponent = createEditorComponent()

    init {
        // Must come after editorComponent, because initializers and init blocks run in declaration
        // order.
        initKeyboardActions()
    }

    protected abstract fun createEditorComponent(): T

    private fun initKeyboardActions() {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Enter and Escape fire while focus is on a child
        // of the component.
        editorComponent.registerKeyboardAction(
            { _ -> stopEditing(editorComponent.text) },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        )
        editorComponent.registerKeyboardAction(
            { _ -> cancel() },
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        )
    }

    override fun getComponent(): JComponent {
        return editorComponent
    }

    override fun getValue(): Any? {
        return myValue
    }

    override fun setProperty(propertyItem: SpringInspectorModelItem<*, String>) {
        super.setProperty(propertyItem)
        isCommitted = false
        isEditing = true

        // Drops the previous item's messages so that its popups are not carried over to the new
        // property.
        myInfo.clear()
        ComponentValidator.getInstance(editorComponent).ifPresent { cv -> cv.updateInfo(null) }

        // Both the value read and the text update run inside slowOrNonBlocking.
        slowOrNonBlocking {
            myValue = myPropertyItem!!.value
            editorComponent.text = getTextValue()
        }
    }

    private fun getTextValue(): String? {
        val value = myValue
        // Collections are shown comma-joined, for example a list of x and y becomes "x, y". A null
        // value gives null text.
        return if (value is Collection<*>) {
            StreamEx.of(value).joining(", ")
        } else {
            value?.toString()
        }
    }

    override fun stopEditing(newValue: Any?) {
        // super.stopEditing is reached only for a valid value, so invalid input keeps the editor
        // open with its messages shown.
        if (commitValue(newValue)) {
            super.stopEditing(newValue)
        }
    }

    protected fun commitValue(newValue: Any?): Boolean {
        return if (validate(newValue)) {
            myValue = newValue
            isCommitted = true
            true
        } else {
            false
        }
    }

    override fun stopEditing() {
        // Commits the current text only if Enter has not already done so; unlike the overload, it
        // does not call super.
        if (isCommitted == false) {
            commitValue(editorComponent.text)
        }
    }


    protected fun cancel() {
        // Discards the typed text by restoring the last stored value.
        editorComponent.text = getTextValue()
        cancelCellEditing()
    }

    protected open fun validate(newValue: Any?): Boolean {
        val info = myPropertyItem!!.validate(newValue).map { ValidationInfo(it, editorComponent) }
        // When the messages equal the last ones, nothing on screen changes, so the result is
        // returned directly.
        if (myInfo == info) {
            return info.isEmpty()
        }

        // Messages that are no longer reported must be cleared from their components
        val correctedInfo = ContainerUtil.filter(myInfo) { o -> !info.contains(o) }

        // Component validators are updated through invokeLater so the change runs on the UI
        // thread.
        ApplicationManager.getApplication().invokeLater {
            correctedInfo
                .asSequence()
                .filter { it.component != null }
                .mapNotNull { ComponentValidator.getInstance(it.component!!) }
                .filter {
                    it.isPresent
                }
                .forEach {
                    it.get().updateInfo(null)
                }
        }

        myInfo = info.toMutableList()

        ApplicationManager.getApplication().invokeLater {
            myInfo.forEach { vi ->
                vi.component?.let {
                    // When the component has no validator yet, one is created with this editor as
                    // its parent and installed on it.
                    val v = ComponentValidator.getInstance(it).orElseGet {
                        val validator = ComponentValidator(this)
                        validator.installOn(vi.component!!)
                    }

                    v.updateInfo(vi)
                }
            }
        }
        return myInfo.isEmpty()
    }
}
