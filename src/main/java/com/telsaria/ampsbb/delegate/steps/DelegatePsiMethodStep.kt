/*
 * Generates one delegate method into a target class. delegate() adds the class's field names to
 * the taken variable names, has DelegateMethodGenerator build the signature and text, and
 * validates the signature against existing methods. It then creates a PSI method from the text. In
 * preview it returns just the text with its validations; otherwise it inserts the method, unless
 * one with the same signature exists, and then refers to that one.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.model.DelegateMethodStepModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.PsiElementPreview
import com.telsaria.ampsbb.delegate.steps.methodgenerator.DelegateMethodGenerator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset

class DelegatePsiMethodStep(
    override val mutableContext: MutableDelegateContext,
    val methodModel: DelegationMethodModel,
    private val delegateModel: DelegateMethodStepModel,
) : DelegateStep {

    val project = mutableContext.context.project

    /**
     * An empty list is returned when the template helper, the mutable method model or the method
     * generator is missing.
     */
    override fun delegate(): List<DelegateStep.Preview> {

        val targetPsiClass = getTargetClass()
        val templateHelper = TemplateHelper.getInstance(targetPsiClass) ?: return emptyList()

        val mutableMethodModel = mutableContext.methodModels[methodModel]
            ?: return emptyList()
        // Field names are registered before building the text so that the generator treats them as
        // already-defined variables.
        mutableMethodModel.alreadyDefinedVariables += getFieldNames(targetPsiClass)
        val methodGenerator = DelegateMethodGenerator.getInstance(targetPsiClass) ?: return emptyList()
        val (methodSignature, methodText) = methodGenerator.buildMethodText(
            mutableMethodModel,
            delegateModel,
            mutableContext.isPreview,
        )
        // The list is empty or holds the single ValidationInfo from checkMethodAlreadyExists.
        val validations = validateMethod(methodGenerator, targetPsiClass, methodSignature)
        val createdMethod = templateHelper.createMethodFromText(methodText, targetPsiClass)
        if (mutableContext.isPreview) return listOf(
            PsiElementPreview(
                methodModel,
                targetPsiClass.name,
                createdMethod.text,
                validationInfo = validations,
            ),
        )

        // The same check is repeated: a non-null result means a method with this signature exists,
        // so it is looked up instead of inserting a duplicate.
        val resultElement = if (methodGenerator.checkMethodAlreadyExists(targetPsiClass, methodSignature) == null) {
            addMethod(targetPsiClass, templateHelper, createdMethod)
        } else templateHelper.findMethodBySignature(targetPsiClass, methodSignature)

        return listOf(
            PsiElementPreview(
                methodModel,
                targetPsiClass.name,
                createdMethod.text,
                resultElement,
                validations,
            ),
        )
    }

    /**
     * Throws IllegalStateException when the autowire model has no target class.
     */
    private fun getTargetClass() = delegateModel.autowireModel.targetClass
        ?: error("Target test class is not created")

    private fun getFieldNames(psiClass: PsiClass): List<String> {
        return psiClass.fields.map { it.name }
    }

    private fun validateMethod(
        methodGenerator: DelegateMethodGenerator,
        targetPsiClass: PsiClass,
        methodSignature: String,
    ): MutableList<ValidationInfo> {
        return methodGenerator.checkMethodAlreadyExists(targetPsiClass, methodSignature)?.let { mutableListOf(it) }
            ?: mutableListOf()
    }

    private fun addMethod(
        psiClass: PsiClass,
        templateHelper: TemplateHelper,
        createdMethod: PsiElement,
    ): PsiElement? {
        // Insertion goes at the anchor's start if it lies before the class end, else after the
        // last method, else just before the class end; for example, a class ending at 500 with no
        // methods or anchor gives 499.
        val offset = (delegateModel.anchor?.element
            ?.let { it.startOffset.takeIf { offset -> offset < psiClass.endOffset } } ?: psiClass.methods.lastOrNull()?.endOffset)
            ?: (psiClass.endOffset - 1)
        // Reference shortening and reformatting run only when the element was actually added.
        val resultElement = templateHelper
            .addElementToClass(psiClass, createdMethod, offset)
            ?.also {
                templateHelper.shortenReferences(it)
                CodeStyleManager.getInstance(it.project).reformat(it)
            }
        return resultElement
    }
}
