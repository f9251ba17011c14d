/*
 * Renders rows of the DTO attribute checkbox tree. A DTO node shows a transfer icon and the DTO's
 * presentation class name. An attribute node shows an icon for its kind, its name, a greyed type
 * and, for entity types, the sub-class type in parentheses.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.util.getDtoPresentationClassName
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTree

open class DtoCheckboxTreeCellRenderer(
    val project: Project,
    opaque: Boolean = true,
    usePartialStatusForParentNodes: Boolean = true
) : CheckboxTree.CheckboxTreeCellRenderer(opaque, usePartialStatusForParentNodes) {

    override fun customizeRenderer(tree: JTree, value: Any, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
        // While the IDE is in dumb mode nothing is drawn, so rows stay empty until indexing
        // finishes.
        if (DumbService.isDumb(project)) return

        val userObject = (value as? CheckedTreeNode)?.userObject

        if (userObject is DtoTreeModel) {
            textRenderer.icon = JpaIcons.FILE_TRANSFER_TOOL_WINDOW
            // With no DTO class the row keeps only its icon.
            userObject.dtoClass?.let {
                textRenderer.append(getDtoPresentationClassName(it))
            } ?: return
        } else if (userObject is AttributeNodeModel) {
            val entityAttribute = userObject.entityAttribute
            val icon =
                when {
                    entityAttribute.isId -> JpaIcons.Persistence.Id

                    entityAttribute.type is Entity -> {
                        if (entityAttribute.isEmbedded) JpaIcons.Relations.Embedded
                        else if (entityAttribute.cardinality?.isToMany == true) JpaIcons.Relations.ToMany
                        else JpaIcons.Relations.ToOne
                    }

                    else -> JpaIcons.Persistence.StandardBasic
                }
            textRenderer.icon = icon

            textRenderer.append(userObject.name ?: "<unset name>")
            val collectionType = entityAttribute.collectionType
            val type = userObject.type
            // Entity collections show as collection and element class names, so a Set of Pet reads
            // "Set<Pet>"; every other type uses the name Fqn gives for the type's fqn.
            val typeName = if (type is Entity && collectionType != null) {
                collectionType.className + "<" + type.className + ">"
            } else {
                Fqn.ofFullName(type.fqn).getName(false)
            }
            textRenderer.append(" $typeName", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            if (type is Entity) {
                val subClassType = userObject.subClassType
                if (subClassType != null) {
                    textRenderer.append(" (", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                    textRenderer.append(subClassType.toString(), SimpleTextAttributes.GRAYED_ATTRIBUTES)
                    textRenderer.append(")", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }
        }
    }
}
