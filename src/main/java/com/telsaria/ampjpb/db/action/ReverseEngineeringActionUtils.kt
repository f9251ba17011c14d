/*
 * Finds which configured relational data store a database table chosen in the IDE belongs to, and
 * lists the chosen tables. The search for the store first gathers the selected tables. It then
 * takes the data source's unique id from the first table. A project setting picks the lookup:
 * either IDE-backed stores matched by schema and catalog, or custom stores matched by id.
 */
package com.telsaria.ampjpb.db.action

import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.db.IdeaDataStore
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.intellij.database.dataSource.AbstractDataSource
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicMixinElement
import com.intellij.database.psi.DbDataSourceImpl
import com.intellij.database.psi.DbTable
import com.intellij.database.util.DasUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.psi.PsiElement

class ReverseEngineeringActionUtils {
    companion object {

        /**
         * Returns an empty list when the event carries no PSI element array; the selection is
         * filtered to DbTable instances only.
         */
        fun resolveDbTables(event: AnActionEvent): List<DbTable> {
            return (event.getData(LangDataKeys.PSI_ELEMENT_ARRAY) as? Array<PsiElement>)
                ?.filterIsInstance(DbTable::class.java)
                .orEmpty()

        }

        /**
         * Returns null when there is no project, no selected table, or no usable data source id.
         */
        fun getSelectedDataStore(event: AnActionEvent): AbstractRdbmsStore? {
            val project = event.project ?: return null
            val anyTable = resolveDbTables(event).firstOrNull() ?: return null

            val dataSource = anyTable.dataSource
            val delegate = (dataSource as? DbDataSourceImpl)?.delegate
            // The delegate must be both a RawDataSource and an AbstractDataSource to yield an id.
            val dataSourceId = (delegate as? RawDataSource)
                ?.let { delegate as? AbstractDataSource }
                ?.uniqueId ?: return null
            var realDbId = dataSourceId
            val permanentDataStore = DataSourceLoader.getInstance(project)
            val ideParser = JpaPluginProjectConfig.getState(project).reUseIdeaUltimateIntegration

            // With IDE integration on, the result of this branch is returned even when it is null,
            // so custom stores are not searched.
            if (ideParser) {
                val tableSchemaName = DasUtil.getSchema(anyTable)
                val tableCatalogName = DasUtil.getCatalog(anyTable)
                return permanentDataStore.reverseEngineeringDataStores
                    .filterIsInstance<IdeaDataStore>()
                    .filter { realDbId == it.dsUniqueId }
                    .firstOrNull { tableSchemaName == it.customSchemaName && (it.ideaDbName == null || it.ideaDbName == tableCatalogName) }
                    ?.let { it as? AbstractRdbmsStore }
            }

            // a table outside the current schema belongs to a store whose id carries the schema name
            ((anyTable.delegate as? BasicMixinElement)?.schema)?.takeIf { !it.isCurrent }
                ?.name
                ?.let { realDbId  = "${realDbId}_$it" }

            return permanentDataStore.customDataStores
                .filterIsInstance<AbstractRdbmsStore>()
                .firstOrNull { it.id == (realDbId) }

        }
    }
}
