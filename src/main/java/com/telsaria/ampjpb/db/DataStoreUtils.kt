/*
 * Turns an IDE database data source into the plugin's data stores, and creates data sources for a
 * DbType. Both store builders start from createDataStore, which makes the main IdeaDataStore from
 * the URL, driver class, user and stored password. They then add one store per extra schema, and
 * each such store keeps the main store's dsUniqueId and gets a currentSchema parameter.
 * createLocalDataSource finds a registered driver by the id table in getIdeaDriverId or else by
 * driver class. isSame uses dsUniqueId to tie each of these stores back to its data source.
 */
package com.telsaria.ampjpb.db

import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.credentialStore.OneTimeString
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.database.dataSource.DatabaseDriverManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasNamespace
import com.intellij.database.model.ModelFun
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicMateDatabase
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.openapi.project.Project
import com.telsaria.ampjpb.model.AbstractRdbmsStore

class DataStoreUtils {
    companion object {
        /**
         * With the project setting reUseIdeaUltimateIntegration off, this hands off to
         * createDataStores. Otherwise every visible schema of any database type gets its own store
         * after the main one. An unsupported URL gives an empty list.
         */
        fun createReverseEngineeringDataStores(
            project: Project,
            dataSource: LocalDataSource
        ): List<DataStore> {
            val projectState = JpaPluginProjectConfig.getState(project)
            if (!projectState.reUseIdeaUltimateIntegration) {
                return createDataStores(project, dataSource)
            }

            val mainDataStore = createDataStore(project, dataSource) ?: return emptyList()

            val allStores = mutableListOf<DataStore>(mainDataStore)

            val ideaSchemas = DbImplUtilCore
                .traverseVisibleObjects(dataSource)
                .filter(DasUtil.byKind(ObjectKind.SCHEMA))
                .filter(DasNamespace::class.java)

            // one extra store per visible schema
            val additionalDataStores = ideaSchemas.mapNotNull { ideaSchema ->
                val schemaName = ideaSchema.name
                // The catalog may be blank, and then the suffix holds only the schema part: schema
                // public in catalog shop gives _shop_public, and without a catalog it gives
                // _public.
                val ideaDbName = DasUtil.getCatalog(ideaSchema)
                val dsUniqueId = mainDataStore.dsUniqueId

                val dbAndSchemaNameSuffix =
                    (if (ideaDbName.isNullOrBlank().not()) "_$ideaDbName" else "") + "_$schemaName"

                val schemaDataStore = IdeaDataStore(
                    project,
                    "${dsUniqueId}_$dbAndSchemaNameSuffix",
                    "${mainDataStore.name}_$dbAndSchemaNameSuffix"
                )

                // Built from the main store's URL and type with currentSchema added. The URL is
                // present because createDataStore builds a store only from a data source that has
                // one.
                val additionalDbProperties =
                    DbProperties.create(mainDataStore.dbProperties.url!!, mainDataStore.dbProperties.type)
                additionalDbProperties.addParameter("currentSchema", schemaName)
                schemaDataStore.dbProperties = additionalDbProperties
                schemaDataStore.customSchemaName = schemaName
                // Set after construction to the main store's id so that isSame still links this
                // schema store to its data source.
                schemaDataStore.dsUniqueId = dsUniqueId
                if (ideaDbName.isNotEmpty()) {
                    schemaDataStore.ideaDbName = ideaDbName
                }

                schemaDataStore
            }

            allStores.addAll(additionalDataStores)

            return allStores
        }

        /**
         * Returns null when the data source has no URL, or when no DbType in allTypes(true) has a
         * urlPrefix that starts the URL. The password is loaded from the IDE credential store and
         * may be null.
         */
        private fun createDataStore(project: Project, dataSource: LocalDataSource): IdeaDataStore? {
            val dsUrl = dataSource.url ?: return null

            if (DbType.allTypes(true)
                    .none { dbType -> dbType.urlPrefix?.let { dsUrl.startsWith(it) } == true }
            ) {
                return null
            }

            val dbProperties = DbProperties.create(dsUrl, dataSource.driverClass)

            val dsUniqueId = dataSource.uniqueId

            val dsName = dataSource.name

            val mainDataStore = IdeaDataStore(project, dsUniqueId, dsName)
            val password = getDataSourcePassword(dataSource)
            mainDataStore.dbProperties = dbProperties
                .setUser(dataSource.username)
                .setPassword(password?.toString())

            return mainDataStore
        }

        /**
         * Extra stores are added only for PostgreSQL when no currentSchema is set and the type has
         * a startSeparator. Other data sources give just the main store, or an empty list when
         * createDataStore returns null.
         */
        fun createDataStores(project: Project, dataSource: LocalDataSource): List<CustomDataStore> {
            val mainDataStore = createDataStore(project, dataSource) ?: return emptyList()
            val dbProperties = mainDataStore.dbProperties

            val dsUrl = dbProperties.url ?: return emptyList()
            val dsUniqueId = mainDataStore.dsUniqueId

            val dsName = mainDataStore.name

            // Never null: DbProperties keeps a missing password as "".
            val password = dbProperties.password!!

            val allStores = mutableListOf<CustomDataStore>(mainDataStore)

            if (dbProperties.type == DbType.POSTGRES
                && dbProperties.currentSchema.isNullOrBlank()
                && dbProperties.type.startSeparator != null
            ) {

                val ideaSchemas = DbImplUtilCore
                    .traverseVisibleObjects(dataSource)
                    .filter(DasUtil.byKind(ObjectKind.SCHEMA))
                    .filter(DasNamespace::class.java)

                // schemas of the configured database, except its current schema
                val additionalDbSchemas = ideaSchemas
                    .filter { dasNamespace ->
                        when (val parentDatabase = dasNamespace.dasParent) {
                            is BasicMateDatabase -> {
                                // Only schemas whose parent is a BasicMateDatabase count, and the
                                // database name match ignores case.
                                parentDatabase.name.equals(dbProperties.databaseName, true)
                                        && ModelFun.getCurrentSchema(parentDatabase as BasicDatabase) != dasNamespace
                            }
                            else -> false
                        }
                    }
                    .toList()

                // Example: data source abc named Main with schema sales gives store id abc_sales
                // and name Main_sales, with the main store's user and password.
                additionalDbSchemas.forEach { dbSchema ->
                    val additionalDbProperties = DbProperties.create(dsUrl, dbProperties.type)
                    additionalDbProperties.addParameter("currentSchema", dbSchema.name)

                    val additionalDataStore = IdeaDataStore(
                        project,
                        "${dsUniqueId}_${dbSchema.name}",
                        "${dsName}_${dbSchema.name}"
                    )
                    additionalDataStore.customSchemaName = dbSchema.name
                    additionalDataStore.dsUniqueId = dsUniqueId
                    additionalDataStore.dbProperties = additionalDbProperties
                        .setUser(dataSource.username)
                        .setPassword(password)

                    allStores.add(additionalDataStore)
                }

            }


            return allStores
        }

        /**
         * Throws IllegalStateException when no registered driver matches the type.
         */
        fun createLocalDataSource(dbType: DbType): LocalDataSource {
            val databaseDriver = findDatabaseDriver(dbType)
                ?: throw IllegalStateException("Database driver '${dbType.driverClass}' not found")

            return databaseDriver.createDataSource(null)
        }

        private fun findDatabaseDriver(dbType: DbType): DatabaseDriver? {
            val drivers = DatabaseDriverManager.getInstance().drivers

            // Picks the first driver whose id equals the mapped IDE id. For types without a
            // mapping, it picks the first one with an equal driverClass.
            return drivers.firstOrNull {
                val ideaDriverId = getIdeaDriverId(dbType)

                if (ideaDriverId != null) {
                    it.id == ideaDriverId
                } else {
                    it.driverClass == dbType.driverClass
                }
            }
        }

        /**
         * Several types share one IDE driver id: all three HSQL variants map to hsqldb.local, and
         * both Oracle types map to oracle. Unlisted types return null.
         */
        private fun getIdeaDriverId(dbType: DbType): String? {
            return when (dbType) {
                DbType.MSSQL -> "sqlserver.ms"
                DbType.MSSQL_JTDS -> "sqlserver.jtds"

                DbType.MYSQL -> "mysql.8"
                DbType.MYSQL_51 -> "mysql"
                DbType.HSQL,
                DbType.HSQL_INMEMORY,
                DbType.HSQL_FILE -> "hsqldb.local"
                DbType.MARIA -> "mariadb"
                DbType.H2 -> "h2.unified"
                DbType.POSTGRES -> "postgresql"
                DbType.ORACLE, DbType.ORACLE_SID -> "oracle"
                DbType.DB2 -> "db2.11"
                else -> null
            }
        }

        /**
         * Only a LocalDataSource has its password loaded from DatabaseCredentials; any other
         * DasDataSource gets null.
         */
        fun getDataSourcePassword(info: DasDataSource): OneTimeString? {
            return if (info is LocalDataSource) {
                DatabaseCredentials.getInstance().loadPassword(info)
            } else {
                null
            }
        }
    }
}

/**
 * Matches a store whose id is this uniqueId, or an IdeaDataStore whose dsUniqueId is. So schema
 * stores such as abc_sales still match data source abc.
 */
fun DasDataSource.isSame(dataStore: AbstractRdbmsStore): Boolean {
    return this.uniqueId == dataStore.id
            || dataStore is IdeaDataStore && this.uniqueId == dataStore.dsUniqueId
}
