/*
 * Declares how a page model is made for a virtual file.
 */
package com.telsaria.ampintellij.ui.editor.html

import com.intellij.openapi.vfs.VirtualFile

/** Makes the page model of the HTML files it knows; null for any other file. */
interface HtmlEditorModelProvider {
    fun createModel(file: VirtualFile): CefEditorModel?
}
