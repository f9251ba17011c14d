/*
 * Wraps a documentation panel as a Swing component whose lifetime follows a parent disposable. It
 * can show either the documentation fetched for a PSI element or plain text.
 */
package com.telsaria.ampsbb.palette.bean.event

import com.telsaria.ampintellij.util.deprecated.AmplicodeDocumentationPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiElement
import javax.swing.JComponent

class DocumentationPanel(project: Project?, parentDisposable: Disposable?) {
    private val panel = AmplicodeDocumentationPanel.create(project)
    val component: JComponent get() = panel

    init {
        // The parent disposable must be non-null, and registering makes the panel disposed
        // together with it.
        Disposer.register(parentDisposable!!, panel)
    }

    fun showDocumentation(element: PsiElement?) {
        panel.isVisible = true
        // The panel is made visible before the fetch is queued, and the element must not be null.
        panel.queueFetchDocInfo(element!!)
    }

    fun showText(text: String) {
        panel.setText(text, null, null)
    }
}
