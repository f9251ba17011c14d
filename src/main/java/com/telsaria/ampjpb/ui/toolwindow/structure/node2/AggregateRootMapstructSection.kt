/*
 * Lists, as tree nodes, the MapStruct mappers related to an entity and to the tables it reaches
 * through non-aggregate references. For each entity class, getMappers queries the mappers visible
 * in that class's resolve scope, wraps each one in a MapStructMapper and keeps only those related
 * to the class's type. The sequences stay lazy until toMutableSet collects them, and nodes that
 * compare equal collapse into one.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructMapper
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.util.toPsiType
import com.intellij.icons.AllIcons
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class AggregateRootMapstructSection(project: Project, val entity: JdbcTablePsi) :
    HStringSection(project, MainResourceBundle.message("mapstruct.mappers"), AllIcons.Actions.Diff) {
    override fun getChildrenImpl(): MutableCollection<AbstractTreeNode<*>> {
        // Reference types that are not JdbcTablePsi map to null and contribute no mapper search.
        val referenceTypeClasses = JdbcTableHelper.getAllTreeNonAggregateReferences(project, entity)
            .mapNotNull { (it.type as? JdbcTablePsi)?.psiClass }
        // mappers of the root entity come first, then those of its referenced tables
        return getMappers(entity.psiClass)
            .plus(referenceTypeClasses.asSequence().flatMap(this::getMappers))
            .toMutableSet()
    }

    private fun getMappers(entityPsiClass: PsiClass): Sequence<MapstructClassTreeNode> {
        // The type is built once per call, so every candidate mapper is tested against the same
        // PsiType.
        val psiType = entityPsiClass.toPsiType()
        return MapStructSearch.getInstance(project)
            .queryMapStructMappers(entityPsiClass.resolveScope)
            .map(::MapStructMapper)
            .filter {
                it.isRelatesToType(psiType)
            }
            .map {
                MapstructClassTreeNode(project, it.mapperPsiClass)
            }
    }

}
