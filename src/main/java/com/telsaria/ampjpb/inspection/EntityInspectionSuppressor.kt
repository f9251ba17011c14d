/*
 * Suppresses a fixed list of inspections by tool id for every element, and offers no suppress
 * actions in the UI.
 */
package com.telsaria.ampjpb.inspection

import com.intellij.codeInspection.InspectionSuppressor
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.psi.PsiElement

open class EntityInspectionSuppressor : InspectionSuppressor {

    /**
     * Open so subclasses can replace the list of suppressed tool ids.
     */
    protected open val suppressedInspections: List<String> = listOf(MISSING_ID_INSPECTION_NAME,
            EQUALS_INSPECTION_NAME
    )

    override fun isSuppressedFor(element: PsiElement, toolId: String): Boolean {
        // The element is ignored, so a listed inspection is silenced in every file.
        return suppressedInspections.contains(toolId)
    }

    override fun getSuppressActions(element: PsiElement?, toolId: String): Array<SuppressQuickFix> {
        return emptyArray()
    }

    companion object {
        private const val MISSING_ID_INSPECTION_NAME = "JpaMissingIdInspection"
        private const val EQUALS_INSPECTION_NAME = "EqualsWhichDoesntCheckParameterClass"
    }
}
