/*
 * Builds the children of a "referenced by" tree section for an entity class. Each attribute that
 * points to the class through an aggregate reference is traced back through non-aggregate
 * references until it reaches a class that nothing else points to. Each class found this way
 * becomes a child node, labelled with the arrow path that led to it. The class is held through a
 * smart pointer and is read only when children are requested.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

class AggregateRootReferencedBySection(
    project: Project,
    dataModelPsi: PsiClass
) : HStringSection(project, EntityResourceBundle.message("section.referencedBy.title"), JpaIcons.Relations.ReferenceBy) {

    /**
     * A smart pointer survives PSI reparsing; if the class is gone when the node expands, the
     * section shows no children.
     */
    private val dataModelRef: SmartPsiElementPointer<PsiClass> = SmartPointerManager.createPointer(dataModelPsi)
    override fun getChildrenImpl(): MutableCollection<AbstractTreeNode<*>> {
        val psiClass = dataModelRef.element ?: return mutableListOf()

        return JdbcTableHelper.getReferencedByAggRef(project, psiClass)
                .flatMap { refAggRef ->
                    getAggregateRootWithPath(refAggRef, "", linkedSetOf()).map {
                        // Each child pairs the original referencing member with the member found
                        // at the end of the chain and the path leading to it.
                        ReferenceToAggregateWithPathSection(project, refAggRef.member,
                            ReferenceAttributeSection.ReferenceType.REFERENCE_BY, it.second, it.first.member)
                    }
                }.toMutableList()
    }

    /**
     * The visited set is shared by every branch that starts from one top-level reference, so a
     * class reached along two branches yields its root only once.
     */
    private fun getAggregateRootWithPath(refAggRef: JdbcAttributePsi,
                                         text: String,
                                         visited: MutableSet<PsiClass>)
            : List<Pair<JdbcAttributePsi, String>> {

            // Stops on an already visited class so mutual non-aggregate references cannot recurse
            // forever.
            return if (!visited.add(refAggRef.psiClass)) listOf()
            else {
                val referencedByMappedCollection =
                    JdbcTableHelper.getReferencedNonAggregateReferences(project, refAggRef.psiClass)

                // A class that no non-aggregate association points to is treated as the aggregate
                // root ending this chain.
                if (referencedByMappedCollection.isEmpty()) listOf(refAggRef to text)
                else referencedByMappedCollection.flatMap { referencedMapped ->
                        val innerPath = "${referencedMapped.type.className}" +
                                "${if (text.isBlank()) "" else " -> $text"}"
                        // Each step prepends the attribute type's class name, so a blank text
                        // gives "A" and the next step turns it into "B -> A".
                        getAggregateRootWithPath(referencedMapped, innerPath, visited)
                    }
            }
    }

    /**
     * The section returns false for every file and element, so it never claims to contain one.
     */
    override fun contains(file: VirtualFile): Boolean = false

    override fun canRepresent(element: Any?): Boolean = false

}
