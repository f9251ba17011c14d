/*
 * Reports an entity class that has no id member, unless it is a mapped superclass or an
 * embeddable, as an error, and offers a quick fix that creates an id.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.inspection.fix.CreateEntityIdFix
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UClass

class EntityIdMissingInspection : AbstractEntityAnnotationInspection() {

    override fun isApplyInspection(psiClass: PsiClass): Boolean {
        // All three conditions must hold; an entity that already has an id member, or that is a
        // mapped superclass or embeddable, is not reported.
        return !EntityUtil.isMappedSuperclass(psiClass) && !EntityUtil.isEmbeddable(psiClass) && EntityUtil.getIdMember(psiClass) == null
    }

    override fun getProblemPsiElements(uClass: UClass): Array<PsiElement> {
        // Highlights the class's anchor, usually its name, and falls back to the whole class when
        // there is no anchor.
        return arrayOf((uClass.uastAnchor ?: uClass).sourcePsi!!)
    }

    override fun getProblemDescriptorMessage(): String {
        return MainResourceBundle.message("inspection.entityIdMissing")
    }

    override fun getFixes(entityClass: UClass, psiElement: PsiElement): Array<LocalQuickFix> {
        return arrayOf(CreateEntityIdFix())
    }

    override fun getProblemHighlightType(): ProblemHighlightType {
        return ProblemHighlightType.GENERIC_ERROR
    }
}
