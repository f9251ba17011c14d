/*
 * Represents one MongoDB document class in the structure tree. It adds repository, DTO and
 * MapStruct sections to the generic class node's children, and it limits which creation actions
 * the node offers. MongoPersistenceSection creates one of these nodes for each Mongo domain class
 * it finds.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampintellij.ui.structure.ActionFilter
import com.telsaria.ampjpb.action.creation.mapping.MapperCreationAction
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.projection.CreateDtoAction
import com.telsaria.ampjpb.action.creation.projection.CreateProjectionAction
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DtosSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.MapstructSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.RepositoriesSection
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.mongo.CreateMongoDocumentAction
import com.telsaria.ampsbb.mongo.CreateMongoRepositoryAction
import com.telsaria.ampsbb.structure.PsiClassSection
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.util.ClassUtil

class MongoDocumentSection(val document: PsiClass, project: Project, settings: ViewSettings)
    : PsiClassSection(project, document, settings) {

    /**
     * Only these five creation actions pass the filter for this node; the filter matches the one
     * in MongoPersistenceSection.
     */
    override val actionFilter: ActionFilter get() {
        return ActionFilter { action ->
            action is CreateMongoRepositoryAction
                    || action is CreateProjectionAction
                    || action is CreateDtoAction
                    || action is CreateMongoDocumentAction
                    || action is MapperCreationAction
        }
    }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val result = super.getChildrenImpl().toMutableList()

        // A class without a qualified name yields an empty list, which also drops the children
        // collected from super.
        val fqnClass = document.qualifiedName ?: return emptyList()
        // Repositories are listed only when the Spring Data Repository type resolves from project
        // libraries.
        if (HProjectUtils.isClassAvailableInLibraries(project, null, "org.springframework.data.repository.Repository")) {
            result += RepositoriesSection(myProject, fqnClass)
        }
        result += DtosSection(myProject, fqnClass)

        if (MapStructUtil.isMapStructAvailable(project, document.resolveScope)) {
            result += MapstructSection(myProject, document)
        }
        return result
    }

    /**
     * Does not call super, so the name, icon and location are all set here. For example,
     * "com.example.Order" shows as "Order" with the location " (com.example)".
     */
    override fun update(presentation: PresentationData) {
        presentation.presentableText = (value as PsiClass).name
        presentation.icon = AllIcons.Javaee.PersistenceEntity
        presentation.locationString = " (${ClassUtil.extractPackageName(document.qualifiedName)})"
    }
}
