/*
 * Builds a method inspector model when the caret sits inside a test method of a class the test
 * context manager recognises; in every other case it returns null.
 */
package com.telsaria.ampsbb.test.inspector.context

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.codeInsight.TestFrameworks
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElementOfType

class TestMethodInspectorProvider(private val project: Project) : SpringInspectorModelProvider {

    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        val psiClass = EditorUtils.getFocusedPsiClass(psiFile, editor) ?: return null

        if (SpringTestContextManager.getInstance(psiClass.project).isTestClass(psiClass)) {
            // If there is no element at the caret offset, such as past the end of the file, there
            // is no model.
            val element = psiFile.findElementAt(editor.caretModel.offset) ?: return null
            // Walk up from the caret to the nearest enclosing non-constructor method
            val method = generateSequence(element) { if (it.isValid) it.parent else null }
                .mapNotNull { if (it.isValid) it.toUElementOfType<UMethod>() else null }
                .firstOrNull { !it.isConstructor }
                ?: return null
            // The checks below use the Java PSI view of the UAST method found by the walk, which
            // skips constructors and stops at invalid elements.
            val psiMethod = method.javaPsi
            // Private methods are rejected before the framework is asked.
            if (psiMethod.hasModifierProperty(PsiModifier.PRIVATE)) return null

            if (isTestMethod(psiClass, psiMethod)) {
                return BaseTestMethodInspectorModel(psiMethod)
            }
        }

        return null
    }

    private fun isTestMethod(containingClass: PsiClass, method: PsiMethod): Boolean {
        // A class with no detected test framework gives false.
        return TestFrameworks.detectFramework(containingClass)?.isTestMethod(method, false) == true
    }
}
