package com.telsaria.ampsbb.mongo

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.creation.repository.CreateJpaRepositoryAction
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.structure.domain.MongoDocumentSection
import com.telsaria.ampsbb.structure.domain.MongoPersistenceSection
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class CreateMongoRepositoryAction(text: String) : CreateJpaRepositoryAction(text) {
    /**
     * The no-argument constructor is needed for reflective instantiation and supplies the default
     * text.
     */
    @Suppress("unused")
    constructor() : this(MainResourceBundle.message("spring.data.mongo.repository"))

    /**
     * Module comes from the event data and may be null.
     */
    override fun isSpringDataProject(project: Project, e: AnActionEvent): Boolean =
            HProjectUtils.isSpringDataMongoDbProject(project, e.getData(PlatformCoreDataKeys.MODULE))

    override fun isVisibleByProjectDependency(project: Project, module: Module?) =
            HProjectUtils.isSpringDataMongoDbProject(project, module)

    override fun getDomainType() = DomainEntityType.MONGODB

    /**
     * Applies only when the node's parent is a Mongo document section.
     */
    override fun checkParentNode(node: NodeDescriptor<*>?) =
            node?.parentDescriptor is MongoDocumentSection

    /**
     * Hidden on generic persistence unit nodes, shown on Mongo sections, otherwise the parent
     * decides.
     */
    override fun isNonIdeaViewVisibleAction(e: AnActionEvent) =
            when (e.getData(StructureKeys.STRUCTURE_NODE) as? NodeDescriptor<*>) {
                is PersistenceUnitSection ->
                    false
                is MongoPersistenceSection,
                is MongoDocumentSection ->
                    true
                else -> super.isNonIdeaViewVisibleAction(e)
            }

    companion object {
        const val ID = "com.telsaria.ampsbb.createMongoRepository"
    }
}
