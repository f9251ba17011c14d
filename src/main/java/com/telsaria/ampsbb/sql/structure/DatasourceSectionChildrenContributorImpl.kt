/*
 * Builds the tree nodes shown under a data store section from a database structure model fetched
 * for that store's connection. getSections returns nothing for non-relational stores, for stores
 * not opted in (checked only when hasUltimateSubscription is true), or when DBeaverAccessible
 * reports the API unavailable. It then asks the project's DatasourceSchemaStorage for the model.
 * createSections flattens levels where it can: a single database shows its schemas directly, and a
 * schema with a null name shows its children directly.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.dbeaver.schema.model.Database
import com.telsaria.ampsbb.dbeaver.schema.model.Schema
import com.telsaria.ampsbb.dbeaver.util.getDbeaverCompatibleConnection
import com.telsaria.ampsbb.sql.schema.DatasourceSchemaStorage
import com.telsaria.ampsbb.sql.util.createChildrenSections
import com.telsaria.ampsbb.structure.domain.DataSourceSectionChildrenContributor
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

class DatasourceSectionChildrenContributorImpl : DataSourceSectionChildrenContributor {
    override fun getSections(project: Project, settings: ViewSettings, dataStore: DataStore): List<AbstractTreeNode<*>> {
        if (dataStore !is AbstractRdbmsStore) {
            return emptyList()
        }

        // The opt-in list in SqlSettings is consulted only under this condition; otherwise every
        // relational store proceeds.
        if (HProjectUtils.hasUltimateSubscription()) {
            val ids = SqlSettings.getInstance().state.useDbeaverDataSourceIds

            if (!ids.contains(dataStore.id)) {
                return emptyList()
            }
        }

        if (!DBeaverAccessible.accessible) {
            Logger.getInstance(DatasourceSectionChildrenContributorImpl::class.java).debug("DBeaver API is not accessible. Configure DBeaver.")

            return emptyList()
        }


        val dbProperties = dataStore.getDbProperties()

        // Properties that cannot be turned into a compatible connection produce no sections at
        // all.
        val dbConnection = dbProperties.getDbeaverCompatibleConnection()
            ?: return emptyList()

        val manager = project.service<DatasourceSchemaStorage>()

        val dbStructureModel = manager.getDbModel(dbConnection)

        // A null model, unlike an empty list, yields one CreateConnectionInDBeaverSection node;
        // the empty case is handled in createSections as NoDataSection.
        if (dbStructureModel == null) {
            return listOf(
                CreateConnectionInDBeaverSection(dataStore, project, settings)
            )
        }

        return createSections(dbStructureModel, project, dataStore, settings)
    }

    private fun createSections(dbStructureModel: List<Database>, project: Project, dataStore: DataStore, settings: ViewSettings): List<AbstractTreeNode<*>> {
        if (dbStructureModel.isEmpty()) {
            return listOf(NoDataSection(project, settings))
        }

        // Example: one database with schemas "public" and an unnamed one gives a SchemaSection for
        // "public" followed by the unnamed schema's own children, with no database node above
        // them.
        if (dbStructureModel.size == 1) {
            return dbStructureModel[0].schemas.flatMap { createSchemasSections(it, project, dataStore) }
        }

        return dbStructureModel.map { DatabaseSection(project, it, dataStore) }
    }

    private fun createSchemasSections(schema: Schema, project: Project, dataStore: DataStore): List<AbstractTreeNode<*>> {
        // Unnamed schemas are inlined here because SchemaSection dereferences the name with !! and
        // would throw.
        if (schema.name == null) {
            return schema.createChildrenSections(project, dataStore)
        }

        return listOf(SchemaSection(project, schema, dataStore))
    }
}
