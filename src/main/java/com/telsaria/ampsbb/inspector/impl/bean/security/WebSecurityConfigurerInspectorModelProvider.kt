/*
 * Picks an inspector model from the element under the caret. It walks up from that element to the
 * nearest enclosing class and continues only if the security service treats the class as a
 * security configuration. If the caret is inside a non-private, non-constructor method, that
 * method alone decides the result. It yields the nested HttpSecurity model, with the caret element
 * selected and a refresh published, or null. Otherwise the whole-class model is returned.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.InspectorRefresher
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElementOfType

class WebSecurityConfigurerInspectorModelProvider(private val project: Project) : SpringInspectorModelProvider {

    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        val selectedElement = psiFile.findElementAt(editor.caretModel.offset) ?: return null
        // Climbs parents from the caret and stops at the first one convertible to a UClass. An
        // invalid element ends the climb, giving null.
        val uClass = generateSequence(selectedElement) { e -> e.takeIf { e.isValid }?.parent }
                .mapNotNull { e -> e.takeIf { e.isValid }?.toUElementOfType<UClass>() }
                .firstOrNull() ?: return null

        val psiClass = uClass.javaPsi
        if (project.service<SecurityService>().isSecurityConfiguration(psiClass)) {
            // The inner return null means a caret in a qualifying method that configures nothing
            // yields no model, not the class model.
            selectedMethod(psiFile, editor)?.let { method ->
                return findMethodModel(psiClass, method, psiFile, editor) ?: return null
            }
            // Uses the same cachedValue lookup as findMethodModel.
            return psiClass.cachedValue { WebSecurityConfigurerInspectorModel(psiClass) }
        }
        return null
    }

    private fun findMethodModel(
            configurationPsiClass: PsiClass,
            psiMethod: PsiMethod, psiFile: PsiFile, editor: Editor
    ): SecurityInspectorModel? {
        // Pairs each builder type name with its nested model. The class model is looked up while
        // the list is built. Only the first entry whose configure methods contain the selected
        // method gets the selection and refresh, and its model is returned.
        return listOf(
                "org.springframework.security.config.annotation.web.builders.HttpSecurity" to configurationPsiClass.cachedValue { WebSecurityConfigurerInspectorModel(configurationPsiClass) }.httpSecurityInspectorModel
        ).firstOrNull { (classFQ, model) ->
            val httpSecurityMethods = project.service<SecurityService>().findConfigureMethods(configurationPsiClass, classFQ)
            if (httpSecurityMethods.contains(psiMethod)) {
                // The caret element may be null here and is passed on as is.
                val selectedElement = psiFile.findElementAt(editor.caretModel.offset)
                model.setSelectedElement(selectedElement)
                // Published after the selection is set, so listeners refreshing the inspector see
                // the new selection.
                project.messageBus.syncPublisher(InspectorRefresher.TOPIC).refresh()
                true
            } else {
                false
            }
        }?.second
    }

    private fun selectedMethod(psiFile: PsiFile, editor: Editor): PsiMethod? {
        val selectedElement = psiFile.findElementAt(editor.caretModel.offset) ?: return null
        // Takes the nearest enclosing method that is not a constructor. A caret inside a
        // constructor keeps climbing to any outer method.
        val selectedMethod = generateSequence(selectedElement) { it.takeIf { it.isValid }?.parent }
                .mapNotNull { if(it.isValid) it.toUElementOfType<UMethod>() else null }
                .firstOrNull { !it.isConstructor }?.javaPsi ?: return null

        // A private method returns null, so a caret inside a private helper falls back to the
        // whole-class model.
        if(selectedMethod.hasModifierProperty(PsiModifier.PRIVATE))
            return null
        return selectedMethod
    }


}
