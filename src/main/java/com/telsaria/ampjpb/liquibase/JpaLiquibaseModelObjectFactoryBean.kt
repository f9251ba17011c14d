/*
 * Chooses the physical naming strategy that maps entity names to database object names when
 * Liquibase model objects are built. The choice is read from the project's database migration
 * config on every access. When no strategy is set, it falls back to a default that depends on
 * whether the project is a Spring Boot project.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.DatabaseMigrationState.PhysicalNamingStrategyEnum
import com.telsaria.ampjpb.liquibase.ns.CamelCaseToUnderscoresNamingStrategy
import com.telsaria.ampjpb.liquibase.ns.CustomPhysicalNamingStrategy
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategyStandardImpl
import com.telsaria.ampjpb.liquibase.ns.SpringPhysicalNamingStrategy
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project

/**
 * Extends [LiquibaseModelObjectFactoryBean] with JPA support:
 * - uses the configured physical naming strategy
 */
class JpaLiquibaseModelObjectFactoryBean(project: Project) : LiquibaseModelObjectFactoryBean(project) {

    override val namingStrategy: PhysicalNamingStrategy
        get() {
            val liquibaseNamingStrategy: PhysicalNamingStrategyEnum = DatabaseMigrationConfig.getInstance(project).state.physicalNamingStrategy
                    ?: getDefaultNamingStrategy()

            // PhysicalNamingStrategyStandardImpl and any enum value not matched above share the
            // standard implementation; only Custom is resolved per project.
            return when (liquibaseNamingStrategy) {
                PhysicalNamingStrategyEnum.SpringPhysicalNamingStrategy -> SpringPhysicalNamingStrategy.INSTANCE
                PhysicalNamingStrategyEnum.CamelCaseToUnderscoresNamingStrategy -> CamelCaseToUnderscoresNamingStrategy.INSTANCE
                PhysicalNamingStrategyEnum.Custom -> CustomPhysicalNamingStrategy.getInstance(project)
                else -> PhysicalNamingStrategyStandardImpl.INSTANCE
            }
        }

    /**
     * Spring Boot projects default to the Spring strategy and all others to the standard
     * implementation.
     */
    fun getDefaultNamingStrategy(): PhysicalNamingStrategyEnum {
        val isSpringBootProject = HProjectUtils.isSpringBootProject(project)
        return if (isSpringBootProject)
            PhysicalNamingStrategyEnum.SpringPhysicalNamingStrategy
        else
            PhysicalNamingStrategyEnum.PhysicalNamingStrategyStandardImpl
    }

}
