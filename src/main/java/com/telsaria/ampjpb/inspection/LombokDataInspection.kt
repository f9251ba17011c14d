/*
 * Flags Lombok @Data on Java classes, pointing the problem at the annotation itself and offering
 * ReplaceDataAnnotation as the fix. Classes that also carry the module's JPA Embeddable annotation
 * are skipped.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.inspection.fix.lombok.ReplaceDataAnnotation
import com.telsaria.ampjpb.util.module
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UClass

class LombokDataInspection : AbstractEntityAnnotationInspection() {

    override fun isApplyInspection(psiClass: PsiClass): Boolean {
        // The Embeddable name comes from getJpaFqn for the class's module, so which annotation
        // counts as excluded depends on that module.
        return psiClass.language == JavaLanguage.INSTANCE &&
                psiClass.hasAnnotation("lombok.Data") &&
                !psiClass.hasAnnotation(psiClass.project.getJpaFqn(psiClass.module(), JpaEntityAnnotation.Embeddable))
    }

    override fun getProblemDescriptorMessage(): String {
        return MainResourceBundle.message("inspection.LombokDataInspection")
    }

    override fun getProblemPsiElements(uClass: UClass): Array<PsiElement> {
        // Returns an empty array, so no element is reported, when the annotation is not found or
        // has no source element.
        return uClass.findAnnotation("lombok.Data")?.sourcePsi?.let { arrayOf(it) } ?: emptyArray()
    }

    override fun getFixes(entityClass: UClass, psiElement: PsiElement): Array<LocalQuickFix> {
        // The fix is built with the entity class, which the @EqualsAndHashCode fix does not take.
        return arrayOf(ReplaceDataAnnotation(entityClass))
    }

}
