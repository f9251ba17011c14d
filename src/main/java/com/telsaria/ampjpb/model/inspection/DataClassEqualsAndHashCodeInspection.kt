/*
 * Flags Kotlin data classes that carry no Embeddable annotation, have at least one
 * primary-constructor parameter marked neither Id nor EmbeddedId, and lack a physically written
 * equals, hashCode or toString. isApplyInspection makes that decision; the other overrides supply
 * the reported element, message, warning level and a quick fix that generates the three methods.
 */
package com.telsaria.ampjpb.model.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.kotlin.hasAnnotation
import com.telsaria.ampjpb.inspection.AbstractEntityAnnotationInspection
import com.telsaria.ampjpb.inspection.fix.lombok.GenerateToStringEqualsAndHashCodeFix
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.codeInsight.generation.GenerateEqualsHelper
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiSubstitutor
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypeParameter
import com.intellij.psi.util.MethodSignature
import com.intellij.psi.util.MethodSignatureUtil
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.uast.UClass

class DataClassEqualsAndHashCodeInspection : AbstractEntityAnnotationInspection() {
    /**
     * Built once per inspection instance: a no-argument toString with no type parameters and an
     * empty substitutor.
     */
    val toStringSignature: MethodSignature by lazy {
        MethodSignatureUtil.createMethodSignature(
                "toString",
                PsiType.EMPTY_ARRAY,
                PsiTypeParameter.EMPTY_ARRAY,
                PsiSubstitutor.EMPTY)
    }

    override fun isApplyInspection(psiClass: PsiClass): Boolean {
        // Only Kotlin classes and objects qualify, so a class whose navigation element is Java PSI
        // returns false.
        val ktClassOrObject = psiClass.navigationElement as? KtClassOrObject ?: return false
        val project = psiClass.project
        val isHasDataModifier = ktClassOrObject.hasModifier(KtTokens.DATA_KEYWORD)
        if (!isHasDataModifier ||
                ktClassOrObject.hasAnnotation(JpaEntityAnnotation.Embeddable)) {
            return false
        }
        val ktParameters = ktClassOrObject.primaryConstructor?.valueParameters
        // A missing primary constructor gives null and a constructor without parameters gives an
        // empty list; both skip the check.
        if (ktParameters.isNullOrEmpty()) {
            return false
        }
        // a constructor made only of identifier parameters needs no explicit methods
        val isRequiredEquals = !ktParameters.all {
            it.hasAnnotation(JpaAttributeAnnotation.Id)
                    || it.hasAnnotation(JpaAttributeAnnotation.EmbeddedId)
        }
        if (!isRequiredEquals) {
            return false
        }
        val equalSignature = GenerateEqualsHelper.getEqualsSignature(project, psiClass.resolveScope)
        val equalsMethod = getMethodBySignature(psiClass, equalSignature)
        val hashCodeSignature = GenerateEqualsHelper.getHashCodeSignature()
        val hashCodeMethod = getMethodBySignature(psiClass, hashCodeSignature)
        val toStringMethod = getMethodBySignature(psiClass, toStringSignature)
        // Any single missing method triggers the problem, e.g. hand-written equals and hashCode
        // but no written toString still returns true.
        return (equalsMethod == null || hashCodeMethod == null || toStringMethod == null)
    }

    /**
     * Highlights the class anchor, usually its name, or the whole class if there is none; the !!
     * throws when no source PSI exists.
     */
    override fun getProblemPsiElements(uClass: UClass) =
            arrayOf((uClass.uastAnchor ?: uClass).sourcePsi!!)

    override fun getProblemDescriptorMessage(): String =
            MainResourceBundle.message("inspection.dataClassRequiredEqualsAndHashCode")

    override fun getFixes(entityClass: UClass, psiElement: PsiElement) =
            arrayOf<LocalQuickFix>(GenerateToStringEqualsAndHashCodeFix())

    override fun getProblemHighlightType() = ProblemHighlightType.WARNING

    /**
     * A match that TemplateHelper does not report as physical counts as absent, and so does
     * everything when no TemplateHelper is available.
     */
    private fun getMethodBySignature(psiClass: PsiClass, signature: MethodSignature): PsiMethod? {
        val templateHelper = TemplateHelper.getInstance(psiClass) ?: return null
        // The false argument skips superclasses, so inherited methods are not counted.
        val method = MethodSignatureUtil.findMethodBySignature(psiClass, signature, false)
        if (method == null || templateHelper.isMethodPhysical(method)) {
            return method
        }
        return null
    }
}
