/*
 * Edit-source action for structure views that hides itself for certain selections. update first
 * lets the base action decide visibility and then only narrows it. The target is the first
 * navigatable in the selection, with PSI wrappers unwrapped to their POM target.
 */
package com.telsaria.ampjpb.action

import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.ide.actions.EditSourceAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.pom.Navigatable
import com.intellij.pom.PomTargetPsiElement

class StructureJumpToSourceAction : EditSourceAction() {

    override fun update(e: AnActionEvent) {
        super.update(e)
        if (e.presentation.isVisible) {
            val dataContext = e.dataContext
            // Either check below is enough to hide the action: an HSection set to navigate only by
            // double click, or a target that cannot navigate to source.
            val navigatable = findTargetForUpdate(dataContext) ?: return
            if (navigatable is HSection<*> && navigatable.isNavigateOnlyByDoubleClick) {
                e.presentation.isVisible = false
            }
            if (!navigatable.canNavigateToSource()) {
                e.presentation.isVisible = false
            }
        }
    }

    private fun findTargetForUpdate(dataContext: DataContext): Navigatable? {
        var navigatable = getNavigatables(dataContext)?.firstOrNull {
            it.canNavigate()
        }
        // Unwrapping lets the HSection and canNavigateToSource checks see the underlying target
        // rather than its PSI wrapper.
        if (navigatable is PomTargetPsiElement) {
            navigatable = navigatable.target as Navigatable
        }
        return navigatable
    }
}
