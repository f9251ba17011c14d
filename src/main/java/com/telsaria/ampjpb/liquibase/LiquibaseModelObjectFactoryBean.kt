/*
 * Project service that binds the model object factory to the standard physical naming strategy and
 * is obtained through getInstance.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategyStandardImpl
import com.intellij.openapi.project.Project

open class LiquibaseModelObjectFactoryBean(val project: Project) : LiquibaseModelObjectFactory() {

    /**
     * Returns the shared standard instance on every access, so no per-project strategy is held.
     */
    override val namingStrategy: PhysicalNamingStrategy
        get() = PhysicalNamingStrategyStandardImpl.INSTANCE

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LiquibaseModelObjectFactoryBean {
            return project.getService(LiquibaseModelObjectFactoryBean::class.java)
        }
    }
}
