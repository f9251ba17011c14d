/*
 * Builds the Swing editor for one property of a PojoAttributeNodeModel, choosing it by the
 * property name, and links each editor back to the attribute tree and form held by attributePanel.
 * createComponent reads the property's value model and builds an IdPanel whose actions target the
 * tree's selected node. It returns the matching field, or null when the property is unknown or no
 * node is selected. A change of attribute type refreshes the form and calls updateAttributeNodes,
 * which removes or fills in the selected node's children. attributePanel must be assigned before
 * createComponent runs, because lateinit access throws until then.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo
import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampjpb.action.creation.entity.EntityFromPojoAttributeType
import com.telsaria.ampjpb.action.creation.entity.EntityFromPojoAttributeType.EXISTING_CLASS
import com.telsaria.ampjpb.action.creation.entity.EntityFromPojoAttributeType.TRANSIENT
import com.telsaria.ampjpb.action.creation.entity.EntityFromPojoCreationDialog
import com.telsaria.ampjpb.action.creation.entity.PojoAttributeNodeModel
import com.telsaria.ampjpb.action.creation.entity.UpdateAttrTreeNodeListener
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle.message
import com.telsaria.ampjpb.ui.entity.IdPanel
import com.telsaria.ampjpb.ui.entity.JpaEntityComboBox
import com.telsaria.ampjpb.ui.entity.ParentComboBox
import com.telsaria.ampjpb.ui.propertyform.FormFieldFactory
import com.telsaria.ampjpb.ui.propertyform.FormPresentationModel
import com.telsaria.ampjpb.ui.propertyform.JFormHelper
import com.telsaria.ampjpb.util.AttributeUtil
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.isCollectionType
import com.telsaria.ampjpb.util.isEntityType
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.psi.PsiField
import com.intellij.ui.CheckedTreeNode

import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import java.util.Collections

import javax.swing.JComponent
import javax.swing.tree.TreePath

class EntityFromPojoAttributeFieldFactory : FormFieldFactory<PojoAttributeNodeModel> {

    lateinit var attributePanel: FromPojoAttributePanel

    override fun createComponent(
        presentationModel: FormPresentationModel<PojoAttributeNodeModel>,
        propertyId: String
    ): JComponent? {
        val valueModel = presentationModel.getModel(propertyId)
        val triggerChannel = presentationModel.triggerChannel
        val triggerCommit = Runnable { presentationModel.triggerCommit() }
        val project = attributePanel.project
        val attributesTree = attributePanel.tree
        // Every IdPanel action targets this node, so with no selection the method returns null and
        // builds no editor.
        val selectedNode = attributesTree.selectedNode ?: return null
        val attributeNodeModel = presentationModel.bean
        // This panel is built on every call, but only the idAttributes branch returns it. The
        // attributeType and parent branches only use it inside their listeners.
        val idFieldsPanel = IdPanel(
            newIdSelectAction = { EntityFromPojoCreationDialog.onSelectNewId(selectedNode, attributesTree) },
            existingIdSelectAction = { EntityFromPojoCreationDialog.onSelectExistingId(selectedNode, attributesTree) },
            existingIdActionLink = { EntityFromPojoCreationDialog.existingIdActionLink(it, selectedNode, attributesTree, project, message("select.id.attributes")) }
        )

        when (propertyId) {
            PojoAttributeNodeModel::attributeType.name -> {
                valueModel.addModelValueChangeListener(UpdateAttrTreeNodeListener(attributesTree))
                valueModel.addModelValueChangeListener {
                    attributePanel.updateFormFields(attributeNodeModel)
                    updateAttributeNodes(attributeNodeModel)
                    // An existing-class or transient attribute always forces the existing-id radio
                    // on.
                    if (listOf(EXISTING_CLASS, TRANSIENT).contains(attributeNodeModel.attributeType)) {
                        idFieldsPanel.existingIdRadio.isSelected = true
                    }
                }
                // Every enum constant is offered, in declaration order.
                val types = EntityFromPojoAttributeType.values().toList()
                return TypeSelectionField(valueModel, types)
            }
            PojoAttributeNodeModel::existingClass.name -> {
                val entityClassField = JpaEntityComboBox(project)
                // Only project entities whose EntityPsi reports isPersistentEntity are listed.
                val persistentEntities = EntitySearch.getInstance(project).projectEntities.map {
                    EntityPsi.getInstance(it)
                }.filter { it.isPersistentEntity }
                entityClassField.setItems(persistentEntities)
                entityClassField.setSelectedItem(valueModel.value)
                entityClassField.addItemListener(object : ItemListener {
                    override fun itemStateChanged(event: ItemEvent) {
                        // A single combo change fires a DESELECTED event and a SELECTED event, and
                        // only SELECTED is handled, so each change is applied once.
                        if (event.stateChange == ItemEvent.SELECTED) {
                            // The "type" property and the form are updated before the value model
                            // receives the new item.
                            attributeNodeModel.propertiesPanel?.props?.setPropertyValue("type", event.item)
                            attributePanel.updateFormFields(attributeNodeModel)
                            valueModel.value = event.item
                        }
                    }
                })
                return entityClassField
            }
            PojoAttributeNodeModel::parent.name -> {
                val parentComboBox = ParentComboBox(project)
                parentComboBox.selectedItem = valueModel.value
                parentComboBox.addItemListener {
                    // This is false when nothing is selected or the parent's idAttributes is null
                    // or empty.
                    val hasIdAttributes = parentComboBox.selectedItemTyped?.idAttributes?.isNotEmpty() ?: false
                    idFieldsPanel.idActionLink.isEnabled = !hasIdAttributes
                    idFieldsPanel.existingIdRadio.isEnabled = !hasIdAttributes
                    idFieldsPanel.newIdRadio.isEnabled = !hasIdAttributes
                    // If the parent has id attributes, the id controls are disabled, existing-id
                    // is forced and this node's own id attributes are cleared. The link then lists
                    // the parent's id names, for example "id, code", and falls back to the default
                    // text for an empty name list.
                    idFieldsPanel.idActionLink.text = when {
                        hasIdAttributes -> {
                            idFieldsPanel.existingIdRadio.isSelected = true
                            EntityFromPojoCreationDialog.setIdAttributes(emptyList(), selectedNode, attributesTree)
                            parentComboBox.selectedItemTyped?.idAttributes?.map { it.name }?.takeIf { it.isNotEmpty() }?.joinToString(", ")
                                ?: IdPanel.existingIdDefaultText
                        }
                        else -> IdPanel.existingIdDefaultText
                    }
                }
                return parentComboBox
            }
            PojoAttributeNodeModel::classPackage.name -> {
                val targetPackageField = SPackageNameReferenceEditorCombo(
                    attributeNodeModel.classPackage,
                    project,
                    "EntityFromPojoAttributePanel.RecentPackageNameKey",
                    message("EntityPropertiesPanel.packageSelector.title"))
                JFormHelper.bindAndInit(targetPackageField.textField, valueModel, triggerCommit)
                return targetPackageField
            }
            PojoAttributeNodeModel::idAttributes.name -> return idFieldsPanel
            PojoAttributeNodeModel::className.name -> {
                val classNameField = JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit)
                // Each text change rebuilds "type" as an EntityModel from the typed name and the
                // node's current classPackage, then refreshes the form.
                classNameField.document.whenTextChanged {
                    attributeNodeModel.propertiesPanel?.props?.setPropertyValue("type", EntityModel(classNameField.text, attributeNodeModel.classPackage))
                    attributePanel.updateFormFields(attributeNodeModel)
                }
                return classNameField
            }
            PojoAttributeNodeModel::name.name -> {
                // Like attributeType, a name change is also reported to the tree through
                // UpdateAttrTreeNodeListener.
                valueModel.addModelValueChangeListener(UpdateAttrTreeNodeListener(attributesTree))
                return JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit)
            }
            else -> return null
        }

    }

    /**
     * The error label is cleared first, so a message only stays up while the type is still null.
     * The method does nothing for nodes without a psiField or whose field is not an entity type.
     */
    private fun updateAttributeNodes(attrNodeModel: PojoAttributeNodeModel) {
        attributePanel.setErrorLabel(null)
        val tree = attributePanel.tree
        val psiField = attrNodeModel.psiField ?: return
        if (!psiField.isEntityType) return
        tree.selectedNode?.let {
            val newType = attrNodeModel.attributeType
            val childCount = it.childCount
            if (listOf(EXISTING_CLASS, TRANSIENT).contains(newType)) {
                if (childCount != 0) {
                    // An existing-class or transient attribute keeps no nested nodes, and the node
                    // itself is checked.
                    it.removeAllChildren()
                    tree.repaint()
                    tree.updateUI()
                }
                it.isChecked = true
            } else if (newType == null) {
                attributePanel.setErrorLabel(message("select.any.entity.attribute.type"))
            } else {
                // Children are built only when the node has none. Switching between non-existing
                // types keeps the nodes already built, along with their check marks.
                if (childCount == 0) {
                    AttributeUtil.getReferencedClass(psiField)?.let { prClass ->
                        // Nested entity collections and the "id" attribute are left out of the child nodes
                        attributePanel.initAttrNode(
                            prClass,
                            it,
                            { nestedField: PsiField -> !nestedField.isCollectionType && nestedField.isEntityType ||  !nestedField.isEntityType}
                        ) { node: CheckedTreeNode -> ((node.userObject as? PojoAttributeNodeModel)?.name != "id") }
                    }
                    // The node is expanded so the newly added children are visible at once.
                    tree.expandPath(TreePath(it.path))
                    tree.repaint()
                    tree.updateUI()
                }
            }
        }

    }

    companion object {
        /**
         * Only the node's direct children are read. Children with no PojoAttributeNodeModel or no
         * psiField are skipped, as are fields for which getCollectionType is non-null. The list
         * keeps the children's tree order.
         */
        fun getPotentialIdAttributes(node: CheckedTreeNode): List<PsiField> = Collections.list(node.children())
            .mapNotNull { (it as? CheckedTreeNode)?.userObject }
            .mapNotNull { (it as? PojoAttributeNodeModel)?.psiField }
            .filter { EntityUtil.getCollectionType(it) == null }
    }
}
