/*
 * Builds the "Data Sources" navigator section, which lists the Spring and Mongo data sources found
 * in the modules of its node scope. For each module it asks both managers for their data sources
 * and joins the two results. It then sorts everything by profile name and wraps each item in the
 * section node type for its kind.
 */
package com.telsaria.ampsbb.structure.datasource

import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.configuration.mongo.MongoDataSource
import com.telsaria.ampsbb.structure.configuration.mongo.MongoDataSourceManager
import com.telsaria.ampsbb.structure.configuration.mongo.MongoDatasourceSection
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class DataSourcesSection(
    project: Project,
    settings: ViewSettings,
    override val nodeScope: NodeScope
) : NavigatorSectionBase(
    project,
    "Data Sources",
    SpringIcons.Data.datasourcesIcon,
    settings,
    SpringBundle.message("datasources.title")
) {
    /**
     * Both managers are fetched from the project only on first use, once per section instance.
     */
    private val dataSourceManager: SpringDataSourceManager by lazy {
        SpringDataSourceManager.getInstance(project)
    }

    private val mongoDataSourceManager: MongoDataSourceManager by lazy {
        MongoDataSourceManager.getInstance(project)
    }

    /**
     * sortedBy is stable and puts a null profileName before any named profile, so profiles "prod",
     * null, "dev" end up ordered null, dev, prod. Ties keep module order, with Spring sources
     * ahead of Mongo ones from the same module.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = nodeScope.modules.asSequence()
        .flatMap {
            val fromSpringDsManager = dataSourceManager.collectDataSources(it)
            val fromMongoDsManager = mongoDataSourceManager.collectDataSources(it)

            fromSpringDsManager + fromMongoDsManager
        }
        .sortedBy { it.profileName }
        .mapNotNull {
            // Items that are neither Spring nor Mongo data sources map to null, and mapNotNull
            // drops them.
            when (it) {
                is SpringDataSource -> DataSourceSection(it, settings)
                is MongoDataSource -> MongoDatasourceSection(it, settings, nodeScope)
                else -> null
            }
        }
        .toList()
}
