/*
 * Adds one more inspection name to the parent suppressor's list of suppressed inspections, and
 * offers no suppress quick fixes for any element.
 */
package com.telsaria.ampjpb.db.suppressor

import com.telsaria.ampjpb.inspection.EntityInspectionSuppressor
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.psi.PsiElement

class JpaInspectionSuppressor : EntityInspectionSuppressor() {

    /**
     * The parent list is read when this object is built and the extra name is appended, so the
     * parent's own entries stay suppressed here too.
     */
    override val suppressedInspections: List<String> =
        super.suppressedInspections + ASSOCIATION_NOT_MARKED_INSPECTION_NAME

    override fun getSuppressActions(element: PsiElement?, toolId: String): Array<SuppressQuickFix> = emptyArray()

    companion object {
        private const val ASSOCIATION_NOT_MARKED_INSPECTION_NAME = "AssociationNotMarkedInspection"
    }
}
