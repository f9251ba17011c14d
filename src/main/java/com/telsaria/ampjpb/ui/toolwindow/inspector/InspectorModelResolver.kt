/*
 * Chooses the inspector model for the caret position in a file, with language-specific subclasses
 * supplying each lookup through the HLanguageService provider. resolveModel tries a repository
 * first. Failing that, it tries an index, a named query, an attribute and then the enclosing
 * entity class, and takes the first non-null result. The getElementOfType helper lets subclasses
 * climb from the caret element to a wanted PSI type.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getElementAtOffset
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

abstract class InspectorModelResolver : HLanguageService {

    companion object : HLanguageService.Provider<InspectorModelResolver>(
            InspectorModelResolver::class.java)

    open fun resolveModel(psiFile: PsiFile, editor: Editor): InspectorModel? {
        return findRepository(psiFile, editor)
                ?: run {
                    // The entity class is found before the other checks but used only as the last
                    // fallback, so a caret inside an entity with no more specific match shows the
                    // entity itself.
                    val entityClass = findContainingClass(editor, psiFile, true)

                    return@run findIndex(editor, psiFile)
                            ?: findNamedQuery(editor, psiFile)
                            ?: findAttribute(psiFile, editor)
                            ?: entityClass?.let { EntityPsi.getInstance(it) }
                }
    }

    open fun findContainingClass(editor: Editor, file: PsiFile, checkIsEntity: Boolean): PsiClass? {
        val psiClass = file.getSelectedClass(editor) ?: return null
        // With checkIsEntity false any selected class is returned; with true, a class that is not
        // an entity gives null.
        if (checkIsEntity && !EntityUtil.isEntity(psiClass)) {
            return null
        }
        return psiClass
    }

    abstract fun findIndex(editor: Editor, psiFile: PsiFile): InspectorModel?

    abstract fun findNamedQuery(editor: Editor, psiFile: PsiFile): InspectorModel?

    abstract fun findRepository(psiFile: PsiFile, editor: Editor): InspectorModel?

    // Element at the caret if it is a T, otherwise its parent or nearest ancestor of type T
    protected inline fun <reified T : PsiElement> PsiFile.getElementOfType(editor: Editor): T? {
        return this.getElementAtOffset(editor)?.let {
            return@let if (it is T) it else {
                // The direct parent is tried first; getParentOfType with strict true then skips
                // the element itself and walks further up, giving null if no ancestor is a T.
                it.parent?.takeIf { parent -> parent is T }
                        ?: PsiTreeUtil.getParentOfType(it, T::class.java, true)
                }
            }
        as? T
    }

    abstract fun findAttribute(psiFile: PsiFile, editor: Editor): InspectorModel?

    abstract fun findAttribute(element: PsiElement): EntityAttributePsi?
}
