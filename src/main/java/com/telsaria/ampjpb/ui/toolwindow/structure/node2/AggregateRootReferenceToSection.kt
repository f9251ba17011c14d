/*
 * Builds the tree section that lists the aggregate references reachable from one entity. Each
 * reference is shown as a child node labelled with the path that leads to it.
 * getAggregateReferenceToPath walks outward from the entity, and getAggRefs splits each entity's
 * entity-typed associations into aggregate and non-aggregate groups. Aggregate ones are emitted
 * with the current path, and non-aggregate targets are walked in turn with their class name added
 * to the path. One visited set is shared across the whole walk.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class AggregateRootReferenceToSection(
    project: Project,
    private val entityPsi: EntityPsi
) : HStringSection(project, EntityResourceBundle.message("section.refersTo.title"), JpaIcons.Relations.ReferenceTo) {

    override fun getChildrenImpl(): MutableCollection<AbstractTreeNode<*>> {
        // A fresh visited set is made on every children build, so each refresh walks the graph
        // again from the start with an empty path.
        return getAggregateReferenceToPath("", project, entityPsi, linkedSetOf())
            .map { aggRefToPath: Pair<JdbcAttributePsi, String> ->
                ReferenceToAggregateWithPathSection(
                    project, aggRefToPath.first.member,
                    ReferenceAttributeSection.ReferenceType.REFERENCE_TO, aggRefToPath.second, aggRefToPath.first.member
                )
            }
            .toMutableList<AbstractTreeNode<*>>()
    }

    private fun getAggregateReferenceToPath(
        text: String,
        project: Project,
        entityPsi: EntityPsi,
        visited: MutableSet<EntityPsi>
    ): List<Pair<JdbcAttributePsi, String>>{
        // add returns false for an entity that has already been walked, so each entity is expanded
        // at most once and cycles such as A -> B -> A end.
        if (!visited.add(entityPsi)) return listOf()

        val map = getAggRefs(entityPsi)

        // groupBy only creates keys that occur, so a missing group falls back to an empty list.
        val aggregates= map[true] ?: listOf()
        val mappedCollections = map[false] ?: listOf()

        return aggregates.map { Pair(it, text) }.plus(
            mappedCollections.flatMap { mappedCollectionTablePsi ->
                val innerPath = "${(if (text.isBlank()) "" else "$text -> ")}${mappedCollectionTablePsi.type.className}"
                getAggregateReferenceToPath(innerPath, project, mappedCollectionTablePsi.type as JdbcTablePsi, visited)
            })
    }

    // Entity associations grouped by whether they are aggregate references
    private fun getAggRefs(entityPsi: EntityPsi): Map<Boolean, List<JdbcAttributePsi>>{
        return entityPsi.allAttributes
            .asSequence()
            .filterIsInstance<JdbcAttributePsi>()
            .filter { attr -> attr.type is Entity && attr.mappingType == EntityAttribute.MappingType.ASSOCIATION }
            .groupBy { attr -> attr.isAggregateReference }
    }

    /**
     * This section claims no file and no element.
     */
    override fun contains(file: VirtualFile): Boolean = false

    override fun canRepresent(element: Any?): Boolean = false
}
