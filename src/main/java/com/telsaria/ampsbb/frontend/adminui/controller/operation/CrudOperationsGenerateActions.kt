/*
 * Defines an action that is shown only when the selected class is a Spring controller in a project
 * where Spring Data is available. When invoked, it opens a popup listing one item for every CRUD
 * controller method type. Because update runs on a background thread, the PSI and scope checks
 * stay off the UI thread.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.delegate.crud.CrudControllerMethodType
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.PsiElement

class CrudOperationsGenerateActions : AnAction(SpringFrontendMessageBundle.message("action.generate-crud-operations.text")) {
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = isAcceptable(e)
    }

    /**
     * The checks short-circuit in order: no selected class gives false, then the visibility
     * filter, then the controller check, then Spring Data availability in the file's resolve
     * scope.
     */
    private fun isAcceptable(e: AnActionEvent): Boolean {
        val psiClass = ActionUtils.getSelectedPsiClass(e) ?: return false

        return !ComponentVisibilityFilter.isNotAcceptable(psiClass.project)
                && BeanSearch.isController(psiClass)
                && isSpringDataProject(psiClass.containingFile)
    }

    private fun isSpringDataProject(psiElement: PsiElement): Boolean {
        return HProjectUtils.isSpringDataAvailable(psiElement.project, psiElement.resolveScope)
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The popup title reuses the action's presentation text, or an empty string when that text
        // is null.
        val title = e.presentation.text.orEmpty()
        PaletteItemsPopUp(title, getCrudOperationItems()).show(e)
    }

    /**
     * Unlike the palette contributor, this lists every CrudControllerMethodType entry without
     * filtering by module support.
     */
    private fun getCrudOperationItems(): List<CrudOperationItem> {
        return CrudControllerMethodType.entries.map { CrudOperationItem(it) }
    }
}
