/*
 * Builds the Swing editors for each property of an entity-view attribute node and keeps the
 * attribute tree in step with them. createComponent maps a property id to a widget bound to the
 * form's value model, and returns null for ids it does not handle. A change of sub-class type
 * first refreshes the panel's form fields and then adds or removes child nodes under the selected
 * tree node. The parent combo offers only entity views whose mapped entity is the attribute's own
 * entity type.
 */
package com.telsaria.ampjpb.action.creation.projection.entityview

import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo
import com.telsaria.ampintellij.ui.setSelectedItemTyped
import com.telsaria.ampjpb.action.creation.mapping.IncludeType
import com.telsaria.ampjpb.action.creation.projection.AbstractAttributeFieldFactory
import com.telsaria.ampjpb.action.creation.projection.AttributeNodeModel
import com.telsaria.ampjpb.action.creation.projection.TypeSelectionField
import com.telsaria.ampjpb.action.creation.projection.UpdateAttrTreeNodeListener
import com.telsaria.ampjpb.action.creation.repository.EntityViewCreator
import com.telsaria.ampjpb.action.creation.repository.FqnComboBox
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.telsaria.ampjpb.ui.propertyform.FormPresentationModel
import com.telsaria.ampjpb.ui.propertyform.JFormHelper
import com.intellij.openapi.observable.util.whenStateChanged
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil

import javax.swing.JComponent
import javax.swing.tree.TreePath

class EntityViewAttributeFieldFactory(project: Project, searchScope: GlobalSearchScope?) : AbstractAttributeFieldFactory(project, searchScope) {

    override val includeType: IncludeType = IncludeType.PROJECTION

    override fun createComponent(presentationModel: FormPresentationModel<AttributeNodeModel>, propertyId: String): JComponent? {
        val model = presentationModel.getModel(propertyId)
        val buffering = presentationModel.triggerChannel
        val triggerCommit = Runnable{ presentationModel.triggerCommit() }
        val attributeNodeModel = presentationModel.bean as AttributeNodeModel
        when (propertyId) {
            "parent" -> {
                // A parent choice exists only for entity-typed attributes; for any other type no
                // component is returned.
                val entityClass = attributeNodeModel.entityAttribute.type as? Entity ?: return null
                val fqnComboBox = FqnComboBox()
                initParentEntityViewField(attributeNodeModel, entityClass, fqnComboBox)
                // The combo writes straight into the node model instead of going through the value
                // model, so no commit is triggered; choosing the leading null entry clears the
                // parent.
                fqnComboBox.whenStateChanged {
                    attributeNodeModel.parent = it.item as? String
                }
                return fqnComboBox
            }
            "classPackage" -> {
                val textFieldWithBrowseButton = SPackageNameReferenceEditorCombo(
                    attributeNodeModel.classPackage,
                    project,
                    "EntityViewAttributePanel.RecentPackageNameKey",
                    EntityResourceBundle.message("EntityPropertiesPanel.packageSelector.title")
                )
                // The editor's text field is bound to the value model so that its edits are
                // committed through triggerCommit.
                JFormHelper.bindAndInit(textFieldWithBrowseButton.textField, model, triggerCommit)
                return textFieldWithBrowseButton
            }
            "className" -> {
                return JFormHelper.createTextField(model, buffering, triggerCommit)
            }
            "name" -> {
                // The listener is given the panel's tree, which ties name changes to the tree
                // display.
                model.addModelValueChangeListener(UpdateAttrTreeNodeListener(attributePanel.tree))
                return JFormHelper.createTextField(model, buffering, triggerCommit)
            }
            "existingClassFqn" -> {
                val dtoClassField = createFqnField(project, attributeNodeModel, searchScope)
                JFormHelper.bindAndInit(dtoClassField, model, triggerCommit)
                return dtoClassField
            }
            "subClassType" -> {
                model.addModelValueChangeListener(UpdateAttrTreeNodeListener(attributePanel.tree))
                // Form fields are recomputed before the tree children are adjusted, so the form
                // matches the new type before the node's structure changes.
                model.addModelValueChangeListener {
                    attributePanel.updateFormFields(attributeNodeModel)
                    updateAttributeNodes(attributeNodeModel)
                }
                // An id attribute that is itself an entity may not be FLAT, so that option is
                // dropped. An entity-typed id therefore gets every SubDtoType except FLAT, while a
                // plain id gets all values.
                val types = if (attributeNodeModel.entityAttribute.isId && attributeNodeModel.entityAttribute.type is Entity) {
                    SubDtoType.values().filter { it != SubDtoType.FLAT }
                } else {
                    SubDtoType.values().toList()
                }
                return TypeSelectionField(model, types)
            }
            else -> {
                return null
            }
        }
    }

    /**
     * The error label is cleared first, so an earlier "select a type" message does not stay once a
     * type is chosen.
     */
    private fun updateAttributeNodes(attrNodeModel: AttributeNodeModel) {
        attributePanel.setErrorLabel(null)
        val tree = attributePanel.tree
        // Only entity-typed attributes have children to manage. Without one, or without a selected
        // node, nothing changes beyond clearing the error.
        val attrType = attrNodeModel.entityAttribute.type as? Entity ?: return
        val selectedNode = tree.selectedNode ?: return
        val newType = attrNodeModel.subClassType
        val childCount = selectedNode.childCount
        when (newType) {
            SubDtoType.EXIST_CLASS -> {
                // An existing class supplies its own structure, so any generated children are
                // removed and the node is marked checked.
                if (childCount != 0) {
                    selectedNode.removeAllChildren()
                    tree.repaint()
                    tree.updateUI()
                }
                selectedNode.isChecked = true
            }
            // With no type chosen, an error is shown and the children are left as they are.
            null -> {
                attributePanel.setErrorLabel(EntityResourceBundle.message("select.any.entity.view.type"))
            }
            else -> {
                // Children are built only when none exist, so switching between two generating
                // types keeps the current child nodes.
                if (childCount == 0) {
                    // only attributes of non-entity types are added as child nodes
                    attributePanel.dialog.initAttrNode(EntityPojoBean(attrType), selectedNode, { it.type !is Entity })
                    tree.expandPath(TreePath(selectedNode.path))
                    tree.repaint()
                    tree.updateUI()
                }
                // The dialog's creatable and updatable flags are reapplied to the id attributes;
                // both default to false when the dialog is not an EntityViewCreateDialog.
                EntityViewCreateDialog.setIdAttributes(
                    attributePanel.tree.selectedNode!!,
                    attributePanel.tree,
                    (attributePanel.dialog as? EntityViewCreateDialog)?.isCreatable?.get() ?: false,
                    (attributePanel.dialog as? EntityViewCreateDialog)?.isUpdatable?.get() ?: false
                )
            }
        }
    }

    /**
     * The combo holds a leading null and then the entity-view names mapped to this entity's fqn,
     * sorted by simple class name, and the stored parent is reselected. With views a.X→E, b.A→E
     * and c.B→F and entity E, the items are [null, b.A, a.X].
     */
    private fun initParentEntityViewField(model: AttributeNodeModel, entityClass: Entity, comboBox: FqnComboBox) {
        val selectedParent = model.parent
        val entityViewsToEntityMap: Map<String, String> = EntityViewCreator.getAllEntityViewsToEntityMap(project)
        comboBox.setItems(listOf(null) + entityViewsToEntityMap.filter { it.value == entityClass.fqn }
                                                                                                .keys
                                                                                                .sortedBy { ClassUtil.extractClassName(it) })
        comboBox.setSelectedItemTyped(selectedParent)
    }

}
