/*
 * Abstract project service that supplies the entities to compare with a database connection and
 * resolves a table name to one of them. Subclasses provide the entity list and changeset author.
 * The table lookup passes those entities' PSI classes to DomainEntitySearch and converts the match
 * through EntityUtil.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.liquibase.ns.ImplicitNamingStrategy
import com.telsaria.ampjpb.liquibase.ns.SpringImplicitNamingStrategy
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.project.Project

import liquibase.ext.intellij.database.connection.IntellijConnection

abstract class IntellijDatabaseManager(val project: Project) {
    abstract fun collectEntitiesToProcess(intellijConnection: IntellijConnection): List<Entity>

    /**
     * Searches the entity whose name of DB table fits to [tableName].
     * @param tableName the DB table name to look up.
     */
    open fun findEntityByTableName(intellijConnection: IntellijConnection, tableName: String): Entity? {
        val search = DomainEntitySearch.getInstance(intellijConnection.project)
        // collectEntitiesToProcess runs again on every lookup, and entities without a psiClass are
        // dropped before the search. When nothing matches, the method returns null before any
        // conversion.
        val foundEntityClass = search.findByTableName(
            collectEntitiesToProcess(intellijConnection).mapNotNull { it.psiClass },
            tableName
        ) ?: return null
        return EntityUtil.toSpecificEntity(foundEntityClass)
    }

    abstract val changeSetAuthor: String?

    open fun getImplicitNameStrategy(): ImplicitNamingStrategy = SpringImplicitNamingStrategy.getInstance(project)

    companion object {
        // Returns the first entity whose compareTable accepts the name, so list order decides
        // between duplicates. An empty list gives null.
        fun findEntity(tableName: String, entities: List<Entity>): Entity? =
            entities.firstOrNull { it.compareTable(tableName) }

        @JvmStatic
        fun getInstance(project: Project): IntellijDatabaseManager {
            return project.getService(IntellijDatabaseManager::class.java)
        }
    }
}
