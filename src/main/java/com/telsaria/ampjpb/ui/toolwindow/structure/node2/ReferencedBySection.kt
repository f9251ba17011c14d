/*
 * Builds the "referenced by" section of a class. It first lists every attribute of a project
 * production entity whose type fqn equals the class, then lists direct entity subclasses of
 * non-enum classes. Both groups become reference nodes that share one set of recorded fqns. The
 * order value 20 places the section among other OrderSection nodes.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampintellij.ui.structure.OrderSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferenceAttributeSection.ReferenceType.REFERENCE_BY
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.QueryUtil
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.util.FilteredQuery

class ReferencedBySection(
        project: Project,
        dataModelPsi: PsiClass
) : HStringSection(
        project,
        EntityResourceBundle.message("section.referencedBy.title"),
        JpaIcons.Relations.ReferenceBy
), OrderSection {

    /**
     * If the class is gone by the time the section expands, it shows no children.
     */
    private val dataModelRef: SmartPsiElementPointer<PsiClass> = SmartPointerManager.createPointer(dataModelPsi)

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val dataModelPsi = dataModelRef.element ?: return emptyList()

        return createAttributeSections(myProject, dataModelPsi, mutableSetOf())
    }

    companion object {
        fun createAttributeSections(
                project: Project,
                dataModelPsi: PsiClass,
                alreadyExistHierarchyEntities: MutableSet<String>):

                List<AbstractTreeNode<*>> {

            // A class without a qualified name, such as an anonymous or local class, yields no
            // children.
            val dataModelFqn = runReadAction { dataModelPsi.qualifiedName } ?: return emptyList()

            // The fqn is recorded before any child node is created, and all children receive this
            // same set.
            alreadyExistHierarchyEntities.add(dataModelFqn)
            val result = mutableListOf<AbstractTreeNode<*>>()

            // Nodes are added through the callback, so the returned list is not needed here.
            getAllRelatedByAttributes(dataModelPsi, project) {
                result.add(ReferenceAttributeSection(project, it, REFERENCE_BY, alreadyExistHierarchyEntities))
            }

            // Enums are skipped because they cannot be subclassed.
            if (!runReadAction { dataModelPsi.isEnum }) {
                // With checkDeep false, only direct inheritors are searched, across libraries as
                // well. They pass through uniqueByFqn, and only entities are kept. They are
                // appended after the attribute references.
                FilteredQuery(QueryUtil.uniqueByFqn(
                        ClassInheritorsSearch.search(dataModelPsi, GlobalSearchScope.allScope(project), false, true, false)))
                { EntityUtil.isEntity(it) }
                        .mapTo(result)
                        { ReferenceAttributeSection(project, it, REFERENCE_BY, alreadyExistHierarchyEntities) }
            }

            return result
        }

        // Collects attribute members (or, when needAttributeMembers is false, their distinct owning classes)
        // that reference the given class from project entities
        private fun getAllRelatedByAttributes(
                dataModelPsi: PsiClass,
                project: Project,
                needAttributeMembers: Boolean = true,
                onAttributeAction: (PsiMember) -> Unit):

                List<PsiMember> {

            // Only the default mode, attribute members, is used by this file. In that mode the
            // list is returned unchanged.
            val dataModelFqn = runReadAction { dataModelPsi.qualifiedName } ?: return emptyList()
            val entitySearch = DomainEntitySearch.getInstance(project)

            val result = mutableListOf<PsiMember>()

            // The whole scan, including every callback, runs inside one read action over
            // production sources only.
            runReadAction {
                entitySearch.getAllWrapEntities(GlobalSearchScopesCore.projectProductionScope(project))
                        .forEach {
                            it.attributes.forEach { attribute ->
                                if (attribute is EntityAttributePsi &&
                                        (attribute !is JdbcAttributePsi || attribute.isAggregateReference) &&
                                        attribute.type.fqn == dataModelFqn) {
                                    // A null member or class here throws, which ends the scan.
                                    val member = (if (needAttributeMembers) attribute.member else attribute.entity.psiClass)!!
                                    onAttributeAction(member)
                                    result.add(member)
                                }
                            }
                        }
            }

            return if (needAttributeMembers) {
                result
            } else {
                // With owning classes, duplicates collapse by qualified name. For example, two
                // attributes of Order that both reference Customer yield Order once.
                runReadAction { result.distinctBy { (it as? PsiClass)?.qualifiedName } }
            }
        }
    }

    /**
     * The sort key this section supplies through OrderSection.
     */
    override val order: Int = 20

    override fun contains(file: VirtualFile): Boolean = false
    override fun canRepresent(element: Any?): Boolean = false
}
