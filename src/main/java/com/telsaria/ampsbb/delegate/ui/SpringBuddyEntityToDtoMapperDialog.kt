/*
 * Dialog for choosing how an entity is mapped to a DTO, built on the shared
 * EntityToDtoMapperDialog with its own panel. The panel offers every DtoMappingType as a radio
 * choice and hides the mapper fields of the DTO field. It can also hide the mapping type group so
 * the preset choice cannot be changed. On every selection change, the panel shows a notice below
 * the form if the chosen library is missing from the context class's module, and then resizes the
 * dialog. Callers can push newly created MapStruct mappers into the combo box afterwards.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampintellij.ui.setSelectedItemTyped
import com.telsaria.ampjpb.action.creation.mapping.NewMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.mapping.modelmapper.ModelMapperUtil
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.completion.bean.injection.EntityToDtoMapperDialog
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.component.InfoWithIconPanel
import com.telsaria.ampjpb.ui.component.TextInfoPane
import com.telsaria.ampjpb.util.module
import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.util.ui.FormBuilder
import java.awt.event.ItemEvent
import javax.swing.JComponent

class SpringBuddyEntityToDtoMapperDialog(context: PsiClass,
                                         mapperModel: EntityToDtoMapperDialog.MapperModel,
                                         hideMappingTypeRadioGroup: Boolean = false,
                                         newElementDir: PsiDirectory? = null
) : EntityToDtoMapperDialog(context, mapperModel, newElementDir) {

  override val panel: MyPanel

  /**
   * The panel must be assigned before init(), because init() builds the content through
   * createCenterPanel, which reads the panel.
   */
  init {
    panel = MyPanel(context, mapperModel, hideMappingTypeRadioGroup)
    init()
  }


  /**
   * Assumes the MapStruct field wraps a ComboBox. After appending the new mappers it reselects the
   * model's mapper info, so the selection follows the model rather than the last item added.
   */
  fun addNewMapstructMappers(newMappers: List<NewMapperInfo>) {
    val comboBox = panel.mapStructComboBox.childComponent as ComboBox<Any>
    newMappers.forEach { comboBox.addItem(it) }
    comboBox.setSelectedItemTyped(mapperModel.mapperInfo)
  }

  override fun createCenterPanel(): JComponent = panel.create()

  inner class MyPanel(context: PsiClass, initialModel: EntityToDtoMapperDialog.MapperModel, private val lockMappingTypeSelection: Boolean = false) : Panel(context,
          initialModel) {

    private val notificationComponent = InfoWithIconPanel(TextInfoPane(""), AllIcons.ObjectBrowser.ShowLibraryContents)

    init {
      dtoField.isHiddenMapperFields = true
      mappingTypeField.setItems(DtoMappingType.values().toList())
      mappingTypeField.addSelectionChangedListener(object : RadioButtonPanel.SelectionChangedListener{
        override fun selectionChanged(itemEvent: ItemEvent, selectedValue: Any?) {
          updateNotificationComponent(selectedValue)
          updateSizeDialog()
        }
      })
      // Only the radio group is hidden, and its preselected value still drives the notice and the
      // result.
      if(lockMappingTypeSelection) {
        mappingTypeField.isVisible = false
      }
      // Sets the notice for the initial selection, since the listener fires only on later changes.
      updateNotificationComponent(mappingTypeField.selectedItem)
    }

    override fun addComponents(formBuilder: FormBuilder) {
      super.addComponents(formBuilder)
      formBuilder.addComponent(notificationComponent)
    }

    // shows a hint when the selected mapping library is not yet a dependency of the module
    fun updateNotificationComponent(selectedValue: Any?) {
      val div = selectedValue as? DtoMappingType

      // Because && binds tighter than ||, each library check runs only for its own mapping type,
      // and any other or null selection falls through to hiding the notice.
      if (div == DtoMappingType.MapStruct && !MapStructUtil.isMapStructProject(project, context.module()) ||
          div == DtoMappingType.ModelMapper && !ModelMapperUtil.isModelMapperProject(project, context.module())
      ) {
        notificationComponent.textPanel.text = EntityResourceBundle.message("add.dependency.message", div.name)
        notificationComponent.isVisible = true
        return
      }
      notificationComponent.isVisible = false
    }
  }
}
