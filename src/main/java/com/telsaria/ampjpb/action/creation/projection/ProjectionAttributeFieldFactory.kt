/*
 * Builds the Swing editors for the projection attribute form and keeps the attribute tree in step
 * with the chosen projection type. createComponent binds each editor to the property's value model
 * and to the commit trigger, and returns null for property ids it does not handle. Changes to
 * subClassType refresh the form fields and then call updateAttributeNodes. That method reshapes
 * the selected tree node's children according to the bean's subClassType.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo
import com.telsaria.ampjpb.action.creation.mapping.IncludeType
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.telsaria.ampjpb.ui.propertyform.FormPresentationModel
import com.telsaria.ampjpb.ui.propertyform.JFormHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.CheckedTreeNode
import javax.swing.JComponent
import javax.swing.tree.TreePath

class ProjectionAttributeFieldFactory(project: Project, searchScope: GlobalSearchScope?)
    : AbstractAttributeFieldFactory(project, searchScope) {

    override val includeType = IncludeType.PROJECTION

    override fun createComponent(presentationModel: FormPresentationModel<AttributeNodeModel>, propertyId: String): JComponent? {
        val model = presentationModel.getModel(propertyId)
        val triggerChannel = presentationModel.triggerChannel
        val triggerCommit = Runnable { presentationModel.triggerCommit() }

        // An unmatched property id falls through to the final return of null, so the caller gets
        // no editor for it.
        when (propertyId) {
            "classPackage" -> {
                val targetPackageField = SPackageNameReferenceEditorCombo(
                    presentationModel.bean.classPackage,
                    project,
                    "ProjectionAttributePanel.RecentPackageNameKey",
                    EntityResourceBundle.message("EntityPropertiesPanel.packageSelector.title")
                )
                // The binding is made on the combo's inner text field, but the whole combo is
                // returned so it can be laid out.
                JFormHelper.bindAndInit(targetPackageField.textField, model, triggerCommit)
                return targetPackageField
            }
            "className" -> return JFormHelper.createTextField(model, triggerChannel, triggerCommit)
            "existingClassFqn" -> {
                val projectionClassField = createFqnField(project, presentationModel.bean, searchScope)
                JFormHelper.bindAndInit(projectionClassField, model, triggerCommit)
                return projectionClassField
            }
            "subClassType" -> {
                model.addModelValueChangeListener(UpdateAttrTreeNodeListener(attributePanel.tree))
                // Within this listener the form fields are refreshed from the bean before the
                // selected node's children are rebuilt.
                model.addModelValueChangeListener{
                    attributePanel.updateFormFields( presentationModel.bean)
                    updateAttributeNodes(presentationModel.bean)
                }

                // FLAT is left out, so the selector offers every other SubDtoType.
                val types = SubDtoType.values().filter { it != SubDtoType.FLAT }
                return TypeSelectionField(model, types)
            }
        }
        return null
    }

    private fun updateAttributeNodes(attrNodeModel: AttributeNodeModel) {
        // Any earlier error is cleared first, so only the null-type branch below leaves a message
        // showing.
        attributePanel.setErrorLabel(null)
        val tree = attributePanel.tree
        // Only attributes whose type is an Entity are handled; for any other attribute the method
        // returns without touching the tree.
        val entity = attrNodeModel.entityAttribute.type as? Entity ?: return
        val selectedNode: CheckedTreeNode? = tree.selectedNode
        if (selectedNode == null) return
        val newType = attrNodeModel.subClassType
        val childCount = selectedNode.childCount
        when (newType) {
            SubDtoType.EXIST_CLASS -> {
                // The tree is repainted only when children were actually removed, but the node is
                // checked in either case.
                if (childCount != 0) {
                    selectedNode.removeAllChildren()
                    tree.repaint()
                    tree.updateUI()
                }
                selectedNode.isChecked = true
            }
            null -> {
                attributePanel.setErrorLabel(EntityResourceBundle.message("select.any.projection.type"))
            }
            else -> {
                // A node that already has children keeps them. For example, switching between two
                // non-EXIST_CLASS types on a node with 3 children returns here unchanged.
                if (childCount != 0) return
                // Children are built from the entity's attributes, and the filter skips attributes
                // whose own type is an Entity, so no nested entity nodes are added here.
                attributePanel.dialog.initAttrNode(EntityPojoBean(entity), selectedNode,
                    { attr -> attr.type !is Entity }
                )
                tree.expandPath(TreePath(selectedNode.path))
                tree.repaint()
                tree.updateUI()
            }
        }
    }
}
