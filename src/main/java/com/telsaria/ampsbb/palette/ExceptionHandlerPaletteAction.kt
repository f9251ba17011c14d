/*
 * A palette action for the exception-handler item that is shown only when the selected class is a
 * controller or carries a controller-advice annotation. Every check in `update` can only keep it
 * hidden.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.enp.PaletteItemActionGroup
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.hasOneOfAnnotations
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

class ExceptionHandlerPaletteAction : PaletteItemActionGroup.ItemAction(ExceptionHandlerPaletteItem()) {

    override fun update(e: AnActionEvent) {
        // Hidden first, so each early return below leaves the action disabled and invisible.
        e.presentation.setEnabledAndVisible(false)
        val psiClass = ActionUtils.getSelectedPsiClass(e) ?: return

        val project = psiClass.project
        if (ComponentVisibilityFilter.isNotAcceptable(project)) {
            return
        }

        // A class passes when `BeanSearch` reports it as a controller or when it has either advice
        // annotation; otherwise it stays hidden.
        if (!BeanSearch.isController(psiClass)
                && (!psiClass.hasOneOfAnnotations(
                                "org.springframework.web.bind.annotation.ControllerAdvice",
                                "org.springframework.web.bind.annotation.RestControllerAdvice"))) {
            return
        }

        e.presentation.setEnabledAndVisible(true)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // `update` runs on a background thread, where its PSI and annotation checks take place off
        // the UI thread.
        return ActionUpdateThread.BGT
    }

}
