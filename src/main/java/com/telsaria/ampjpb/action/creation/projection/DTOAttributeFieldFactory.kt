/*
 * Builds the Swing editor for each property of a DTO attribute node, choosing by property id and
 * binding each editor to that property's value model with a commit callback. Name and sub-DTO type
 * changes are pushed back into the attribute tree. A sub-DTO type change also refreshes the form
 * and rebuilds the selected node's children. The mapper combo listens to the existing-class
 * property, so picking a DTO class preselects a MapStruct mapper that already links it to the
 * entity.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.IncludeType
import com.telsaria.ampjpb.action.creation.mapping.MapperComboBoxWithAddButton
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.action.creation.mapping.NewMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.telsaria.ampjpb.ui.propertyform.FormPresentationModel
import com.telsaria.ampjpb.ui.propertyform.JFormHelper
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.tree.TreePath

class DTOAttributeFieldFactory(project: Project, scope: GlobalSearchScope? = null) : AbstractAttributeFieldFactory(project, scope) {
    override val includeType: IncludeType = IncludeType.DTO

    override fun createComponent(
        presentationModel: FormPresentationModel<AttributeNodeModel>, propertyId: String
    ): JComponent? {
        val valueModel = presentationModel.getModel(propertyId)
        val triggerChannel = presentationModel.triggerChannel
        // Shared by the bound editors so that each edit commits through the presentation model.
        val triggerCommit = Runnable { presentationModel.triggerCommit() }

        // Any property id not listed here yields null, so the form shows no editor for it.
        when (propertyId) {
            "nullable" -> return JFormHelper.createCheckBox(valueModel)
            "classPackage" -> {
                val targetPackageField = SPackageNameReferenceEditorCombo(
                    presentationModel.bean.classPackage,
                    project,
                    "DtoAttributePanel.RecentPackageNameKey",
                    EntityResourceBundle.message("EntityPropertiesPanel.packageSelector.title")
                )

                // The binding goes on the combo's inner text field, so the typed package name is
                // the value that reaches the model.
                JFormHelper.bindAndInit(targetPackageField.textField, valueModel, triggerCommit)

                return targetPackageField
            }

            "className" -> return JFormHelper.createTextField(
                valueModel,
                triggerChannel,
                triggerCommit
            )

            "name" -> {
                // The tree node label follows the typed name through this listener.
                valueModel.addModelValueChangeListener(UpdateAttrTreeNodeListener(attributePanel.tree))

                return JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit)
            }

            "existingClassFqn" -> {
                val dtoClassField =
                    createFqnField(project, presentationModel.bean, searchScope)
                JFormHelper.bindAndInit(dtoClassField, valueModel, triggerCommit)

                return dtoClassField
            }

            "mapperInfo" -> {
                // Mapper selection needs the attribute type to be an Entity whose PSI class sits
                // in a directory; otherwise no editor is produced. The directory goes to the
                // combo's add button, and the lambda supplies the entity bean used when a new
                // mapper is made.
                val attrEntity =
                    (presentationModel.bean.entityAttribute.type as? Entity) ?: return null
                val directory = attrEntity.psiClass?.containingFile?.containingDirectory ?: return null
                val mapperField = MapperComboBoxWithAddButton.create(project, directory) { EntityPojoBean(attrEntity) }
                mapperField.childComponent.renderer = MapperFieldRender()
                JFormHelper.bind(mapperField.childComponent as ComboBox<*>, valueModel, triggerCommit)

                // Preselect an existing mapper between the entity and the chosen DTO class
                presentationModel.getModel("existingClassFqn")
                    .addModelValueChangeListener { event ->
                        val existingDtoFqn = event.newValue?.toString() ?: return@addModelValueChangeListener
                        // The search covers the whole project scope, not searchScope. Only the
                        // first mapper found is preselected. If no mapper is found, or the new
                        // value is null, the current selection is kept.
                        val existingMapperClass = MapStructUtil.getAllMapperClassesBetween(
                            project, GlobalSearchScope.allScope(project), attrEntity.fqn, existingDtoFqn
                        ).firstOrNull() ?: return@addModelValueChangeListener

                        (mapperField.childComponent as ComboBox<MapperInfo>).selectedItem =
                            ExistingMapperInfo(existingMapperClass)
                    }

                return mapperField
            }

            "subClassType" -> {
                // The first listener refreshes the node label. The second reloads the form fields
                // for the new type and then rebuilds the node's children.
                valueModel.addModelValueChangeListener(UpdateAttrTreeNodeListener(attributePanel.tree))
                valueModel.addModelValueChangeListener {

                    attributePanel.updateFormFields(presentationModel.bean)
                    updateAttributeNodes(presentationModel.bean)
                }

                val entityAttribute = presentationModel.bean.entityAttribute
                // Attributes that are not JdbcAttributePsi, or whose flag is null, count as not
                // aggregate references.
                val isAggregateReference = when ((entityAttribute as? JdbcAttributePsi)?.isAggregateReference) {
                    true -> true
                    else -> false
                }
                val subDtoTypes = when (isAggregateReference) {
                    true -> SubDtoType.aggregateReferenceEntries
                    false -> SubDtoType.entityEntries
                }

                return TypeSelectionField(valueModel, subDtoTypes)
            }

            else -> return null
        }
    }

    /**
     * Clears any earlier error first. It does nothing if the attribute type is not an Entity or no
     * tree node is selected.
     */
    private fun updateAttributeNodes(attrNodeModel: AttributeNodeModel) {
        attributePanel.setErrorLabel(null)
        val attrEntity = (attrNodeModel.entityAttribute.type as? Entity) ?: return
        val selectedNode = attributePanel.tree.selectedNode ?: return
        val newType = attrNodeModel.subClassType
        val childCount = selectedNode.childCount
        when {
            // These types need no nested attributes, so existing children are dropped and the node
            // itself stays checked.
            newType == SubDtoType.ID || newType == SubDtoType.EXIST_CLASS -> {
                if (childCount != 0) {
                    selectedNode.removeAllChildren()
                    attributePanel.tree.repaint()
                    attributePanel.tree.updateUI()
                }
                selectedNode.isChecked = true
            }

            // With no type chosen, an error is shown and the children are left untouched.
            newType == null -> {
                attributePanel.setErrorLabel(EntityResourceBundle.message("select.any.dto.type"))
            }

            // Children are only built when the node has none. Switching from one nested type to
            // another therefore keeps the children already built for the first type.
            childCount == 0 -> {
                // For FLAT, only id attributes start checked. For other types, every attribute
                // whose type is not an Entity starts checked, so nested entity attributes start
                // unchecked.
                val isChecked = { it: EntityAttribute ->
                    when (newType == SubDtoType.FLAT) {
                        true -> it.isId
                        false -> it.type !is Entity
                    }
                }
                attributePanel.dialog.initAttrNode(
                    EntityPojoBean(attrEntity), selectedNode, isChecked
                )
                attributePanel.tree.expandPath(TreePath(selectedNode.path))
                attributePanel.tree.repaint()
                attributePanel.tree.updateUI()
            }
        }
    }

    /**
     * A null value means no mapper was chosen and is shown in gray text. A method is shown as
     * Class#method, and a new mapper is shown in green. The icon is only set for non-null values.
     */
    inner class MapperFieldRender : ColoredListCellRenderer<MapperInfo>() {
        override fun customizeCellRenderer(list: JList<out MapperInfo>, value: MapperInfo?, index: Int, selected: Boolean, hasFocus: Boolean) {
            if (value == null) {
                append("Mapping will be handled implicitly", SimpleTextAttributes.GRAY_ATTRIBUTES)
                return
            }

            when (value) {
                is MapperMethodInfo -> append("${value.className}#${value.psiMethod.name}")
                is ExistingMapperInfo -> append(value.className)
                is NewMapperInfo -> append(value.className, SimpleTextAttributes(0, JpbColor.GREEN))
            }
            icon = AllIcons.Graph.NodeSelectionMode
        }
    }

}
