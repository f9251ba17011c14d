/*
 * Sets up the shared pojo attribute panel for building entities. It registers itself with the form
 * field factory, initializes from the selected tree node, and supplies entity-specific captions
 * for its property ids.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.action.creation.projection.FromPojoAttributePanel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.ui.CheckedTreeNode

class EntityFromPojoAttributePanel(
    selectedNode: CheckedTreeNode,
    project: Project,
    packageName: String,
    className: String?,
    tree: AttributesTree,
    initAttrNode: (PsiClass, CheckedTreeNode, (PsiField) -> Boolean, (CheckedTreeNode) -> Boolean) -> Unit
) : FromPojoAttributePanel(project, packageName, className, tree, initAttrNode) {

    /**
     * This block runs after the superclass constructor. The factory is pointed at this panel
     * before init(selectedNode) runs, so anything init reaches through the factory sees this
     * panel.
     */
    init {
        formFieldFactory.attributePanel = this
        init(selectedNode)
    }

    /**
     * The map is rebuilt on every read. Its keys are property ids and its values are localized
     * titles.
     */
    override val propertyIdToCaptionMap: Map<String, String>
        get() {
        return mapOf(
            "name" to EntityResourceBundle.title("field.name"),
            "attributeType" to EntityResourceBundle.title("attribute.type"),
            "existingClass" to EntityResourceBundle.title("class"),
            "classPackage" to EntityResourceBundle.title("packageName"),
            "className" to EntityResourceBundle.title("class.name"),
            "parent" to EntityResourceBundle.title("parent"),
            "idAttributes" to EntityResourceBundle.title("id")
        )
    }


}
