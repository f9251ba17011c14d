/*
 * Builds the "refers to" section of an entity: one reference node per attribute whose type is
 * itself an entity. JDBC attributes are kept only when they are aggregate references. The
 * companion builder is public so other nodes can build the same list.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferenceAttributeSection.ReferenceType.REFERENCE_TO
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiMember

class ReferenceToSection(project: Project, private val entityPsi: EntityPsi) : HStringSection(
        project,
        EntityResourceBundle.message("section.refersTo.title"),
        JpaIcons.Relations.ReferenceTo
) {
    override fun getChildrenImpl(): List<AbstractTreeNode<*>> {
        // Each expansion starts a fresh set, so what one expansion records does not carry into the
        // next.
        return createAttributeSections(project, entityPsi, mutableSetOf())
    }

    /**
     * Returning false means the section never matches an editor file or element, so selection
     * lookups do not land on it.
     */
    override fun contains(file: VirtualFile): Boolean = false
    override fun canRepresent(element: Any?): Boolean = false

    companion object {

        fun createAttributeSections(
                project: Project,
                entityPsi: EntityPsi,
                alreadyExistHierarchyEntities: MutableSet<String>
        ): List<AbstractTreeNode<*>> {
            val fqn = entityPsi.fqn
            // The entity's fqn is added before any children are made. The same mutable set is then
            // handed to every child section, so all of them share it.
            alreadyExistHierarchyEntities.add(fqn)

            // The sequence is lazy, and toList runs the filters and creates the nodes in one pass.
            return getAttributesMembers(entityPsi)
                    .map { ReferenceAttributeSection(project, it, REFERENCE_TO, alreadyExistHierarchyEntities) }
                    .toList()
        }

        private fun getAttributesMembers(entityPsi: EntityPsi): Sequence<PsiMember> {
            return collectAttributes(entityPsi).map { it.member }
        }

        /**
         * An attribute typed with an entity passes, unless it is a JDBC attribute that is not an
         * aggregate reference. For example, a JDBC field of entity type Customer with
         * isAggregateReference false is dropped, while a non-JDBC attribute of the same type is
         * kept.
         */
        private fun collectAttributes(entityPsi: EntityPsi): Sequence<EntityAttributePsi> {
            return entityPsi.allAttributes
                    .asSequence()
                    .filterIsInstance<EntityAttributePsi>()
                    .filter { it.type is Entity }
                    .filter {
                        when (it) {
                            is JdbcAttributePsi -> it.isAggregateReference
                            else -> true
                        }
                    }
        }
    }
}
