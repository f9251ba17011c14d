/*
 * Records a REFERENCE_NAVIGATION event when Go to Declaration is invoked with the caret on a
 * reference contributed by the Amplicode Spring plugin. createAmplicodeActionEvent first filters
 * on the action type. resolveAmplicodeReferenceClass then finds the reference under the caret
 * inside a read action and keeps it only if it comes from the plugin. The event stores the action
 * place and that reference's class.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.impl.isFromAmplicodeSpringPlugin
import com.telsaria.ampsbb.bean.navigation.editor
import com.intellij.codeInsight.navigation.actions.GotoDeclarationAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.impl.PsiMultiReference

class AmplicodeReferenceNavigationRegistrar : AmplicodeActionEventRegistrar() {

    override fun createAmplicodeActionEvent(action: AnAction, event: AnActionEvent): Event? {
        if (action !is GotoDeclarationAction) {
            return null
        }

        // No plugin reference under the caret means no event for this navigation.
        val reference = resolveAmplicodeReferenceClass(event) ?: return null

        return Event(
            AmplicodeStatisticsEvents.REFERENCE_NAVIGATION,
            event.project,
            "reference.place" to event.place,
            "reference.class" to reference.javaClass.name
        )
    }

    private fun resolveAmplicodeReferenceClass(event: AnActionEvent): PsiReference? {
        // Without an editor there is no caret offset, so no reference can be found.
        val editor = event.editor ?: return null
        val dataContext = event.dataContext
        // PSI must be read under a read lock; compute runs the block holding it and returns the
        // block's result.
        return ReadAction.compute<PsiReference?, Throwable> {
            val currentFile = CommonDataKeys.PSI_FILE.getData(dataContext) ?: return@compute null
            val offset = editor.caretModel.offset
            val reference = currentFile.findReferenceAt(offset) ?: return@compute null

            // A PsiMultiReference bundles several references at one offset. The first whose class
            // belongs to the plugin is chosen, and null is returned if none does.
            if (reference is PsiMultiReference) {
                return@compute reference.references.firstOrNull {
                    isFromAmplicodeSpringPlugin(it.javaClass)
                }
            }

            if (isFromAmplicodeSpringPlugin(reference)) reference else null
        }
    }
}
