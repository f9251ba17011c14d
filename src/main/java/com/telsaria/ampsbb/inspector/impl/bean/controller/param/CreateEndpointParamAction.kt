/*
 * Adds an editor action that opens a wizard for picking reserved controller parameters when the
 * caret sits inside a controller request method. It then writes the chosen parameters into that
 * method. Both update and doActionPerformed find the project, the editor and the method around the
 * caret through the same two helpers, so the action is shown only where it can run. After each
 * chosen parameter is written, its variable name is typed at every caret that lies in a code
 * block.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param

import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.wizard.RequestParameterProviderHolder
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.wizard.ReservedControllerParamWizard
import com.telsaria.ampsbb.service.ControllerService
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil

class CreateEndpointParamAction : BasePluginAnAction(
        "Controller Method Argument...",
        "Generate controller parameter",
        SpringIcons.BeanClasses.mvcIcon
) {

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = isAvailable(e)
    }

    /**
     * True only when there is a project, an editor and a method around the caret,
     * ControllerService counts that method as a request method, and its containing class passes
     * BeanSearch.isController; a method with no containing class gives null, which the == true
     * check turns into false.
     */
    private fun isAvailable(e: AnActionEvent): Boolean {
        val project = e.project ?: return false
        val editor = selectedEditor(e) ?: return false
        val selectedMethod = selectedMethod(e, editor) ?: return false
        return ControllerService.getInstance(project).isRequestMethod(selectedMethod) && selectedMethod.containingClass?.run(BeanSearch::isController) == true
    }

    private fun selectedEditor(e: AnActionEvent) = CommonDataKeys.EDITOR.getData(e.dataContext)

    private  fun selectedMethod(e: AnActionEvent, editor: Editor): PsiMethod? {
        val psiFile: PsiFile = CommonDataKeys.PSI_FILE.getData(e.dataContext) ?: return null
        // findElementAt returns the leaf token at the caret, so the method is usually found by
        // walking up its parents; a null leaf, as past the end of the file, gives null.
        val selectedElement: PsiElement? = psiFile.findElementAt(editor.caretModel.offset)

        return selectedElement as? PsiMethod ?: PsiTreeUtil.getParentOfType(selectedElement, PsiMethod::class.java)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun doActionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val editor = selectedEditor(e) ?: return
        val selectedMethod = selectedMethod(e, editor)?: return

        val wizard = ReservedControllerParamWizard(project, selectedMethod)

        // showAndGet blocks until the dialog closes and is true only on OK; on cancel nothing is
        // written.
        if (wizard.showAndGet()) {
            WriteCommandAction.runWriteCommandAction(project) {
                wizard.selectedItems.filterIsInstance<RequestParameterProviderHolder>().forEach {
                    it.parameterProvider.write(selectedMethod)

                    val variableName = it.parameterProvider.paramDescriptor().variableName
                    val document = editor.document

                    // The PSI edit just made by write leaves the document blocked, so it is
                    // unblocked before text is inserted into it directly.
                    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document)

                    val carets = editor.caretModel.allCarets
                    // Carets are handled from last to first so that text inserted at a later
                    // offset does not shift the offsets of carets still waiting to be processed.
                    for (caret in carets.reversed()) {
                        // Whether the caret is inside a code block of the file
                        fun isCaretInCodeBlock(caret: Caret, file: PsiFile): Boolean {
                            // Get element under caret
                            val psiElement: PsiElement? = file.findElementAt(caret.offset)
                            var codeBlockElement: PsiElement? = null
                            var currentElement: PsiElement? = psiElement
                            // Walks from the leaf up toward the file and stops at the first code
                            // block; a caret in a method body yields true, one in a parameter list
                            // or class header yields false.
                            while (currentElement != null) {
                                if (currentElement is PsiCodeBlock) {
                                    codeBlockElement = currentElement
                                    break
                                } else if (currentElement is PsiFile) {
                                    break
                                }
                                currentElement = currentElement.parent
                            }
                            return codeBlockElement != null
                        }

                        val isValid = isCaretInCodeBlock(caret, selectedMethod.containingFile)
                        if(isValid) {
                            document.insertString(caret.offset, variableName)
                            caret.moveToOffset(caret.offset + variableName.length)
                            // Committing after each insertion keeps the PSI in step with the
                            // document, so the next caret's code-block check reads the current
                            // tree.
                            PsiDocumentManager.getInstance(project).commitDocument(document)
                        }
                    }
                }
            }
        }
    }
}
