/*
 * Binds a combo box to the view model's DTO items and selected DTO, and adds speed search, quick
 * preview and a plus action. Each selection change stores the selected item's PSI as a smart
 * pointer in the component's user data, where the quick preview action reads it. The plus action
 * opens a DTO creation dialog for the current entity and, on OK, turns the chosen mapping type
 * into a new item for the view model.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampintellij.ui.dialog.takeIfOk
import com.telsaria.ampintellij.util.PackageSuggestionUtils
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampsbb.action.QuickPreviewAction
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.adminui.controller.operation.BaseCrudViewModel
import com.telsaria.ampsbb.frontend.adminui.controller.operation.ClassItemBase
import com.telsaria.ampsbb.projection.SpringBuddyDtoCreateDialog
import com.telsaria.ampsbb.ui.xcombo.ComboBoxWithToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.ui.putUserData
import com.intellij.psi.PsiClass
import com.intellij.psi.createSmartPointer
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

class DtoComboBox(private val vm: BaseCrudViewModel) : CrudComboBase<DtoItem>(vm.dtoItems, vm.selectedDto) {
    init {
        installSpeedSearch()
        installQuickPreview()

        renderer = object : ColoredListCellRenderer<DtoItem>() {
            override fun customizeCellRenderer(
                list: JList<out DtoItem>,
                value: DtoItem?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                // A null value is the empty selection, shown as a grayed hint instead of an item.
                if (value == null) {
                    append(SpringFrontendMessageBundle.message("available.dtos.item"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
                } else {
                    renderItem(value)
                }
            }
        }
    }

    private fun installQuickPreview() {
        // Runs once at construction so the initial selection can be previewed before any item
        // event fires.
        updateQuickPreviewElement()

        addItemListener { updateQuickPreviewElement() }
    }

    private fun updateQuickPreviewElement() {
        // Items without PSI, such as mappers not yet created, or no selection at all, store null
        // and replace the previous element.
        this.putUserData(QuickPreviewAction.PSI_RENDERER_ELEMENT, selectedItemTyped?.navigatablePsi?.createSmartPointer())
    }

    /**
     * Matches on a class name where one exists; ModelMapper items use their fixed label, and
     * unsaved mappers use the DTO class name from their model.
     */
    override fun getTextForSpeedSearch(item: DtoItem?): String? = when (item) {
        is DtoItem.DomainEntity -> item.className
        is DtoItem.ModelMapper -> item.mainText
        is DtoItem.MapStruct,
        is DtoItem.CustomMapper -> (item as ClassItemBase).className
        is DtoItem.NewMapStruct,
        is DtoItem.NewCustomMapper -> (item as DtoItem.NewMapper).model.dtoModel.className
        null -> null
    }

    override fun createAddAction(): AnAction {
        return object : ComboBoxWithToolbar<DtoItem>.MyPlusAction() {
            /**
             * The update below only reads the view model's entity, so it runs on a background
             * thread.
             */
            override fun getActionUpdateThread() = ActionUpdateThread.BGT

            override fun update(e: AnActionEvent) {
                val entity = vm.entity
                // With no entity there is nothing to build a DTO for, so the action is disabled
                // and its label uses an empty name.
                e.presentation.isEnabled = entity != null
                e.presentation.text = SpringFrontendMessageBundle.message("create.dto.for", entity?.name ?: "")
            }

            override fun actionPerformed(e: AnActionEvent) {
                showCreateMapperDialog()
            }

            private fun showCreateMapperDialog() {
                val entity = vm.entity
                if (entity == null) {
                    // Covers the entity being cleared between the last update and the click.
                    thisLogger().warn("Action performed when no entity selected")
                    return
                }

                getDtoCreateDialog(entity).takeIfOk()?.let {
                    val dtoAndMapperModel = it.getDtoAndMapperModel()
                    // A null mapper model or mapping type falls to the else branch, so a dialog
                    // result with no mapper info becomes a NewMapStruct item.
                    val newItem = when (dtoAndMapperModel.mapperModel?.mapperInfo?.mappingType) {
                        DtoMappingType.Custom -> DtoItem.NewCustomMapper(dtoAndMapperModel)

                        DtoMappingType.ModelMapper -> DtoItem.ModelMapper(dtoAndMapperModel)

                        else -> {
                            DtoItem.NewMapStruct(dtoAndMapperModel)
                        }
                    }
                    vm.setNewDtoItem(newItem)
                }
            }

            private fun getDtoCreateDialog(entity: PsiClass) = object : SpringBuddyDtoCreateDialog(
                vm.project,
                vm.dirForElementCreation,
                true
            ) {
                init {
                    // Preselects the current entity as the source class before the dialog is
                    // shown.
                    selectPojoClass(entity, false)
                    setCreateResultOnOk(false)
                }

                // Suggests a package under the creation directory from the candidate names dto and
                // dtos.
                override fun findPackageName(): String =
                    PackageSuggestionUtils.suggestPackageName(directory, arrayOf("dto", "dtos"))
            }

        }
    }
}
