/*
 * Attaches a page model to a virtual file and opens the file, so that HtmlEditorFileEditorProvider
 * finds the model and shows its page.
 */
package com.telsaria.ampintellij.ui.editor.html

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

/** Opens HTML files in the editor with the model that gives their page. */
object HtmlEditorProvider {

    /** The model of an HTML file opened through openEditor. */
    @JvmField
    val MODEL_KEY: Key<CefEditorModel> = Key.create("com.telsaria.ampintellij.html.editor.model")

    @JvmStatic
    fun getModel(file: VirtualFile): CefEditorModel? = file.getUserData(MODEL_KEY)

    @JvmStatic
    fun openEditor(project: Project, model: CefEditorModel, file: VirtualFile) {
        // The project and the key are set before openFile, because the editor provider looks up
        // the model while the file is being opened.
        model.project = project
        file.putUserData(MODEL_KEY, model)
        // true asks for the opened editor to take focus.
        FileEditorManager.getInstance(project).openFile(file, true)
    }
}
