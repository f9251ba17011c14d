// Stand-in for the IntelliJ Platform's dialog() helper: a DialogWrapper around a panel; OK runs the given handler and its validation.
@file:JvmName("DialogsKt")

package com.intellij.ui.components

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import java.awt.Component
import javax.swing.JComponent

fun dialog(
    title: String,
    panel: JComponent,
    resizable: Boolean = false,
    focusedComponent: JComponent? = null,
    okActionEnabled: Boolean = true,
    project: Project? = null,
    parent: Component? = null,
    errorText: String? = null,
    modality: DialogWrapper.IdeModalityType = DialogWrapper.IdeModalityType.IDE,
    ok: (() -> List<ValidationInfo>?)? = null,
): DialogWrapper = object : DialogWrapper(project, parent, true, modality) {
    init {
        this.title = title
        isResizable = resizable
        isOKActionEnabled = okActionEnabled
        init()
        if (errorText != null) setErrorText(errorText)
    }

    override fun createCenterPanel(): JComponent = panel

    override fun getPreferredFocusedComponent(): JComponent? = focusedComponent ?: (panel as? DialogPanel)?.preferredFocusedComponent

    override fun doOKAction() {
        if (!okAction.isEnabled) return
        val errors = ok?.invoke()
        if (!errors.isNullOrEmpty()) {
            updateErrorInfo(errors)
            return
        }
        super.doOKAction()
    }
}
