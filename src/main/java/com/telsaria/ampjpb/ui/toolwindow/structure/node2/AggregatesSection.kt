/*
 * Lists an entity's non-aggregate associations as nodes that each expand, recursively, into their
 * target entity's associations. A set of fully qualified names, passed down the tree, records the
 * entities on the current path so that a link back to one of them is not expanded again.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiMember

class AggregatesSection (
  project: Project,
  private val entityPsi: EntityPsi
) : HStringSection(project,
  EntityResourceBundle.message("section.aggregates.title"),
  JpaIcons.Relations.Aggregate
){

  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
    // Each expansion starts a fresh set, so only this entity is on the path.
    return Companion.createAttributeSections(project, entityPsi, mutableSetOf())
  }

  companion object {
    fun createAttributeSections(
      project: Project,
      entityPsi: EntityPsi,
      alreadyExistHierarchyEntities: MutableSet<String> // fqn of hierarchy entity
    ): List<AbstractTreeNode<*>> {
      // This adds to the caller's set, which all siblings share. Example: Order links to Item, and
      // Item links back to Order. Order's set is {Order}; Item's node copies it and adds Item;
      // Item's link to Order finds Order in the set and stops.
      alreadyExistHierarchyEntities.add(entityPsi.fqn)
      return runReadAction {
        JdbcTableHelper.getAllNonAggregateAssociations(entityPsi)
          .map { it.member }
          .sortedBy { JdbcAttributePsi.getInstance(it).type.className }
          .map { AggregatesReferenceAttributeSection(project, it, alreadyExistHierarchyEntities) }
          .toList()
      }
    }
  }

  override fun contains(file: VirtualFile) = false
  override fun canRepresent(element: Any?) = false

}
