/*
 * Resolves database tables to entities and gathers the entities a Liquibase diff compares against.
 * collectEntitiesToProcess reads the persistence unit, module and diff scope from a
 * JpaLiquibaseGenerationContext and collects matching entities through collectEntities. In
 * Hibernate Envers projects it adds audit entities, and it caches the result per unit, module and
 * scope until PSI changes. findEntityByTableName falls back, in Envers projects, to the revision
 * entity or to an audit entity that wraps the entity whose table the audit table mirrors.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.liquibase.action.DiffScope
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.audit.AuditEntity
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.service.EnversService
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import liquibase.ext.intellij.database.connection.IntellijConnection

/**
 * Extends [IntellijDatabaseManager] with JPB support:
 * - finds entity by table name for revision entities / audit tables
 * - overrides default changeSetAuthor
 * - collects entities to process for the persistence unit and diff scope, including audit entities
 */
class JpbIntellijDatabaseManager(
        project: Project
) : IntellijDatabaseManager(project) {

    private val enversService = EnversService.getInstance(project)

    /**
     * Returns the configured liquibaseAuthor as stored, which may be null or blank.
     */
    override val changeSetAuthor: String?
        get() {
        val configState: JpaBuddyIdeaProjectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)
        return configState.liquibaseAuthor
    }

    override fun findEntityByTableName(intellijConnection: IntellijConnection, tableName: String): Entity? {
        val entity = super.findEntityByTableName(intellijConnection, tableName)
        // This fallback runs only when the base lookup finds nothing in an Envers project. A name
        // equal to the revision entity's table, ignoring case, yields that entity. A name with the
        // configured audit prefix and suffix is stripped and the base entity is wrapped as an
        // AuditEntity; for example, prefix "a_" and suffix "_aud" turn "a_order_aud" into "order".
        // Any other name is looked up by audit table name.
        if (entity == null && HProjectUtils.isHibernateEnversProject(project, null)) {
            val revisionEntity = enversService.getRevisionEntity()
            return if (tableName.equals(revisionEntity?.table, true))
                revisionEntity
            else {
                val enversProperties = enversService.actualEnversProperties
                if (tableName.startsWith(enversProperties?.auditTablePrefix ?: "")
                        && tableName.endsWith(enversProperties?.auditTableSuffix ?: "")) {
                    // A match that is not an EntityPsi gives null, because only an EntityPsi is
                    // wrapped as an AuditEntity.
                    return super.findEntityByTableName(intellijConnection, tableName.removeSurrounding(
                            enversProperties?.auditTablePrefix ?: "",
                            enversProperties?.auditTableSuffix ?: ""
                    ))?.let {
                        (it as? EntityPsi)?.let { entityPsi -> AuditEntity.getInstance(entityPsi) }
                    }
                } else {
                    EntitySearch.getInstance(project).findByAuditTableName(tableName)?.let {
                        AuditEntity.getInstance(EntityPsi.getInstance(it))
                    }
                }
            }
        }
        return entity
    }

    /**
     * Scope -> list of entities
     */
    override fun collectEntitiesToProcess(intellijConnection: IntellijConnection): List<Entity> {
        // The cast throws ClassCastException if the connection carries a different context type.
        val generationContext = intellijConnection.generationContext as JpaLiquibaseGenerationContext
        return collectEntitiesToProcess(generationContext)
    }

    /**
     * Scope -> list of entities
     */
    fun collectEntitiesToProcess(generationContext: JpaLiquibaseGenerationContext): List<Entity> {
        val persistenceUnitName = generationContext.persistenceUnitName
        val persistenceUnitModuleName = generationContext.persistenceUnitModuleName
        val scope = generationContext.diffScope

        // For a unit named orders with no module, the key is "orders @ no_module - " followed by
        // the scope id, and a null unit uses all_persistence_units. The cached list is dropped on
        // any PSI modification because the result depends on PsiModificationTracker.
        return CachedValuesManager.getManager(project).getCachedValue(
                project,
                CacheKeyStore.getInstance(project).getKey("${persistenceUnitName
                        ?: "all_persistence_units"} @ ${persistenceUnitModuleName ?: "no_module"} - ${scope.id}"),
                {
                    run {
                        val entities = collectEntities(persistenceUnitName, persistenceUnitModuleName, scope)
                        val allEntities =
                                if (HProjectUtils.isHibernateEnversProject(project, null)) {
                                    // Audit entities are derived from the collected entities and
                                    // appended after them.
                                    entities + EnversService.getInstance(project).getAuditEntities(entities)
                                } else entities
                        return@run CachedValueProvider.Result.create(
                                allEntities,
                                PsiModificationTracker.getInstance(project)
                        )
                    }
                },
                false
        )
    }

    private fun collectEntities(
            persistenceUnitName: String?,
            persistenceUnitModuleName: String?,
            scope: DiffScope
    ): List<Entity> {
        val persistenceUnitLoader = PersistenceUnitLoader.getInstance(project)
        val allEntities = DomainEntitySearch.getInstance(project)
                .getAllWrapEntities(scope.toSearchScope(project))
        // A null unit name means every entity in the scope. A unit name that cannot be loaded logs
        // a warning and yields no entities.
        return if (persistenceUnitName == null) allEntities else {
            val persistenceUnit = persistenceUnitLoader
                    .getPersistenceUnit(persistenceUnitName, persistenceUnitModuleName)
            if (persistenceUnit == null) {
                Logger.getInstance(JpbIntellijDatabaseManager::class.java)
                        .warn("Persistence unit '$persistenceUnitName' not found")
                emptyList<Entity>()
            } else {
                // Database views are excluded. An entity is kept if its package suits any of the
                // unit's packages or if its fully qualified name is listed among the unit's
                // entities.
                allEntities.filter {
                    (!it.isDbView && (persistenceUnit.packages.any { pack ->
                        PersistenceUnitLoader.isSuitableEntityPack(it.packageName, pack)
                    } || persistenceUnit.entities.contains(it.fqn)))
                }
            }
        }
    }
}
