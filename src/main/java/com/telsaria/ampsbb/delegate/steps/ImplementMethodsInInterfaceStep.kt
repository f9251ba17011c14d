/*
 * Generates the text of one delegated method for an interface and, outside preview mode, inserts
 * it into that interface. `delegate` finds the mutable model matching `methodModel` in the shared
 * context's `methodModels` map. It then gets a `TemplateHelper` and a `DelegateMethodGenerator`
 * for the interface and builds the method text. If any of these lookups gives null, it returns an
 * empty list and leaves the interface unchanged.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.PsiElementPreview
import com.telsaria.ampsbb.delegate.steps.methodgenerator.DelegateMethodGenerator
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.startOffset

class ImplementMethodsInInterfaceStep(
    override val mutableContext: MutableDelegateContext,
    val methodModel: DelegationMethodModel,
    val interfaceClass: PsiClass
) : DelegateStep {

    override fun delegate(): List<DelegateStep.Preview> {
        val mutableMethodModel: MutableDelegationMethodModel = mutableContext.methodModels[methodModel] ?: return emptyList()
        val templateHelper = TemplateHelper.getInstance(interfaceClass) ?: return emptyList()
        val methodGenerator = DelegateMethodGenerator.getInstance(interfaceClass) ?: return emptyList()
        // The generator receives the context's preview flag, so the text it builds can depend on
        // whether this is a preview run.
        val methodText = methodGenerator.buildInterfaceMethod(mutableMethodModel, mutableContext.isPreview)

        // In preview mode no PSI is created or changed; the preview carries only the interface
        // name and the generated text.
        return if (mutableContext.isPreview) {
            listOf(
                PsiElementPreview(
                    methodModel, interfaceClass.name, methodText
                )
            )
        } else {
            // The parsed method is added at the start offset of the interface's closing brace, or
            // at offset 0 when no brace is found. If the add returns an element, its references
            // are shortened; the result, possibly null, becomes the preview's element.
            val psiElement: PsiElement = templateHelper.createMethodFromText(methodText, interfaceClass)

            // Insert the method before the closing brace of the interface
            val element = templateHelper.addElementToClass(
                interfaceClass,
                psiElement,
                templateHelper.getRBrace(interfaceClass)?.startOffset ?: 0
            )?.let { elementToShorten ->
                templateHelper.shortenReferences(elementToShorten)
            }

            // The preview text comes from the element parsed before insertion.
            listOf(
                PsiElementPreview(
                    methodModel,
                    interfaceClass.name,
                    psiElement.text, element
                )
            )
        }
    }
}
