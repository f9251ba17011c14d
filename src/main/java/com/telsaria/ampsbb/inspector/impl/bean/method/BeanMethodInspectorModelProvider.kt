/*
 * Maps the caret position in an editor to an inspector model for the bean method around it.
 * buildModel finds the element at the caret, climbs its parents to the nearest method that is not
 * a constructor, and rejects private methods. createModel then builds a BeanMethodInspectorModel
 * only if BeanSearch accepts the containing class as a bean. Each failed step returns null,
 * meaning no model for this caret.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method

import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElementOfType

open class BeanMethodInspectorModelProvider(
        private val project: Project
) : SpringInspectorModelProvider {

    final override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        val atOffset = psiFile.findElementAt(editor.caretModel.offset)
                ?: return null

        // Climbing from the leaf upwards makes the innermost enclosing method win. A constructor
        // is skipped without stopping the walk, so the search continues to any method further out.
        // The walk ends at the first invalid element.
        val methodUast = generateSequence(atOffset as PsiElement?) { it.takeIf { it.isValid }?.parent }
                .mapNotNull { it.takeIf { it.isValid }?.toUElementOfType<UMethod>() }
                .filterNot { it.isConstructor }
                .firstOrNull()
                ?: return null
        // javaPsi gives the PsiMethod view that createModel and the items work with.
        val method = methodUast.javaPsi

        if (method.hasModifierProperty("private")) {
            return null
        }

        return createModel(method)
    }

    private fun createModel(psiMethod: PsiMethod): BeanMethodInspectorModel? {
        val psiClass = psiMethod.containingClass
                ?: return null

        // Methods of classes that are not beans get no model, even if they are public.
        if (BeanSearch.isBean(psiClass)) {
            return BeanMethodInspectorModel(psiMethod)
        }

        return null
    }
}
