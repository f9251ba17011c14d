package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMember
import javax.swing.Icon

class AggregatesReferenceAttributeSection (
  myProject: Project,
  reference: PsiMember,
  private val alreadyExistHierarchyEntities: MutableSet<String> // fqn of hierarchy entity
) : ReferenceAttributeSection(myProject, reference, ReferenceType.REFERENCE_TO, alreadyExistHierarchyEntities) {

  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
    // An unresolved target yields a leaf.
    val targetEntityClass = targetEntityClass ?: return emptyList()
    val targetEntityFqn = runReadAction { targetEntityClass.qualifiedName }
    // prevent from looping reference back to already existed hierarchy chain
    if (targetEntityFqn in alreadyExistHierarchyEntities) return emptyList()
    val entityPsi = JdbcTablePsi.getInstance(targetEntityClass)
    // Passing a copy of the set on lets the check above see the entities along this chain.
    return AggregatesSection.createAttributeSections(project, entityPsi, alreadyExistHierarchyEntities.toMutableSet())
  }

  override fun getMemberIcon(member: PsiMember): Icon = JpaIcons.Relations.ToMany
}
