/*
 * Generates a web test method from a delegation model, then either previews it or inserts it into
 * a target test class. delegate() resolves the target class, the language helpers and the mutable
 * method model from the shared mutable context. It adds JUnit annotations to that model and asks
 * the subclass for the method source through buildMethodText. In preview mode the text is parsed
 * and reformatted for display only; otherwise it is parsed against the target class, reformatted,
 * inserted at a computed offset and has its references shortened. A missing target class, helper
 * or model, or a failed parse, makes the step return an empty list.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.steps

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegateMethodStepModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.AnnotationDescriptor
import com.telsaria.ampsbb.delegate.model.psi.PsiElementPreview
import com.telsaria.ampsbb.delegate.model.psi.asPsiDelegate
import com.telsaria.ampsbb.delegate.steps.methodgenerator.DelegateMethodGenerator
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegationMethodModel
import com.telsaria.ampsbb.test.delegate.mockmvc.asWebTestDelegateClass
import com.telsaria.ampsbb.test.service.TestTemplates
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset

/**
 * Subclasses supply buildMethodText and may extend addAnnotations; methodModel is the key used to
 * find the mutable copy in mutableContext.methodModels.
 */
abstract class WebTestMethodGenerationStep(
        override val mutableContext: MutableDelegateContext,
        val context: DelegationContext,
        val methodModel: WebTestDelegationMethodModel,
        val delegateModel: DelegateMethodStepModel
) : DelegateStep {

    val project = context.project

    override fun delegate(): List<DelegateStep.Preview> {
        val project = mutableContext.context.project
        val sourcePsiDelegate = mutableContext.context.source?.element?.asPsiDelegate()

        val targetTestClass = mutableContext.context.target?.asWebTestDelegateClass()
        if (targetTestClass == null) {
            return emptyList()
        }
        val sourceLanguage = targetTestClass.classInfo.sourceLanguage
        val language = sourceLanguage.language

        val templateHelper = TemplateHelper.getInstance(project, language) ?: return emptyList()
        val testTemplates = TestTemplates.getInstance(project, sourceLanguage) ?: return emptyList()

        val targetTestClassPsi = targetTestClass.psiClass
        // addAnnotations runs before buildMethodText, so the modifiers it adds are already on the
        // model that buildMethodText receives.
        val updatedModel = mutableContext.methodModels[methodModel] as? MutableDelegationMethodModel
                ?: return emptyList()
        addAnnotations(updatedModel)

        // delegate method generation
        val methodGenerator = DelegateMethodGenerator.getInstance(project, language)
                ?: return emptyList()
        val methodText = buildMethodText(updatedModel, delegateModel, testTemplates, mutableContext.isPreview)

        val validationChecks = mutableListOf<ValidationInfo>()

        if (targetTestClassPsi != null) {
            // The lookup uses the method name with empty parentheses. A non-null ValidationInfo is
            // only attached to the returned preview; it does not stop generation.
            methodGenerator.checkMethodAlreadyExists(targetTestClassPsi, "${methodModel.methodName}()")?.apply {
                validationChecks.add(this)
            }
        }

        if (mutableContext.isPreview) {
            // The preview parses against the source class and falls back to the raw text when
            // there is none. A failed parse makes delegate() itself return an empty list, because
            // the return inside let is non-local.
            val methodTextPreview: String = sourcePsiDelegate?.psiClass?.let { psiClass ->

                val method = templateHelper.createMethodFromText(methodText, psiClass)
                        ?: return emptyList()

                CodeStyleManager.getInstance(project).reformat(method)
                method.text
            } ?: methodText

            return listOf(PsiElementPreview(
                    methodModel as DelegationMethodModel,
                    targetTestClassPsi?.name,
                    methodTextPreview,
                    validationInfo = validationChecks
            ))
        } else {
            // Real generation needs the target PSI class; check throws IllegalStateException when
            // it is null.
            check(targetTestClassPsi != null) { "Target test class is not created" }

            val methodPsi = templateHelper.createMethodFromText(methodText, targetTestClassPsi)
                    ?: return emptyList()
            CodeStyleManager.getInstance(project).reformat(methodPsi)

            // generated method goes after the last method of the target test class, or before the anchor if that comes earlier
            val lastMethodOffset = targetTestClassPsi.methods.lastOrNull()?.endOffset
                    ?: (targetTestClassPsi.endOffset - 1)
            // If the last method ends at 500, an anchor starting at 320 gives offset 320 and one
            // at 700 gives 500. A class without methods uses its end offset minus one.
            val startOffset = delegateModel.anchor?.element?.let {
                minOf(it.startOffset, lastMethodOffset)
            } ?: lastMethodOffset

            // shortenReferences runs only when the insertion returned an element, and that element
            // is carried in the preview next to the text.
            val psiElement = templateHelper.addElementToClass(targetTestClassPsi, methodPsi, startOffset)
                    ?.also {
                        templateHelper.shortenReferences(it)
                    }

            return listOf(PsiElementPreview(
                    methodModel as DelegationMethodModel,
                    targetTestClassPsi.name,
                    methodPsi.text,
                    psiElement,
                    validationChecks
            ))
        }
    }

    protected open fun addAnnotations(mutableMethodModel: MutableDelegationMethodModel) {
        mutableMethodModel.modifiers.add(AnnotationDescriptor("org.junit.jupiter.api.Test"))
        if (methodModel.displayName.isNotBlank()) {
            mutableMethodModel.modifiers.add(AnnotationDescriptor("org.junit.jupiter.api.DisplayName")
                    .also {
                        it.params[null] = "\"${methodModel.displayName}\""
                    })
        }
    }

    /**
     * Returns the full method source that delegate() parses with createMethodFromText.
     */
    abstract fun buildMethodText(
            mutableMethodModel: MutableDelegationMethodModel,
            delegateModel: DelegateMethodStepModel,
            testTemplates: TestTemplates,
            preview: Boolean
    ): String

}
