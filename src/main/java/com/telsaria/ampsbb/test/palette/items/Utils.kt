/*
 * Helper for palette items that finds the focused class. It looks only at the project's currently
 * selected editor and returns null unless that editor is a text editor with an editor instance.
 */
package com.telsaria.ampsbb.test.palette.items

import com.telsaria.ampintellij.util.EditorUtils
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile

fun PsiFile.focusedPsiClass(): PsiClass? {
    val editorManager = FileEditorManager.getInstance(project)
    val selectedEditor = editorManager.selectedEditor
    if (selectedEditor !is TextEditor) {
        return null
    }
    val editor = selectedEditor.editor ?: return null
    return EditorUtils.getFocusedPsiClass(this, editor)
}
