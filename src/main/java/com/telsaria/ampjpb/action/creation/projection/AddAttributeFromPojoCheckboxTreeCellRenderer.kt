/*
 * Checkbox tree renderer that picks an icon from the attribute kind: basic types get the standard
 * basic icon, collections the to-many icon, and anything else the to-one icon. Basic is tested
 * first, so it wins when both flags are true.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.entity.EntityFromPojoCheckboxTreeCellRenderer
import com.intellij.ui.CheckedTreeNode
import javax.swing.Icon

@Suppress("UnstableApiUsage")
open class AddAttributeFromPojoCheckboxTreeCellRenderer(
    opaque: Boolean = true,
    usePartialStatusForParentNodes: Boolean = true
) : EntityFromPojoCheckboxTreeCellRenderer(opaque, usePartialStatusForParentNodes) {

    override fun getIcon(treeNode: CheckedTreeNode, isBasicType: Boolean, isCollectionType: Boolean): Icon {
        return when {
            isBasicType -> JpaIcons.Persistence.StandardBasic
            isCollectionType -> JpaIcons.Relations.ToMany
            else -> JpaIcons.Relations.ToOne
        }
    }
}
