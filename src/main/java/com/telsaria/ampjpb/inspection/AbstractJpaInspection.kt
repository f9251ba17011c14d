/*
 * Provides a base for JPA inspections in which subclasses supply the message, a per-class filter
 * and the elements to flag, and the base turns those elements into problem descriptors.
 * isInspectionAvailable decides which files qualify. createProblemDescriptors drops non-physical
 * elements and builds one descriptor per remaining element, using the fixes from getFixes and the
 * highlight type.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.uast.UClass

abstract class AbstractJpaInspection : JpaLocalInspectionTool() {
    /**
     * A file qualifies only when its project and module count as a JPA project, it is a
     * class-owning file, and the visibility filter does not reject the project. Subclasses may
     * override this to narrow it further.
     */
    protected open fun isInspectionAvailable(file: PsiFile): Boolean {
        return HProjectUtils.isJpaProject(file.project, file.module())
                && file is PsiClassOwner
                && !ComponentVisibilityFilter.isNotAcceptable(file.project)
    }

    protected abstract val problemDescriptorMessage: String

    protected abstract fun isApplyInspection(psiClass: PsiClass): Boolean

    protected abstract fun getProblemPsiElements(uClass: UClass): Array<PsiElement>

    open fun createProblemDescriptors(
        entityClass: UClass,
        manager: InspectionManager,
        isOnTheFly: Boolean,
        psiElements: Array<out PsiElement>
    ): Array<ProblemDescriptor> {
        // Non-physical elements are skipped, so an input that is empty or fully non-physical
        // yields an empty array.
        return psiElements
            .filter { it.isPhysical }
            .map {
                manager.createProblemDescriptor(
                    it,
                    problemDescriptorMessage,
                    isOnTheFly,
                    getFixes(entityClass, it),
                    problemHighlightType!!
                )
            }.toTypedArray()
    }

    /**
     * createProblemDescriptors applies !! to this value, so an override that returns null throws
     * there.
     */
    protected open val problemHighlightType: ProblemHighlightType?
        get() = ProblemHighlightType.GENERIC_ERROR_OR_WARNING

    /**
     * By default no quick fixes are offered. Subclasses override this to attach fixes per flagged
     * element.
     */
    protected open fun getFixes(entityClass: UClass, psiElement: PsiElement): Array<LocalQuickFix?> {
        return arrayOfNulls(0)
    }
}
