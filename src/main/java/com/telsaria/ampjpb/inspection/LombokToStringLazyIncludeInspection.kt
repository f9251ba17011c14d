/*
 * Flags @ToString.Include on a field whose fetch type is LAZY, but only in classes annotated
 * @ToString(onlyExplicitlyIncluded = true), and offers ExcludeLazyFieldFix. Fetch types come from
 * the project's EntityAttributeCacheProvider. At most one annotation per class is reported.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.inspection.fix.lombok.ExcludeLazyFieldFix
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeCacheProvider
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass

class LombokToStringLazyIncludeInspection : AbstractEntityAnnotationInspection() {

    override fun isApplyInspection(psiClass: PsiClass): Boolean {
        val toStringAnnotation = psiClass.annotations.firstOrNull {
            it.hasQualifiedName("lombok.ToString")
        } ?: return false

        // Comparing with true makes a null result, such as when the attribute is absent, count as
        // not applicable.
        return AnnotationUtil.getBooleanAttributeValue(toStringAnnotation, "onlyExplicitlyIncluded") == true
    }

    override fun getProblemDescriptorMessage(): String {
        return MainResourceBundle.message("inspection.LombokToStringIncludeInspection")
    }

    override fun getProblemPsiElements(uClass: UClass): Array<PsiElement> {
        val cacheProvider = EntityAttributeCacheProvider.getInstance(uClass.javaPsi.project)
        // annotation holds the latest Include seen; it is used only once found is set, when it is
        // the one on the lazy field.
        var annotation: UAnnotation? = null
        var found = false
        for (field in uClass.fields) {
            val psiMember = field.javaPsi as? PsiMember
            // Fields without @ToString.Include are skipped and never overwrite annotation.
            val includeAnnotation = field.findAnnotation("lombok.ToString.Include") ?: continue
            annotation = includeAnnotation
            if (cacheProvider.getFetchType(psiMember) == EntityAttribute.FetchType.LAZY) {
                found = true
                // Stops at the first lazy included field: with fields a (Include, eager) and b
                // (Include, lazy), only b's annotation is returned.
                break
            }
        }
        return if (found) {
            // Falls back to an empty array if the matching annotation has no source element.
            annotation?.sourcePsi?.let { arrayOf(it) } ?: emptyArray()
        } else {
            emptyArray()
        }
    }

    override fun getFixes(entityClass: UClass, psiElement: PsiElement): Array<LocalQuickFix> {
        return arrayOf(ExcludeLazyFieldFix())
    }
}
