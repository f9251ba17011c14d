/*
 * Lets a combo box create or edit a class that does not exist yet through a modal editor dialog.
 * createNewItem seeds the dialog with getDefaultNewItem, and editNewItem reopens it on an existing
 * model. Both return the view's model, or null when takeIfOk yields no dialog. Subclasses supply
 * the starting model and the editor view.
 */
package com.telsaria.ampsbb.ui.xcombo

import com.telsaria.ampintellij.ui.dialog.takeIfOk
import com.telsaria.ampsbb.ui.ClassEditorView
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts

abstract class ClassXPlusComboBox<New : ClassEditorView.Model, Regular>(
    protected val project: Project
) : XPlusComboBox<New, Regular>() {
    /**
     * Builds the action toolbar defined in ComboBoxWithToolbar and attaches it to this combo.
     */
    init {
        init()
    }

    @NlsContexts.DialogTitle
    open val createClassDialogTitle: String = "Create New Class"

    @NlsContexts.DialogTitle
    open val editClassDialogTitle: String = "Edit New Class"

    override fun createNewItem(): New? {
        val model: ClassEditorView.Model = getDefaultNewItem()
        return showClassEditorDialogAndGet(model as New, false)
    }

    override fun editNewItem(item: New): New? {
        return showClassEditorDialogAndGet(item, true)
    }

    private fun showClassEditorDialogAndGet(item: New, edit: Boolean): New? {
        val title = if (edit) editClassDialogTitle else createClassDialogTitle
        val dialog = SimpleClassEditorDialog(project, createClassEditorView(item), title).takeIfOk()
        return dialog?.view?.model
    }

    protected abstract fun getDefaultNewItem(): New

    protected abstract fun createClassEditorView(model: New): ClassEditorView<New>

}
