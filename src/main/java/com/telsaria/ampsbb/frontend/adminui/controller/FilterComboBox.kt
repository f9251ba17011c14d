/*
 * A combo box for picking a filter for the view model's entity, built on the view model's
 * filterItems list and selectedFilter. Each entry draws itself, and speed search matches entries
 * by class name. The plus action opens a SpecificationFilterCreateDialog fixed to the current
 * entity. It then turns the dialog's choices into a FilterItem.New and passes it to
 * setNewFilterItem.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampsbb.filter.jpa.SpecificationFilterCreateDialog
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.adminui.controller.operation.BaseCrudViewModel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiClass
import com.intellij.ui.ColoredListCellRenderer
import javax.swing.JList

class FilterComboBox(val vm: BaseCrudViewModel) : CrudComboBase<FilterItem>(vm.filterItems, vm.selectedFilter) {

    init {
        installSpeedSearch()
        renderer = object : ColoredListCellRenderer<FilterItem>() {
            override fun customizeCellRenderer(
                list: JList<out FilterItem>,
                value: FilterItem?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                // Swing can hand the renderer a null value when nothing is selected, so that case
                // is drawn as the None item.
                val item = value ?: FilterItem.None
                renderItem(item)
            }
        }
    }

    /**
     * Cls and New entries match on their class name; None returns null, so speed search never
     * matches it.
     */
    override fun getTextForSpeedSearch(item: FilterItem?): String? =
        when (item) {
            is FilterItem.Cls -> item.className
            is FilterItem.New -> item.model.className
            else -> null
        }

    override fun createAddAction(): AnAction {
        return object : MyPlusAction() {
            /**
             * update runs on a background thread and only reads vm.entity and the combo's enabled
             * flag.
             */
            override fun getActionUpdateThread() = ActionUpdateThread.BGT
            override fun update(e: AnActionEvent) {
                val entity = vm.entity
                // Adding is possible only while the combo is enabled and the view model has an
                // entity to build a filter for.
                e.presentation.isEnabled = isEnabled && entity != null
                e.presentation.text = SpringFrontendMessageBundle.message("create.filter.for", entity?.name ?: "")
            }

            override fun actionPerformed(e: AnActionEvent) {
                // The entity is read again because it may have been cleared since the last update.
                val entity = vm.entity
                if (entity == null) {
                    Logger.getInstance(javaClass).warn("Action performed when no entity selected")
                    return
                }
                val dialog = getSpecificationFilterCreateDialog(entity)
                // If the dialog is cancelled, the view model is left unchanged.
                if (!dialog.showAndGet()) return
                val model = dialog.createFilterModel()
                val generationLanguage = dialog.generationLanguage
                val selectedDirectory = dialog.selectedDirectory
                val newItem = FilterItem.New(model, generationLanguage, selectedDirectory)
                vm.setNewFilterItem(newItem)
            }

            private fun getSpecificationFilterCreateDialog(entity: PsiClass): SpecificationFilterCreateDialog {
                val dialog = SpecificationFilterCreateDialog(vm.project, vm.dirForElementCreation)
                dialog.setCreateResultOnOk(false)
                // requireNotNull throws when the entity has no qualified name, for example a local
                // or anonymous class. The require below throws if the dialog cannot select that
                // entity.
                val entityQName = requireNotNull(entity.qualifiedName)
                require(dialog.selectPojoBean(entityQName)) { "Could not select entity '$entityQName'" }
                // The entity field is disabled so the user cannot switch the filter to a different
                // entity.
                dialog.domainEntityField.isEnabled = false
                return dialog
            }
        }
    }
}

/**
 * Shorthand for testing whether an item is the None placeholder.
 */
fun FilterItem.isNone() = this is FilterItem.None
