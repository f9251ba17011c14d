/*
 * Every conversion returns its argument, null included, so the interface's compare methods reduce
 * to case-insensitive equality. INSTANCE is a shared instance.
 */
package com.telsaria.ampjpb.liquibase.ns

/**
 * Names as the model gives them.
 */
open class PhysicalNamingStrategyStandardImpl : PhysicalNamingStrategy {
    override fun toTableName(name: String?): String? = name

    override fun toColumnName(name: String?): String? = name

    override fun toSequenceName(name: String?): String? = name

    override fun toSchemaName(name: String?): String? = name

    companion object {
        @JvmField
        val INSTANCE = PhysicalNamingStrategyStandardImpl()
    }
}
