/*
 * Detail panel for a node in the attribute tree, built on FromPojoAttributePanel. The constructor
 * links the form field factory back to this panel and then loads the given node.
 * propertyIdToCaptionMap gives localized captions for ids such as "name", the id that
 * errorDetailsFiled focuses. triggerCommit passes commits on to the property form.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.entity.AttributesTree
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.ui.CheckedTreeNode

@Suppress("UnstableApiUsage")
class AddAttributeFromDtoAttributePanel(
    selectedNode: CheckedTreeNode,
    project: Project, packageName: String, className: String?,
    tree: AttributesTree,
    initAttrNode: (PsiClass, CheckedTreeNode,
                   getPermittedAttrExtractor: (PsiField) -> Boolean,
                   getEnabledAttrNode: (CheckedTreeNode) -> Boolean) -> Unit

) : FromPojoAttributePanel(project = project, packageName = packageName, className = className, tree = tree, initAttrNode = initAttrNode) {

    init {
        // The factory must point at this panel before init(selectedNode) builds the fields.
        formFieldFactory.attributePanel = this
        init(selectedNode)
    }

    /**
     * The getter builds a new map on every access.
     */
    override val propertyIdToCaptionMap: Map<String, String>
        get() = mapOf(
            "name" to EntityResourceBundle.title("field.name"),
            "attributeType" to EntityResourceBundle.title("attribute.type"),
            "existingClass" to EntityResourceBundle.title("class"),
            "classPackage" to EntityResourceBundle.title("packageName"),
            "className" to EntityResourceBundle.title("class.name")
        )

    fun triggerCommit() {
        propertyForm.triggerCommit()
    }
}
