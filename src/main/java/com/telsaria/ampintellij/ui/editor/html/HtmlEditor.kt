/*
 * Supplies a file editor for any virtual file that carries a page model under
 * HtmlEditorProvider.MODEL_KEY, together with the editor itself. The provider accepts a file only
 * while a model is attached and hides the default editor for it. The editor loads the model's HTML
 * into an embedded browser once, keeps no editor state, never reports changes, and stays valid as
 * long as the file does.
 */
package com.telsaria.ampintellij.ui.editor.html

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.jcef.JBCefBrowser
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/** Opens the files that HtmlEditorProvider.openEditor gave a model in an HTML editor showing the model's page. */
class HtmlEditorFileEditorProvider : FileEditorProvider {
    override fun accept(project: Project, file: VirtualFile): Boolean = HtmlEditorProvider.getModel(file) != null

    /**
     * The non-null assertion relies on accept having found the model on the same file.
     */
    override fun createEditor(project: Project, file: VirtualFile): FileEditor =
        HtmlEditor(file, HtmlEditorProvider.getModel(file)!!)

    /**
     * Identifies this editor type to the platform, so it must not be shared with another provider.
     */
    override fun getEditorTypeId(): String = "com.telsaria.ampintellij.ui.editor.html.HtmlEditor"

    override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR
}

/** The editor of a file with a page model: the model's page in an embedded browser. */
class HtmlEditor(private val file: VirtualFile, model: CefEditorModel) : UserDataHolderBase(), FileEditor {
    /**
     * The HTML is read from the model only here, when the editor is created.
     */
    private val browser = JBCefBrowser().apply { loadHTML(model.html) }

    override fun getComponent(): JComponent = browser.component

    override fun getPreferredFocusedComponent(): JComponent = browser.component

    override fun getName(): String = "HTML"

    override fun setState(state: FileEditorState) {
    }

    override fun isModified(): Boolean = false

    override fun isValid(): Boolean = file.isValid

    override fun addPropertyChangeListener(listener: PropertyChangeListener) {
    }

    override fun removePropertyChangeListener(listener: PropertyChangeListener) {
    }

    override fun getFile(): VirtualFile = file

    override fun dispose() {
        // Releases the embedded browser together with the editor.
        browser.dispose()
    }
}
