/*
 * Builds the data-access palette entries for the file being resolved. It adds one autowire item
 * for the `DataSource` type per data source that has no bean method, followed by an entity-manager
 * item. The `DataSource` class is looked up in the project's libraries, and the data sources come
 * from the project-level `SpringDataSourceManager`, scoped to the file's module.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.ampsbb.palette.bean.AutowireBeanItem
import com.telsaria.ampsbb.palette.bean.EntityManagerItem
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.ModuleUtil

class DataAccessPaletteContributor : BaseSpringPaletteContributor() {

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // Without a module nothing is searched, so even the entity-manager item is left out.
        val module = ModuleUtil.findModuleForFile(session.psiFile) ?: return emptyList()
        val project = module.project
        val datasource = project.findLibraryClass("javax.sql.DataSource")
        // If `DataSource` is not on the project's libraries, no autowire items are made and only
        // the entity manager is offered.
        val dsItems = if (datasource != null) {
            val datasourceManager = SpringDataSourceManager.getInstance(project)
            datasourceManager.collectDataSources(module)
                    .filter { it.beanMethod == null }
                    .map { AutowireBeanItem(datasource, "Data Access/Repositories", SpringIcons.Data.datasourcesIcon) }
        } else {
            emptyList()
        }
        val entityManager = EntityManagerItem(session.psiFile.project, "Data Access/Repositories")
        return dsItems + listOf(entityManager)
    }

}
