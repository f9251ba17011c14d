/*
 * A model object factory fixed to the standard physical naming strategy, with one shared instance
 * exposed to Java as a static field.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategyStandardImpl

class StubLiquibaseModelObjectFactory : LiquibaseModelObjectFactory() {

    override val namingStrategy: PhysicalNamingStrategy
        get() = PhysicalNamingStrategyStandardImpl.INSTANCE

    companion object {
        @JvmField
        val INSTANCE = StubLiquibaseModelObjectFactory()
    }
}
