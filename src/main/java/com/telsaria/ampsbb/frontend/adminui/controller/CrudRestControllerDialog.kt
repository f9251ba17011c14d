/*
 * Builds the modal dialog that gathers the settings for generating a CRUD REST controller. Every
 * field reads from and writes back to properties of CrudRestControllerViewModel, and some rows
 * also refresh through its change listeners. The view model is disposed together with the dialog.
 * On OK, the language choice is copied into the view model, and the dialog closes only after the
 * model's pending updates have been joined on its coroutine scope, under the modality state this
 * dialog supplies. renderItem formats list cells from a SimpleRenderableItem.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.ui.SourceLanguageRadioButtonPanelFactory
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.adminui.controller.operation.ModalityStateProvider
import com.telsaria.ampsbb.frontend.adminui.controller.operation.modalityContextElement
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.ui.classField
import com.telsaria.ampsbb.ui.bind
import com.telsaria.ampsbb.ui.packageField
import com.telsaria.ampsbb.ui.sourceRootCombo
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent
import kotlinx.coroutines.launch
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes

class CrudRestControllerDialog internal constructor(
    private val project: Project,
    private val vm: CrudRestControllerViewModel,
    private val modalityStateProvider: ModalityStateProvider.Mutable
) : HDialogWrapper(project) {

    private val languageRadioButton = SourceLanguageRadioButtonPanelFactory.getRadioButtonPanel(project)

    init {
        title = SpringFrontendMessageBundle.message("dialog.creation.crud.title")
        // Supplied as a lambda so the state is computed when it is asked for, and it falls back to
        // ModalityState.any() while no root pane exists yet.
        modalityStateProvider.provideState = {
            rootPane?.let { ModalityState.stateForComponent(it) } ?: ModalityState.any()
        }
        // Ties the view model's lifetime to the dialog's disposable, so the view model is disposed
        // when the dialog is.
        Disposer.register(this.disposable, vm)
        // Runs last because it builds the panels, which read the view model and the language panel
        // set up above.
        init()
    }

    override fun createCenterPanel(): JComponent = panel {
        repositoryComboBox(vm)
        dtoComboBox(vm)
        controllerClassField()
        separator()
        requestAndBasePathTextFields()
        listFilterComboBox(vm)
        proxyServiceComboBox(vm)
        paginationCheckBox(vm)
        separator()
        sourceRootComboBox()
        packageField()
        // The language choice is shown only when the factory's panel reports that it should be
        // added.
        if (languageRadioButton.shouldBeAdded()) {
            languageRadioButton()
        }
        // When the panel applies its bindings, the view model is notified.
        onApply(vm::notifyViewApplied)
    }

    private fun Panel.controllerClassField() = row(SpringFrontendMessageBundle.title("controller.class")) {
        classField(project)
            .bindText(vm.controllerName)
            .smiling()
            .validationOnApply { vm.classNameValidationInfo.get() }
    }

    private fun Panel.requestAndBasePathTextFields() {
        row(SpringBundle.title("request.path")) {
            // The completion list starts with the current endpoint items and is replaced each time
            // that property changes.
            controllerBasePathTextField(vm).applyToComponent {
                val endpointItems = vm.endpointCompletionItems
                setItems(endpointItems.get())
                endpointItems.afterChange {
                    setItems(it)
                }
            }
            textField()
                .smiling()
                .bindText(vm.controllerResourcePath)
                .resizableColumn()
        }.bottomGap(BottomGap.NONE)

        // The row above has no bottom gap, so these comments sit directly under the path fields.
        requestAndBasePathComments()
    }

    private fun Panel.sourceRootComboBox() {
        row(MainResourceBundle.title("source.root")) {
            // The items passed are the value held at build time, and the selection is bound to
            // selectedSourceRoot.
            sourceRootCombo(project, vm.controllerSourceRootItems.get())
                .bindItem(vm.selectedSourceRoot)
                .smiling()

            disableRowOnLongLoading(vm)
        }
        sourceRootInfo()
    }

    private fun Panel.sourceRootInfo() = row("") {
        // The 55 is the maximum line length for wrapping the warning text, and the row is visible
        // only while vm.isNotSpringWebProject holds.
        text(
            "<icon src='AllIcons.General.Warning'>&nbsp;" +
                SpringFrontendMessageBundle.message("validation.spring.web.not.found"), 55
        ).smiling()
        visibleIf(vm.isNotSpringWebProject)
    }

    private fun Panel.packageField() = row(MainResourceBundle.title("package")) {
        // The field starts from the package held in the view model and is then bound to it for
        // later edits.
        packageField(
            project,
            "com.telsaria.ampsbb.frontend.adminui.controller.SelectEntityDialog",
            vm.controllerPackage.get()
        ).smiling()
            .bind(vm.controllerPackage)
    }

    private fun Panel.languageRadioButton() {
        row(MainResourceBundle.message("elementCreationDialog.scaffoldingLanguage")) {
            cell(languageRadioButton)
        }
    }

    override fun createSouthAdditionalPanel(): DialogPanel {
        return panel {
            row { loadingIcon(vm) }
        }
    }

    override fun doOKAction() {
        // The language is read straight from the radio panel here because it is not bound through
        // the DSL like the other fields.
        vm.language = languageRadioButton.sourceLanguage()
        languageRadioButton.postProcess()

        // Closing is deferred until the view model's pending updates finish, and the coroutine
        // runs with the modality state provided in init.
        vm.coroutineScope.launch(modalityStateProvider.modalityContextElement) {
            vm.joinModelUpdates()
            super.doOKAction()
        }
    }
}

internal fun ColoredListCellRenderer<*>.renderItem(item: SimpleRenderableItem) {
    icon = item.icon
    val mainText = item.mainText
    // A space follows the main text only when it exists. An item with main text Foo and gray text
    // bar renders as "Foo bar", and one without main text shows only "bar" in gray.
    if (mainText != null) {
        append(mainText, item.mainTextAttributes)
        append(" ")
    }
    item.grayText?.let {
        append(it, SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
}
