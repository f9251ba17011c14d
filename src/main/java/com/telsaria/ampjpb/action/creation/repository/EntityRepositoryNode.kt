/*
 * Checkable tree node wrapping a PojoBean with editable names; the repository name defaults to the
 * class name followed by "Repository".
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampjpb.pojo.PojoBean
import com.intellij.ui.CheckedTreeNode

class EntityRepositoryNode(
    val entity: PojoBean
) : CheckedTreeNode() {
    var entityName: String = entity.className
    var repositoryName: String = entity.className + "Repository"
    var isSelected: Boolean = false
}
