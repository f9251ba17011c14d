/*
 * A base caret listener that moves tool-window refreshes onto the event thread and filters out
 * events not worth a refresh. Subclasses supply updateToolWindow. It runs only when the project is
 * not indexing, the editor is on screen or the app is headless, and the document has a cached
 * physical, non-light, original PSI file in this project. Only EditorImpl editors are handled.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.testFramework.LightVirtualFile

abstract class JpaToolWindowCaretListener(val myProject: Project) : CaretListener {

    override fun caretPositionChanged(event: CaretEvent) {
        val editor: Editor? = event.editor
        val e = editor as? EditorImpl
        if (e != null) {
            e.let { editorImpl ->
                ApplicationManager.getApplication().invokeLater(Runnable {
                    if ((!DumbService.isDumb(myProject)) &&
                        isEditorVisible(editorImpl)
                    ) {
                        val document = editorImpl.document
                        if (worthBothering(document, editorImpl.project)) {
                            updateToolWindow(editorImpl)
                        }
                    }
                }, ModalityState.any(), myProject.disposed)
            }
        }
    }

    abstract fun updateToolWindow(editor: EditorImpl)

    private fun isEditorVisible(editor: Editor): Boolean {
        return ApplicationManager.getApplication().isHeadlessEnvironment
                || editor.contentComponent.isShowing
    }

    private fun worthBothering(document: Document, project: Project?): Boolean {
        // An editor with no project passes; only an editor of a different project is rejected.
        if (project != null && project !== myProject) {
            return false
        }
        // getCachedPsiFile needs read access, and a document with no cached PSI file is skipped.
        return ReadAction.compute<Boolean, RuntimeException> {
            val psiFile = PsiDocumentManager.getInstance(myProject).getCachedPsiFile(document)
            (psiFile != null && psiFile.isPhysical
                    && psiFile.virtualFile !is LightVirtualFile
                    && psiFile.originalFile === psiFile)
        }
    }
}
