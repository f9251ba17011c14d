/*
 * Shows every chain of classes that reaches one data model class through non-aggregate references,
 * laid out top-down from a class with no further referrers. getChildrenImpl takes the class's
 * referrers, and getNonAggregateReferencesTreeUp climbs from each one, making the node built so
 * far the only child of a new reference node. visitingClasses is shared by that recursion. The
 * innermost node of each chain is a CurrentAggregateSection, which expands downward into the
 * class's own non-aggregate associations.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

class AggregateSection(
  project: Project,
  dataModelPsi: PsiClass
) : HStringSection(project,
  EntityResourceBundle.message("section.aggregate.title"),
  JpaIcons.Jdbc.aggregateRootIcon
) {

  /**
   * If the class is deleted, the pointer yields null and the section shows no children.
   */
  private val dataModelRef: SmartPsiElementPointer<PsiClass> = SmartPointerManager.createPointer(dataModelPsi)

  // Classes on the chain currently being built, so a cycle of references ends the chain.
  private val visitingClasses = mutableSetOf<Any?>()

  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
    val dataModelPsi = dataModelRef.element ?: return emptyList()
    // This one instance is the innermost child of every chain built below.
    val section = dataModelRef.element?.let { CurrentAggregateSection(project, it) }
    return JdbcTableHelper.getReferencedNonAggregateReferences(project, dataModelPsi)
      .flatMap { getNonAggregateReferencesTreeUp(it, section) }
  }

  private fun getNonAggregateReferencesTreeUp(
    dataModelPsi: JdbcAttributePsi,
    reference: AbstractTreeNode<*>? = null
  ): List<ReferenceAttributeSection> {
    val psiClass = dataModelPsi.psiClass
    // The class is removed again in finally, so the set holds only the path being climbed, and a
    // class reached by two different paths appears in both chains.
    visitingClasses.add(psiClass)
    try {
      val references = JdbcTableHelper.getReferencedNonAggregateReferences(project, psiClass)
        .filter { it.psiClass !in visitingClasses }
      val referenceSection = getReferenceSection(dataModelPsi, reference)
      // Nothing outside the current chain references this class, so this node is the top of its
      // chain and is returned directly.
      if (references.isEmpty()) {
        return listOf(referenceSection)
      }
      // Example: B references the data model, A references B, and nothing references A. The result
      // is one node for A, whose child is B, whose child is the current section.
      return references.flatMap { getNonAggregateReferencesTreeUp(it, referenceSection) }
    } finally {
      visitingClasses.remove(psiClass)
    }
  }

  private fun getReferenceSection(
    dataModelPsi: JdbcAttributePsi,
    child: AbstractTreeNode<*>? = null
  ) = object : ReferenceAttributeSection(
    project,
    dataModelPsi.member,
    ReferenceType.REFERENCE_BY,
    mutableSetOf()
  ) {
    // This list is fixed at creation, so the node has exactly the one child it was built with, or
    // none.
    private val childrenImpl = listOfNotNull(child)

    override fun getChildrenImpl() = childrenImpl
    override fun getMemberIcon(member: PsiMember): Icon = JpaIcons.Relations.ToMany
  }

  /**
   * This section matches no file and no element.
   */
  override fun contains(file: VirtualFile) = false
  override fun canRepresent(element: Any?) = false

  private class CurrentAggregateSection(
    project: Project,
    private val aClass: PsiClass
  ) : HSection<PsiClass>(project, aClass) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
      // Each node passes its children a copy of the set, so an entity is not expanded again
      // along its own path.
      val alreadyExistHierarchyEntities = mutableSetOf<String>()
      // PSI is read inside a read action. Sorting by the attribute's type class name gives
      // siblings a stable order.
      return runReadAction {
        JdbcTableHelper.getAllNonAggregateAssociations(
          JdbcTablePsi(aClass)
        )
          .map { it.member }
          .sortedBy { JdbcAttributePsi.getInstance(it).type.className }
          .map { AggregatesReferenceAttributeSection(project, it, alreadyExistHierarchyEntities) }
          .toList()
      }
    }

    override fun update(presentation: PresentationData) {
      presentation.presentableText = value.name
      presentation.addText(value.name, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
      // Building the icon reads PSI, so it runs in a read action.
      presentation.setIcon(runReadAction { value.getIcon(0) })
    }
  }
}
