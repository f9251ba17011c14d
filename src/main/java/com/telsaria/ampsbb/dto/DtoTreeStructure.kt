/*
 * Builds the child nodes shown under a DTO class in the structure tree and finds MapStruct mappers
 * related to it. createDtoChildren lists the mapped entity first, then each related mapper, then
 * one FieldNode per non-static field. FieldNode calls back into createDtoChildren for class-typed
 * fields, so the tree grows one level each time a node is expanded.
 */
package com.telsaria.ampsbb.dto

import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructMapper
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.util.findEntityFromDto
import com.telsaria.ampjpb.util.toPsiType
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScopeUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElementOfType

fun createDtoChildren(psiClass: PsiClass, settings: ViewSettings): List<AbstractTreeNode<*>> {
    val list = mutableListOf<AbstractTreeNode<*>>()
    val project = psiClass.project
    val entityClass = findEntityFromDto(psiClass)
    // Mappers are searched only when an entity was found; a class with no entity gets field nodes
    // only.
    if (entityClass != null) {
        list += RelatedClassNode.domainEntityNode(entityClass, settings)

        findMappersForDto(psiClass).forEach { mapperPsiClass ->
            list += RelatedClassNode.mapperNode(mapperPsiClass, settings)
        }
    }

    val uc = psiClass.toUElementOfType<UClass>()
    if (uc != null) {
        // Static fields are left out, so only instance fields appear, in declaration order.
        uc.fields.asSequence()
            .filter { !it.isStatic }
            .map { FieldNode(project, it, settings) }
            .forEach {
                list += it
            }
    }
    return list
}

private fun findMappersForDto(dtoClass: PsiClass): List<PsiClass> {
    val project = dtoClass.project
    // The DTO's use scope becomes a global scope, limiting the mapper query to where the DTO can
    // be used.
    val scope = GlobalSearchScopeUtil.toGlobalSearchScope(dtoClass.useScope, project)
    return MapStructSearch.getInstance(project).queryMapStructMappers(scope)
        .map { MapStructMapper(it) }
        .filter { it.isRelatesToType(dtoClass.toPsiType()) }
        .map { it.mapperPsiClass }
        .toList()
}
