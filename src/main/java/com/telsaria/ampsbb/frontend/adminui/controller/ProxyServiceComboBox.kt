/*
 * Shows the proxy service choices of a CRUD view model, binding to the model's item list and
 * selected proxy service class. Each row is drawn with renderItem, and speed search matches on an
 * item's main text. The add action opens a service-only creation dialog and gives its model back
 * to the view model as a New item, so the class is described but not yet created.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampintellij.ui.dialog.takeIfOk
import com.telsaria.ampsbb.action.bean.component.CreateComponentDialog
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.adminui.controller.operation.BaseCrudViewModel
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.readAction
import com.intellij.ui.ColoredListCellRenderer
import javax.swing.JList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ProxyServiceComboBox(val vm: BaseCrudViewModel) :
    CrudComboBase<ProxyServiceClassItem>(vm.proxyServiceClassItems, vm.selectedProxyServiceClass) {

    init {
        installSpeedSearch()

        renderer = object : ColoredListCellRenderer<ProxyServiceClassItem>() {
            override fun customizeCellRenderer(
                list: JList<out ProxyServiceClassItem>, value: ProxyServiceClassItem?,
                index: Int, selected: Boolean, hasFocus: Boolean
            ) {
                // A null value is drawn as the None item instead of leaving the cell empty.
                val item = value ?: ProxyServiceClassItem.None
                renderItem(item)
            }
        }
    }

    override fun getTextForSpeedSearch(elem: ProxyServiceClassItem?): String? = elem?.mainText

    override fun createAddAction(): AnAction {
        return object : MyPlusAction(SpringFrontendMessageBundle.message("create.service")) {
            final override fun actionPerformed(e: AnActionEvent) {
                // Runs on the EDT with the combo's modality state, so the coroutine is still
                // dispatched when the combo sits inside a modal dialog.
                vm.coroutineScope.launch(Dispatchers.EDT + ModalityState.stateForComponent(this@ProxyServiceComboBox).asContextElement()) {
                    // The entity is read inside a read action. With an entity named Order, the
                    // class name is prefilled as OrderService; with no entity, the dialog keeps
                    // its own default.
                    val entityName = readAction { vm.entity?.name }
                    // With setCreateResultOnOk(false), only the dialog's model is used. A null
                    // from takeIfOk or createModel leaves the selection unchanged.
                    val model = CreateComponentDialog.serviceOnly(vm.project, vm.dirForElementCreation)
                        .also { entityName?.let { name -> it.className = name + "Service" } }
                        .apply { setCreateResultOnOk(false) }
                        .takeIfOk()
                        ?.createModel()
                    if (model != null) {
                        val newItem = ProxyServiceClassItem.New(model)
                        vm.setNewProxyServiceItem(newItem)
                    }
                }
            }
        }
    }

}
