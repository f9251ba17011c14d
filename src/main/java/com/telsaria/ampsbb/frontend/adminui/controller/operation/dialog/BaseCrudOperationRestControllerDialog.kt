/*
 * Builds the modal dialog shared by every CRUD REST operation kind, backed by one
 * CrudOperationViewModel. createDialog picks the concrete subclass for a method type and hands it
 * the mutable modality provider, which show fills in just before display. Subclasses lay out their
 * fields, using requestAndBasePathTextFields for the path row. Pressing OK waits for the view
 * model's pending updates before the dialog closes.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation.dialog

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.delegate.crud.CrudControllerMethodType
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.adminui.controller.controllerBasePathTextField
import com.telsaria.ampsbb.frontend.adminui.controller.disabled
import com.telsaria.ampsbb.frontend.adminui.controller.loadingIcon
import com.telsaria.ampsbb.frontend.adminui.controller.requestAndBasePathComments
import com.telsaria.ampsbb.frontend.adminui.controller.smiling
import com.telsaria.ampsbb.frontend.adminui.controller.operation.CrudOperationViewModel
import com.telsaria.ampsbb.frontend.adminui.controller.operation.ModalityStateProvider
import com.telsaria.ampsbb.frontend.adminui.controller.operation.modalityContextElement
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import kotlinx.coroutines.launch

abstract class BaseCrudOperationRestControllerDialog(
    project: Project,
    operationName: String = "",
    private val vm: CrudOperationViewModel
) : HDialogWrapper(project) {
    companion object {
        /**
         * The when is an expression over the enum, so a new CrudControllerMethodType value fails
         * compilation until it is mapped to a dialog here. It also assigns the provider that show
         * and doOKAction read.
         */
        fun createDialog(
            project: Project,
            viewModel: CrudOperationViewModel,
            type: CrudControllerMethodType,
            modalityStateProvider: ModalityStateProvider.Mutable
        ): BaseCrudOperationRestControllerDialog = when (type) {
            CrudControllerMethodType.GET_LIST ->
                GetListRestControllerDialog(project, viewModel)
            CrudControllerMethodType.GET_ONE ->
                GetOneRestControllerDialog(project, viewModel)
            CrudControllerMethodType.GET_MANY ->
                GetManyRestControllerDialog(project, viewModel)
            CrudControllerMethodType.CREATE ->
                CreateRestControllerDialog(project, viewModel)
            CrudControllerMethodType.PATCH ->
                PatchRestControllerDialog(project, viewModel)
            CrudControllerMethodType.PATCH_MANY ->
                PatchManyRestControllerDialog(project, viewModel)
            CrudControllerMethodType.DELETE ->
                DeleteRestControllerDialog(project, viewModel)
            CrudControllerMethodType.DELETE_MANY ->
                DeleteManyRestControllerDialog(project, viewModel)
            CrudControllerMethodType.CREATE_MANY ->
                CreateManyRestControllerDialog(project, viewModel)
            CrudControllerMethodType.UPDATE ->
                UpdateRestControllerDialog(project, viewModel)
        }.also { it.modalityStateProvider = modalityStateProvider }
    }

    init {
        title = SpringFrontendMessageBundle.message("new.crud.method.title", operationName)
        // Ties the view model's lifetime to the dialog, so disposing the dialog also disposes vm.
        Disposer.register(disposable, vm)
    }

    /**
     * Set only by createDialog; a dialog built directly must assign it before show or
     * doOKAction, or access throws.
     */
    lateinit var modalityStateProvider: ModalityStateProvider.Mutable

    override fun show() {
        // The lambda is evaluated each time a state is requested, not now, so it reads the
        // rootPane that exists while the dialog is displayed. With no root pane it falls back to
        // ModalityState.any().
        modalityStateProvider.provideState = {
            rootPane
                ?.let(ModalityState::stateForComponent)
                ?: ModalityState.any()
        }
        super.show()
    }

    protected fun Panel.requestAndBasePathTextFields() {
        row(SpringBundle.title("request.path")) {
            // The controller base path is shown read-only beside the editable per-operation path.
            // The editable field is bound to vm.operationResourcePath and takes the spare width.
            controllerBasePathTextField(vm).disabled()
            textField()
                .smiling()
                .bindText(vm.operationResourcePath)
                .resizableColumn()
            // No bottom gap, so the comments added next sit directly under the path row.
            bottomGap(BottomGap.NONE)
        }
        requestAndBasePathComments()
    }

    override fun doOKAction() {
        // Runs in the view model's scope with the provider's modality element as context, tying
        // the coroutine to the modality state that show set up.
        vm.coroutineScope.launch(
            modalityStateProvider.modalityContextElement
        ) {
            // Suspends until outstanding model updates finish, so the dialog is closed only after
            // the view model holds the latest input.
            vm.joinModelUpdates()

            super.doOKAction()
        }
    }

    /**
     * Puts the view model's loading indicator in the bottom area beside the dialog buttons.
     */
    override fun createSouthAdditionalPanel(): DialogPanel = panel {
        row {
            loadingIcon(vm)
        }
    }
}
