/*
 * Palette entry for one CRUD controller method type. It builds a view model in the background and
 * shows a configuration dialog. If the user confirms, it saves the chosen settings and starts
 * creating the operation in the controller. The flow runs in a coroutine on the EDT, and view
 * model preparation shows a cancellable progress indicator.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampsbb.delegate.crud.CrudControllerMethodType
import com.telsaria.ampsbb.frontend.adminui.controller.runOperationControllerCreationTask
import com.telsaria.ampsbb.frontend.adminui.controller.operation.dialog.BaseCrudOperationRestControllerDialog
import com.telsaria.ampsbb.palette.RequestHandlingPaletteContributor
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.PsiClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CrudOperationItem(val type: CrudControllerMethodType) :
    ControllerItem(RequestHandlingPaletteContributor.REQUEST_HANDLING, type.icon) {

    override fun getCaption(): String
        = type.itemName

    /**
     * Wraps the extra text in parentheses with a leading space, so "X" becomes " (X)". No
     * additional text gives null.
     */
    override fun getGrayText(): String?
        = type.additionalText?.let { " (${it})" }

    override fun actionPerformed(
        project: Project,
        controller: PsiClass,
        insertToCaretPosition: Boolean,
    ) {
        // A new scope is made for each action. Because launch returns at once, the caller does not
        // wait for the dialog.
        with(CoroutineScope(Dispatchers.EDT)) {
            launch { doActionPreformed(project, controller, insertToCaretPosition) }
        }
    }

    private suspend fun doActionPreformed(
        project: Project,
        controller: PsiClass,
        insertToCaretPosition: Boolean,
    ) {
        // The view model and the dialog share this one provider, which starts at
        // ModalityState.any().
        val modalityStateProvider = ModalityStateProvider.Mutable { ModalityState.any() }

        val vm = withBackgroundProgress(project, "Preparing '$caption' dialog", cancellable = true) {
            RAOperationViewModelFactory.createRAControllerViewModel(
                project, controller, type, modalityStateProvider
            )
        }

        val isOk = BaseCrudOperationRestControllerDialog
            .createDialog(project, vm, type, modalityStateProvider)
            .showAndGet()
        // Cancelling the dialog ends the flow here, so nothing is saved or generated.
        if (!isOk) return

        // Settings are saved before creation starts, so they are kept even if the creation task
        // fails.
        CrudOperationsStateConfig.getInstance(project).saveSettings(vm)
        vm.runOperationControllerCreationTask(controller, type, insertToCaretPosition)
    }


    override fun getPremPlace(): PremPlace
        = PremPlace.CRUD
}
