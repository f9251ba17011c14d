/*
 * Removes from a Liquibase diff result the unexpected database objects that belong to JPA or JDBC
 * entities which the connection does not process. Entities are split lazily into processed ones,
 * supplied by the database manager, and unprocessed ones, found by a project-wide search and
 * matched by qualified name. Each filter pairs a database object class with a condition.
 * postProcessDiffResult fetches the unexpected objects of each filter's class and drops those the
 * condition accepts. Conditions map table and column names back to an unprocessed entity through
 * findEntity, isExcludeTable and isExcludeColumn, which subclasses may override.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import liquibase.diff.DiffResult
import liquibase.ext.intellij.database.connection.IntellijConnection
import liquibase.ext.intellij.diff.postprocess.ampl.DiffResultPostProcessor
import liquibase.structure.DatabaseObject
import liquibase.structure.core.Column
import liquibase.structure.core.ForeignKey
import liquibase.structure.core.Index
import liquibase.structure.core.PrimaryKey
import liquibase.structure.core.Table
import liquibase.structure.core.UniqueConstraint

abstract class DefaultDiffResultPostProcessor(
        protected val intellijConnection: IntellijConnection,
        protected val diffResult: DiffResult
) : DiffResultPostProcessor {
    /**
     * Tables and primary keys are judged by table name alone. Columns, foreign keys, unique
     * constraints and indexes are judged by their columns, so an index is dropped only when every
     * one of its columns maps to an unprocessed entity.
     */
    protected open val filters: List<DiffFilter<*>> = listOf(
            excludeByTableName<Table> { it.name },
            excludeByColumns<Column> { listOf(it) },
            excludeByColumns<ForeignKey> { it.foreignKeyColumns },
            excludeByColumns<UniqueConstraint> { it.columns },
            excludeByTableName<PrimaryKey> { it.table?.name },
            excludeByColumns<Index> { it.columns }
    )

    protected val project: Project = intellijConnection.project

    open val processedEntities: List<Entity> by lazy {
        IntellijDatabaseManager.getInstance(project)
                .collectEntitiesToProcess(intellijConnection)
    }

    /**
     * Computed once per instance and reads processedEntities, so a domain class whose qualified
     * name equals a processed entity's fqn is skipped. Classes that EntityUtil cannot convert are
     * dropped.
     */
    open val unprocessedEntities: List<Entity> by lazy {
        val allScope = GlobalSearchScope.allScope(project)
        val search = DomainEntitySearch.getInstance(project)
        search.getDomainClasses(DomainEntityType.JPA, allScope)
                .plus(search.getDomainClasses(DomainEntityType.JDBC, allScope))
                .filter { entityClass ->
                    processedEntities
                            .none { it.fqn == entityClass.qualifiedName }
                }
                .mapNotNull { EntityUtil.toSpecificEntity(it) }
    }

    /**
     * The unchecked cast holds because the objects come from getUnexpectedObjects for the same
     * filter's dbObjectClass.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun getObjectsToExclude(
            objects: Set<DatabaseObject>,
            filter: DiffFilter<*>,
            diffObjectType: DiffObjectType)
            = objects.filter { (filter.condition as ExcludeCondition<DatabaseObject>).isNeededExclude(it, diffObjectType) }

    override fun postProcessDiffResult() {
        // Also returns when there are no unprocessed entities, since all is true on an empty list.
        if (unprocessedEntities.all { it.table.isNullOrBlank() }) return

        for (filter in filters) {
          val unexpectedObjects = diffResult.getUnexpectedObjects(filter.dbObjectClass)
          val unexpectedObjectsToExclude = getObjectsToExclude(unexpectedObjects, filter, DiffObjectType.UNEXPECTED)
          diffResult.unexpectedObjects.removeAll(unexpectedObjectsToExclude)
        }
    }

    open fun isExcludeColumn(tableName: String,
                        columnName: String,
                        diffObjectType: DiffObjectType
    ): Boolean {
        val baseEntity = findEntity(tableName, unprocessedEntities) ?: return false

        // A match on the entity's own attributes is enough; otherwise the generator's table
        // attributes are searched for the column name.
        val attributeByColumnName = baseEntity.getAttributeByColumnName(columnName, true)

        if (attributeByColumnName != null)
                return true

        val liquibaseGenerator = intellijConnection.liquibaseGenerator
        val attributes = liquibaseGenerator.getTableAttributes(baseEntity)
        val tableAttribute = liquibaseGenerator.getAttributeByColumnName(baseEntity, attributes, columnName)
        return tableAttribute != null
    }

    open fun isExcludeTable(
            tableName: String,
            diffType: DiffObjectType
    ) = findEntity(tableName, unprocessedEntities) != null


    /**
     * An object whose table name is null is kept.
     */
    inline fun <reified T : DatabaseObject> excludeByTableName(crossinline getTableName: (T) -> String?): DiffFilter<T> =
            DiffFilter(T::class.java, object : ExcludeCondition<T> {
                override fun isNeededExclude(dbObject: T, diffType: DiffObjectType): Boolean
                        = isExcludeTable(getTableName(dbObject) ?: return false, diffType)
            })

    inline fun <reified T : DatabaseObject> excludeByColumns(crossinline getColumns: (T) -> List<Column>): DiffFilter<T> =
            DiffFilter(T::class.java, object : ExcludeCondition<T> {
                override fun isNeededExclude(dbObject: T, diffObjectType: DiffObjectType): Boolean {
                    val columns = getColumns(dbObject)
                    // A column without a table or a name keeps the whole object, because all is
                    // inline and return false exits isNeededExclude. An empty column list yields
                    // true, so such an object is excluded.
                    return columns.all {
                        val tableName = it.relation?.name ?: return false
                        val columnName = it.name ?: return false
                        // a column whose name contains a space excludes the whole object
                        if (columnName.contains(" ")) return true
                        isExcludeColumn(tableName, columnName, diffObjectType)
                    }
                }
            })

    interface ExcludeCondition<in T : DatabaseObject> {
        fun isNeededExclude(
                dbObject: T,
                diffObjectType: DiffObjectType
        ): Boolean
    }

    data class DiffFilter<T : DatabaseObject>(
            val dbObjectClass: Class<T>,
            val condition: ExcludeCondition<T>
    )

    enum class DiffObjectType {
        MISSING, CHANGED, UNEXPECTED
    }

    companion object {
        /**
         * Returns the first entity whose compareTable accepts the name, or null.
         */
        fun findEntity(tableName: String, entities: List<Entity>) =
                entities.find { it.compareTable(tableName) }
    }
}
