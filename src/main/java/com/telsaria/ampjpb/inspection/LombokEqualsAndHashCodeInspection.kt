/*
 * Flags Lombok @EqualsAndHashCode on Java classes unless they also carry the module's JPA
 * Embeddable annotation. The problem is placed on that annotation and ReplaceEqualsAndHashCodeFix
 * is offered.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.inspection.fix.lombok.ReplaceEqualsAndHashCodeFix
import com.telsaria.ampjpb.util.module
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UClass

class LombokEqualsAndHashCodeInspection : AbstractEntityAnnotationInspection() {

    companion object {
        /**
         * Shared by the applicability check and the element lookup, so both look for the same
         * fully qualified annotation name.
         */
        const val LOMBOK_EQUALS_AND_HASHCODE_FQN = "lombok.EqualsAndHashCode"
    }

    override fun isApplyInspection(psiClass: PsiClass): Boolean {
        return psiClass.language == JavaLanguage.INSTANCE &&
                psiClass.hasAnnotation(LOMBOK_EQUALS_AND_HASHCODE_FQN) &&
                !psiClass.hasAnnotation(psiClass.project.getJpaFqn(psiClass.module(), JpaEntityAnnotation.Embeddable))
    }

    override fun getProblemDescriptorMessage(): String {
        return MainResourceBundle.message("inspection.LombokEqualsInspection")
    }

    override fun getProblemPsiElements(uClass: UClass): Array<PsiElement> {
        // Exactly one element is reported, the annotation's source element, with a non-null
        // assertion rather than the empty-array fallback used for @Data.
        return arrayOf(uClass
                .findAnnotation(LOMBOK_EQUALS_AND_HASHCODE_FQN)
                ?.sourcePsi!!)
    }

    override fun getFixes(entityClass: UClass, psiElement: PsiElement): Array<LocalQuickFix> {
        // A fresh fix is created per call and, unlike ReplaceDataAnnotation, needs no reference to
        // the entity class.
        return arrayOf(ReplaceEqualsAndHashCodeFix())
    }

}
