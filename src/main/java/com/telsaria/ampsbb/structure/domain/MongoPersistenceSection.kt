/*
 * Builds the "MongoDB" group node in the structure tree, listing each MongoDB domain class as a
 * MongoDocumentSection. The same ViewSettings instance is passed to every child. The group offers
 * the same filtered set of creation actions as its document nodes.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampintellij.ui.structure.ActionFilter
import com.telsaria.ampintellij.ui.structure.ActionFilterHolder
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.mapping.MapperCreationAction
import com.telsaria.ampjpb.action.creation.projection.CreateDtoAction
import com.telsaria.ampjpb.action.creation.projection.CreateProjectionAction
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampsbb.mongo.CreateMongoDocumentAction
import com.telsaria.ampsbb.mongo.CreateMongoRepositoryAction
import com.telsaria.ampsbb.structure.ScopedNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScopesCore

class MongoPersistenceSection(project: Project, val viewSettings: ViewSettings, override val nodeScope: NodeScope)
    : HStringSection(project, "MongoDB", JpaIcons.MongoDb.MongoDb, viewSettings), ScopedNode, ActionFilterHolder {

    /**
     * Searches only project production sources, so Mongo documents in test sources are not listed.
     * Each class found becomes its own document node.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return DomainEntitySearch.getInstance(project)
            .getDomainClasses(DomainEntityType.MONGODB, GlobalSearchScopesCore.projectProductionScope(project))
            .map { MongoDocumentSection(it, project, viewSettings) }
    }

    /**
     * Only these five creation actions are offered on the group node. Keeping this list in step
     * with MongoDocumentSection gives the group and its documents the same actions.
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

}
